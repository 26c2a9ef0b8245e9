/*
 * A small static event bus keyed by int. Listeners register for a key, and post delivers a string
 * result for that key to each of them on the main thread. Register and unregister can be called
 * from any thread, because the shared map is only touched under the EventBus class lock.
 */
package com.lansanix.hqpayrn.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-app events: a screen posts a result under a key, and every listener registered for that key
 * gets it on the main thread.
 */
public final class Analytics {

    public interface ResultListener {
        void onResult(int key, String result);
    }

    public static final class EventBus {
        /**
         * Maps a key to its listeners in registration order; guarded by the EventBus.class lock
         * that the static synchronized methods hold.
         */
        private static final Map<Integer, List<ResultListener>> listeners = new HashMap<>();
        private static final Handler handler = new Handler(Looper.getMainLooper());

        private EventBus() {
        }

        public static synchronized void register(ResultListener listener, int key) {
            List<ResultListener> list = listeners.get(key);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(key, list);
            }
            // A second registration of the same listener is ignored, so it is called once per
            // post.
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }

        public static synchronized void unregister(ResultListener listener, int key) {
            List<ResultListener> list = listeners.get(key);
            if (list != null) {
                // The list stays in the map even when it becomes empty.
                list.remove(listener);
            }
        }

        /**
         * Returns at once; delivery runs later on the main thread, so it reaches listeners
         * registered by the time the runnable runs.
         */
        public static void post(final int key, final String result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    List<ResultListener> list;
                    synchronized (EventBus.class) {
                        // A copy is taken under the lock, so listeners may register or unregister
                        // during onResult; callbacks run outside the lock.
                        list = listeners.containsKey(key) ? new ArrayList<>(listeners.get(key)) : new ArrayList<ResultListener>();
                    }
                    for (ResultListener listener : list) {
                        listener.onResult(key, result);
                    }
                }
            });
        }
    }
}
