/*
 * Update dialog button handler: when a download url exists, it stores the version and url on
 * MainTabActivity and requests external storage write permission with code 600. That activity's
 * onPermissionResult matches this code before downloading.
 */
package com.lansanix.hqpayrn.common.ui;

import android.Manifest;
import android.content.DialogInterface;

import com.lansanix.hqpayrn.base.permission.PermissionHost;

final class UpdateClickListener implements DialogInterface.OnClickListener {
    final String url;
    final long version;
    final MainTabActivity activity;

    UpdateClickListener(final String url, final long version, MainTabActivity activity) {
        this.url = url;
        this.version = version;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String url = this.url;
        // With no url, nothing is stored and no permission is requested.
        if (null == url) {
            return;
        }
        MainTabActivity.setPendingVersion(activity, version);
        MainTabActivity.setPendingDownloadUrl(activity, url);
        PermissionHost.Defaults.myRequestPermissionDefault(activity, 600, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                false, null, 12, null);
    }
}
