/*
 * Logs through Android's Log under the tag APP-LOG, or a given tag, only when isDebug returns
 * true. Because DEBUG is a constant false, every logging call here writes nothing.
 */
package com.lansanix.hqpayrn.base.util;

import android.util.Log;

public final class LogUtils {

    private static final boolean DEBUG = false;

    public static final Companion instance = new Companion();
    /**
     * Both fields name the same Companion object, so either one reaches the logging methods.
     */
    public static final Companion Companion = instance;

    public static final class Companion {
        private Companion() {
        }

        public final boolean isDebugEnabled() {
            return LogUtils.isDebug();
        }

        // Bit 2 of the mask selects the default tag.
        public static void logErrorWithTag$default(Companion companion, String msg, String tag, int mask, Object obj) {
            if ((mask & 2) != 0) {
                tag = "APP-LOG";
            }
            companion.logErrorWithTag(msg, tag);
        }

        public final void logError(String msg) {
            if (isDebugEnabled()) {
                Log.e("APP-LOG", msg);
            }
        }

        public final void log(String msg) {
            if (isDebugEnabled()) {
                Log.d("APP-LOG", msg);
            }
        }

        public final void logErrorWithTag(String msg, String tag) {
            if (isDebugEnabled()) {
                Log.e(tag, msg);
            }
        }
    }

    /**
     * This static shortcut forwards to the companion's debug log, so it is likewise silent while
     * DEBUG is false.
     */
    public static final void log(String msg) {
        instance.log(msg);
    }

    public static final boolean isDebug() {
        return DEBUG;
    }
}
