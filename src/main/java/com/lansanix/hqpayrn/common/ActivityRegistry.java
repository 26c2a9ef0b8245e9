/*
 * Holds one shared list of activities that callers add and remove themselves; finishAll calls
 * finish on each listed one.
 */
package com.lansanix.hqpayrn.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities, so that a logout can close them all.
 */
public final class ActivityRegistry {

    public static final class CacheManager {
        private static final CacheManager instance = new CacheManager();
        private final List<Activity> activities = new ArrayList<>();

        public static CacheManager getInstance() {
            return instance;
        }

        public void addActivity(Activity activity) {
            activities.add(activity);
        }

        public void removeActivity(Activity activity) {
            activities.remove(activity);
        }

        public void finishAll() {
            // Loops over a copy, so removals made while activities finish do not disturb the
            // iteration; finishAll itself leaves the list unchanged.
            for (Activity activity : new ArrayList<>(activities)) {
                activity.finish();
            }
        }
    }
}
