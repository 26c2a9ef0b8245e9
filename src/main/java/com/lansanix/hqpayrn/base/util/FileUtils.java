/*
 * Maps between files and Uris for sharing through intents. getUri and setDataAndType use a
 * FileProvider content Uri on API 24 and above and a plain file Uri below that. getFilePath turns
 * a file or content Uri back into a filesystem path where it can.
 */
package com.lansanix.hqpayrn.base.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public final class FileUtils {

    public static final Companion instance = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns null for a null Uri, for schemes other than file or content, and when the
         * content query yields no cursor, no row or no _data column.
         */
        public final String getFilePath(Context context, Uri uri) {
            String path = null;
            if (uri == null) {
                return null;
            }
            String scheme = uri.getScheme();
            if ("file".equals(scheme) || scheme == null) {
                return uri.getPath();
            } else if ("content".equals(scheme)) {
                Cursor query = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                if (query != null) {
                    int columnIndex = query.getColumnIndex("_data");
                    if (query.moveToFirst() && columnIndex > -1) {
                        path = query.getString(columnIndex);
                    }
                    // The cursor is closed whether or not a path was found.
                    query.close();
                }
            }
            return path;
        }

        public final Uri getUri(Context context, File file) {
            if (Build.VERSION.SDK_INT >= 24) {
                Uri fileProviderUri = getFileProviderUri(context, file);
                return fileProviderUri;
            }
            Uri fromFile = Uri.fromFile(file);
            return fromFile;
        }

        public final Uri getFileProviderUri(Context context, File file) {
            // The authority is the package name plus ".fileprovider", which has to match the
            // provider declared for the app; FileProvider.getUriForFile throws for a file outside
            // that provider's configured paths.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            return uri;
        }

        // Flag 1 grants read access, flag 2 additionally grants write access.
        public final void setDataAndType(Context context, File file, Intent intent, String type, boolean writable) {
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setDataAndType(getUri(context, file), type);
                intent.addFlags(1);
                if (writable) {
                    intent.addFlags(2);
                }
            } else {
                intent.setDataAndType(Uri.fromFile(file), type);
            }
        }
    }
}
