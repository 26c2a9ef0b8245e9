/*
 * Handles download-manager broadcasts for both a finished download and a click on its
 * notification. When the download succeeded, it resolves the file path and hands the file to the
 * APK installer.
 */
package com.lansanix.hqpayrn.receriver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lansanix.hqpayrn.base.util.FileUtils;
import com.lansanix.hqpayrn.common.util.ApkUpdater;

import java.io.File;

/**
 * 监听下载广播
 */
public final class DownLoadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (action != null &&
                (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)
                        || DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))) {
            // -1 is the fallback when the intent has no download id, and the next check treats it
            // as nothing to install.
            long downLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            if (downLoadId != -1L && ApkUpdater.Companion.isDownloadSuccessful(context, downLoadId)) {
                Uri uri = ApkUpdater.Companion.getDownloadUri(context, downLoadId);
                String filePath = FileUtils.instance.getFilePath(context, uri);
                // If the URI cannot be mapped to a path, installation is skipped without any
                // message.
                if (filePath != null) {
                    ApkUpdater.Companion.installApk(context, new File(filePath));
                }
            }
        }
    }
}
