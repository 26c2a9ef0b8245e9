/*
 * Converts dp and sp values to pixels using the context's display metrics, and reads the system
 * status bar height.
 */
package com.lansanix.hqpayrn.base.util;

import android.content.Context;
import android.content.res.Resources;

public final class DisplayUtils {

    public static final Companion instance = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public final int dpToPx(Context context, int i) {
            Resources resources = context.getResources();
            // Rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5, which rounds to 28.
            return Math.round(((float) i) * resources.getDisplayMetrics().density);
        }

        public final int spToPx(Context context, int i) {
            Resources resources = context.getResources();
            // scaledDensity includes the user's font scale, so sp results grow with the system
            // text size setting.
            return Math.round(((float) i) * resources.getDisplayMetrics().scaledDensity);
        }

        // Returns 0 when no context is given or the system dimension is missing.
        public final int getStatusBarHeight(Context context) {
            if (context == null) {
                return 0;
            }
            Resources resources = context.getResources();
            // Looks the dimension up by name in the platform package; getIdentifier returns 0 when
            // no such resource exists.
            int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (identifier <= 0) {
                return 0;
            }
            Context applicationContext = context.getApplicationContext();
            return applicationContext.getResources().getDimensionPixelSize(identifier);
        }
    }
}
