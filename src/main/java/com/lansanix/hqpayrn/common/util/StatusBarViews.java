package com.lansanix.hqpayrn.common.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Builds plain coloured spacer views, e.g. one as tall as the status bar above a screen's content. */
public final class StatusBarViews {
    public static final StatusBarViews instance = new StatusBarViews();

    private StatusBarViews() {
    }

    /** A view of the given size (ViewGroup.LayoutParams values allowed) filled with color. */
    public View create(Context context, int width, int height, int color) {
        View view = new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.setBackgroundColor(color);
        return view;
    }
}
