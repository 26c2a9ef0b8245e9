/*
 * Wraps one Android SharedPreferences file behind a process-wide instance and adds the app's login
 * flag and serialized login record. Companion.init must run first: it creates the instance once,
 * using the application context and the default file name, and getInstance or requireInstance then
 * return it or throw. Writes use apply. The login data is a boolean status plus a LoginBean stored
 * as JSON, and saveLoginBean writes only while the status is true, so setLoginStatus(true) must
 * come first.
 */
package com.lansanix.hqpayrn.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.lansanix.hqpayrn.base.util.JsonUtils;
import com.lansanix.hqpayrn.common.bean.LoginBean;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SharedPrefs {

    /**
     * companion and Companion point to the same object, so callers can use either name.
     */
    @NotNull
    public static final Companion companion = new Companion(null);
    public static final Companion Companion = companion;

    /**
     * File name used when none is given; init always uses it.
     */
    private static final String DEFAULT_NAME = "pay_shared";
    @Nullable
    private static SharedPrefs instance;

    @NotNull
    private final Context context;
    @NotNull
    private final SharedPreferences prefs;

    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public final SharedPrefs getInstance() {
            return requireInstance();
        }

        @NotNull
        public final SharedPrefs requireInstance() {
            SharedPrefs sharedPrefs = SharedPrefs.getInstance();
            if (sharedPrefs != null) {
                return sharedPrefs;
            }
            // Thrown until Companion.init has run.
            throw new NullPointerException("must call initDefaultShared()");
        }

        public final void init(@NotNull Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // Repeat calls keep the first instance, and any context passed later is ignored.
            if (SharedPrefs.getInstance() == null) {
                // The static instance keeps the application context, which outlives any Activity
                // passed in.
                Context appContext = context.getApplicationContext();
                Intrinsics.checkExpressionValueIsNotNull(appContext, "context.applicationContext");
                setInstance(new SharedPrefs(appContext, null, 2, null));
            }
        }

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    public SharedPrefs(@NotNull Context context, @NotNull String name) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = this.context.getSharedPreferences(name, 0);
    }

    public /* synthetic */ SharedPrefs(Context context2, String str, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 2 of i selects DEFAULT_NAME over str; init passes 2, so it opens pay_shared.
        this(context2, (i & 2) != 0 ? DEFAULT_NAME : str);
    }

    public final void putString(@NotNull String key, @NotNull String value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(value, "value");
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get sees the value, but a process killed right after may lose it.
        this.prefs.edit().putString(key, value).apply();
    }

    public final void putBoolean(@NotNull String key, boolean value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        this.prefs.edit().putBoolean(key, value).apply();
    }

    public final void putLong(@NotNull String key, long value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        this.prefs.edit().putLong(key, value).apply();
    }

    @Nullable
    public final String getString(@NotNull String key, @Nullable String defaultValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return this.prefs.getString(key, defaultValue);
    }

    @NotNull
    public final String getNonNullString(@NotNull String key, @NotNull String defaultValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(defaultValue, "value");
        // If getString still yields null, throwNpe raises a NullPointerException rather than
        // returning it.
        String it = this.prefs.getString(key, defaultValue);
        if (it == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        return it;
    }

    public final boolean getBoolean(@NotNull String key, boolean defaultValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return this.prefs.getBoolean(key, defaultValue);
    }

    public final long getLong(@NotNull String key, long defaultValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        return this.prefs.getLong(key, defaultValue);
    }

    public final void remove(@NotNull String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        this.prefs.edit().remove(key).apply();
    }

    /**
     * Bit 2 of i means the caller left out the default, which becomes false here.
     * getStringWithDefaults uses null and getNonNullStringWithDefaults uses the empty string in
     * the same way.
     */
    public static /* synthetic */ boolean getBooleanWithDefaults(SharedPrefs $this, String str, boolean z, int i, Object obj) {
        if ((i & 2) != 0) {
            z = false;
        }
        return $this.getBoolean(str, z);
    }

    public static /* synthetic */ String getStringWithDefaults(SharedPrefs $this, String str, String str2, int i, Object obj) {
        if ((i & 2) != 0) {
            str2 = null;
        }
        return $this.getString(str, str2);
    }

    public static /* synthetic */ String getNonNullStringWithDefaults(SharedPrefs $this, String str, String str2, int i, Object obj) {
        if ((i & 2) != 0) {
            str2 = "";
        }
        return $this.getNonNullString(str, str2);
    }
    /**
     * 是否已经登录
     */
    public final boolean isLoggedIn(){
        // A missing key counts as logged out.
        return getBoolean("key_login_status", false);
    }

    public final void setLoginStatus(boolean status) {
        putBoolean("key_login_status", status);
        // Logging out also removes the stored LoginBean, so getLoginBean returns null afterwards.
        if (!status) {
            clearLogin();
        }
    }

    public final void saveLoginBean(@NotNull LoginBean login) {
        Intrinsics.checkParameterIsNotNull(login, "login");
        // While logged out the bean is not saved and no error is raised.
        if (isLoggedIn()) {
            String json = JsonUtils.instance.toJson(login);
            Intrinsics.checkExpressionValueIsNotNull(json, "JsonUtils.toJson(login)");
            putString("key_login_info", json);
        }
    }

    @Nullable
    public final LoginBean getLoginBean() {
        // Mask 2 gives a null default, so an absent key returns null without parsing anything.
        String json = getStringWithDefaults(this, "key_login_info", null, 2, null);
        if (json != null) {
            return (LoginBean) JsonUtils.instance.fromJson(json, LoginBean.class);
        }
        return null;
    }

    /**
     * Leaves key_login_status as it is; only setLoginStatus changes it.
     */
    public final void clearLogin() {
        remove("key_login_info");
    }

    @Nullable
    public static final SharedPrefs getInstance() {
        return instance;
    }

    /**
     * Setting null makes requireInstance throw until init runs again.
     */
    public static final void setInstance(@Nullable SharedPrefs sharedPrefs) {
        instance = sharedPrefs;
    }
}
