/*
 * Handles the confirm click of the update dialog that AboutActivity shows. When a download URL is
 * present, it stores the version code and URL on the activity and then requests external storage
 * write permission. With no URL, the click does nothing.
 */
package com.lansanix.hqpayrn.common.ui;

import android.content.DialogInterface;

import com.lansanix.hqpayrn.base.permission.PermissionHost;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {
    final String downloadUrl;
    final long versionCode;
    final AboutActivity activity;

    UpdateConfirmListener( String str, long j, AboutActivity aboutActivity) {
        this.downloadUrl = str;
        this.versionCode = j;
        this.activity = aboutActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String str = this.downloadUrl;
        if (str != null) {
            // Stored before the request so both values are already set when the permission result
            // arrives.
            AboutActivity.setPendingVersionCode(this.activity, this.versionCode);
            AboutActivity.setPendingDownloadUrl(this.activity, str);
            // Request code 600 is handled in AboutActivity.onPermissionResult to start the download
            PermissionHost.Defaults.myRequestPermissionDefault(this.activity, 600, "android.permission.WRITE_EXTERNAL_STORAGE", false, null,
                    12, null);
        }
    }
}
