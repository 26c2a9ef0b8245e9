/*
 * Application subclass that starts image loading and push messaging when the process starts,
 * exposes itself through a static instance, and reacts to login state changes reported by
 * AppContext2. onCreate stores the instance and registers this object as a login listener. Until
 * onCreate has run, getInstance returns null and requireInstance throws. When the user logs out,
 * onStateChanged sends a forced push message through JPushHelper and clears all shown
 * notifications.
 */
package com.lansanix.hqpayrn;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.BaseApplication;
import com.lansanix.hqpayrn.jpush.JPushHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AppContext extends BaseApplication implements AppContext2.LoginListener {
    public static final Companion Companion = new Companion(null);
    /**
     * Set only in onCreate, after super.onCreate and Fresco initialization succeed, so it stays
     * null before then or if either of those throws.
     */
    private static AppContext instance;

    public static final AppContext getInstance() {
        return instance;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Unlike getInstance, this throws a NullPointerException instead of returning null when
         * onCreate has not yet stored the instance.
         */
        public final AppContext requireInstance() {
            AppContext instance = AppContext.getInstance();
            if (instance == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            return instance;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void onStateChanged(boolean loggedIn, AppContext2 manager) {
        Intrinsics.checkParameterIsNotNull(manager, "manager");
        // Only a logout (loggedIn false) does work here; a login passes through untouched.
        if (!loggedIn) {
            JPushHelper instance = JPushHelper.getInstance();
            Context applicationContext = getApplicationContext();
            JPushHelper.JPushMessage2 jPushMessage2 = new JPushHelper.JPushMessage2();
            jPushMessage2.setAction(3);
            jPushMessage2.setForce(true);
            instance.send(applicationContext, 521, jPushMessage2.build());
            // Clearing uses the application itself as the context, removing every notification
            // this app currently shows.
            JPushInterface.clearAllNotifications(this);
        }
    }

    public final void registerStateListener() {
        AppContext2.getInstance().registerListener(this);
    }

    @Override
    public void onCreate() {
        // Any throwable from initialization, checked or not, is rethrown unchanged through
        // sneakyThrow, so onCreate needs no throws clause.
        try {
            super.onCreate();
            Fresco.initialize(this);
            instance = this;
            JPushInterface.setDebugMode(false);
            JPushInterface.init(this);
            AppContext2.getInstance().registerListener(this);
            getPackageManager().getPackageInfo(getPackageName(), 64);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any exception, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
