/*
 * Resolves folders for downloaded APK files and images. It prefers a hqyt folder on shared
 * external storage when that storage is emulated and write permission is granted, and otherwise
 * uses hqyt under the app cache. Paths are recomputed on every call, so they follow the current
 * permission state. The dir getters create the folder when missing, and the file getter names the
 * APK after a version number.
 */
package com.lansanix.hqpayrn.common.storage;

import android.content.Context;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class AppStorage {
    /**
     * Single shared Directories instance; the marker constructor simply delegates to the private
     * one.
     */
    public static final Directories companion = new Directories(null);

    public static final class Directories {
        private Directories() {
        }

        public Directories(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final File getApkDir(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            File dir = new File(getApkDirPath(context));
            // mkdirs also creates a missing hqyt parent folder along the way.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        }

        public final File getApkFile(Context context, long version) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            File dir = getApkDir(context);
            // Only builds the path, so version 12 gives 12.apk in the APK folder; the file itself
            // is neither created nor checked.
            return new File(dir, version + ".apk");
        }

        // Uses shared storage when it is writable, otherwise the app cache
        public final String getApkDirPath(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // checkSelfPermission returns 0 (PERMISSION_GRANTED) only when the permission is held,
            // and both conditions must hold to use shared storage.
            if (Environment.isExternalStorageEmulated() && ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                return Environment.getExternalStorageDirectory() + File.separator + "hqyt" + File.separator + "apk";
            }
            return context.getCacheDir() + File.separator + "hqyt" + File.separator + "apk";
        }

        public final File getImageDir(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            File dir = new File(getImageDirPath(context));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        }

        public final String getImageDirPath(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // Same choice as the APK path, ending in images instead of apk.
            if (Environment.isExternalStorageEmulated() && ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                return Environment.getExternalStorageDirectory() + File.separator + "hqyt" + File.separator + "images";
            }
            return context.getCacheDir() + File.separator + "hqyt" + File.separator + "images";
        }
    }
}
