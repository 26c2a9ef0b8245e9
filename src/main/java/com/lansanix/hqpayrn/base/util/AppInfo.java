package com.lansanix.hqpayrn.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * The app's own version and the system screens it sends the user to.
 */
public final class AppInfo {
    private AppInfo() {
    }

    public static long getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The name the update is saved under (AppStorage.getApkFile): the version code with ".apk".
     */
    public static String getApkFileName(Context context) {
        return getVersionCode(context) + ".apk";
    }

    public static void openPermissionSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
