/*
 * Finishes the given activity once the countdown set by onActivity runs out with no further call.
 * Each onActivity or onResume posts the finisher again on the main looper, and onPause cancels it.
 * shutdown cancels it for good by setting stopped, after which onActivity posts nothing.
 */
package com.lansanix.zing_client.zxing.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the scanning activity after five minutes without activity, so the camera is not left
 * running.
 */
public final class InactivityTimer {
    /**
     * 5 × 60 × 1000 = 300000 milliseconds.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };
    private boolean stopped;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /** Restarts the countdown. */
    public synchronized void onActivity() {
        // Removing before posting keeps only one finisher pending, however often this is called.
        handler.removeCallbacks(finisher);
        if (!stopped) {
            handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
        }
    }

    public synchronized void onPause() {
        handler.removeCallbacks(finisher);
    }

    public synchronized void onResume() {
        onActivity();
    }

    public synchronized void shutdown() {
        stopped = true;
        handler.removeCallbacks(finisher);
    }
}
