package com.lansanix.hqpayrn.common.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Builds plain filler views, such as the status-bar spacer placed on top of a screen. */
public final class ViewFactory {

    private ViewFactory() {
    }

    /** A view of the given size (pixels or LayoutParams constants) filled with one colour. */
    public static View createView(Context context, int width, int height, int color) {
        View view = new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.setBackgroundColor(color);
        return view;
    }
}
