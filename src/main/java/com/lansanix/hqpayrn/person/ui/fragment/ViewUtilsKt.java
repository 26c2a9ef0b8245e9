package com.lansanix.hqpayrn.person.ui.fragment;

import android.content.Context;
import android.view.View;

public final class ViewUtilsKt {
    private static final void bindViewInternal(View view, Context context) {
    }

    public static final void bindView(View view, Context context) {
        bindViewInternal(view, context);
    }
}
