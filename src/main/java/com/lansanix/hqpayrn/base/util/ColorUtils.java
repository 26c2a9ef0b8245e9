/*
 * Resolves color, color-state-list and drawable resources through ResourcesCompat against the
 * given context's theme, so theme-dependent resources follow that context. The static instance
 * exposes all three lookups. The list and drawable lookups throw a NullPointerException rather
 * than return null.
 */
package com.lansanix.hqpayrn.base.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

public final class ColorUtils {

    public static final Companion instance = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public final int getColor(Context context, int i) {
            return ResourcesCompat.getColor(context.getResources(), i, context.getTheme());
        }

        public final ColorStateList getColorStateList(Context context, int i) {
            ColorStateList list = ResourcesCompat.getColorStateList(context.getResources(), i, context.getTheme());
            if (list != null) {
                return list;
            }
            // Callers can rely on a non-null list, because a null from ResourcesCompat surfaces
            // here as an exception.
            throw new NullPointerException();
        }

        public final Drawable getDrawable(Context context, int i) {
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), i, context.getTheme());
            if (drawable != null) {
                return drawable;
            }
            throw new NullPointerException();
        }
    }
}
