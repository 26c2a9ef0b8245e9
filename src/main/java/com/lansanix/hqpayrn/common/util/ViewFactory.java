package com.lansanix.hqpayrn.common.util;

import android.content.Context;
import android.view.View;

/** Builds plain filler views, such as the status-bar spacer placed on top of a screen. */
public final class ViewFactory {

    private ViewFactory() {
    }

    /** A view of the given size (pixels or LayoutParams constants) filled with one colour. */
    public static View createView(Context context, int width, int height, int color) {
        return StatusBarViews.instance.create(context, width, height, color);
    }
}
