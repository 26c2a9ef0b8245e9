/*
 * Keeps at most one APK download tracked through DownloadManager, storing its id in SharedPrefs
 * under key_apk_down_load_id. checkAndDownload reads that id and asks queryStatus for the task's
 * state. It then installs the file from AppStorage, tells the user to wait, or clears the old
 * task, file and id before enqueueing a new download and saving its id. The other helpers each
 * wrap one DownloadManager call and turn exceptions into -1, null or STATUS_FAILED, so callers
 * test return values instead of catching.
 */
package com.lansanix.hqpayrn.common.util

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.widget.Toast
import com.lansanix.hqpayrn.base.ext.ToastExtKt.getString
import com.lansanix.hqpayrn.base.ext.ToastExtKt.toast
import com.lansanix.hqpayrn.base.util.FileUtils
import com.lansanix.hqpayrn.common.R
import com.lansanix.hqpayrn.common.prefs.SharedPrefs
import com.lansanix.hqpayrn.common.storage.AppStorage
import java.io.File

class ApkUpdater {
    companion object {
        /**
         * 检查安装包的下载状态
         *
         * 如果已经下载完成，直接提示用户安装
         * 如果在下载中，此处 showToast 提示用户
         * 如果没有下载或下载失败，那么新建下载任务
         */
        fun checkAndDownload(context: Context, versionCode: Long, downloadUrl: String) {
            var isNeedDownload = false
            //得到已经下载好的文件的 id
            val id = SharedPrefs.companion.requireInstance().getLong("key_apk_down_load_id", -1)
            var apk = AppStorage.companion.getApkFile(context, versionCode)
            // -1 is the default when nothing is saved and means no download was ever recorded.
            if (id != -1L) {
                // Each check runs its own query. A task id DownloadManager no longer knows reads
                // as STATUS_FAILED and so leads to a fresh download.
                if (isDownloadSuccessful(context, id)) {
                    //此处还要判断下文件是否存在
                    if (apk.exists()) {
                        //安装包已经存在，直接安装
                        installApk(context, apk)
                    } else {
                        //文件不存在（比如用户在文件管理工具中给删除了），需要删除失败任务，并且需要重新下载
                        isNeedDownload = true
                    }
                } else if (!isDownloadFailed(context, id)) {
                    //不是失败，请耐心等待
                    toast(context, R.string.version_loading, Toast.LENGTH_SHORT)
                } else {
                    //失败了，那么需要重新下载
                    isNeedDownload = true
                }
            } else {
                isNeedDownload = true
            }
            if (isNeedDownload) {
                if (id != -1L) {
                    //此处需要删除失败任务
                    removeDownload(context, id)
                }
                if (apk.exists()) {
                    //此处需要删除之前下载过的文件(无论是否成功)
                    apk.delete()
                }
                // The old id is cleared before enqueueing, so if enqueueDownload returns -1
                // nothing stale remains and the next call starts a new download.
                SharedPrefs.companion.requireInstance().remove("key_apk_down_load_id")
                //重新下载
                val downloadId = enqueueDownload(downloadUrl, context, getString(R.string.app_name, context), apk)
                if (downloadId != -1L) {
                    //记得保存下载的 id
                    SharedPrefs.companion.requireInstance().putLong("key_apk_down_load_id", downloadId)
                }
            }
        }

        /**
         * 根据 downloadId 查询下载状态
         */
        fun queryStatus(context: Context, id: Long): Int {
            var cursor: Cursor? = null
            return try {
                val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val query = DownloadManager.Query()
                //通过下载的id查找
                query.setFilterById(id)
                cursor = downloadManager.query(query)
                // An empty cursor means no task has this id, and that is reported as failed.
                if (!cursor.moveToFirst()) {
                    DownloadManager.STATUS_FAILED
                } else {
                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                }
            } catch (e: Exception) {
                DownloadManager.STATUS_FAILED
            } finally {
                // Runs whether the status came from the cursor or from the catch.
                cursor?.close()
            }
        }

        /**
         * Returns the URI DownloadManager gives for the finished file, or null if the lookup
         * throws.
         */
        fun getDownloadUri(context: Context, id: Long): Uri? {
            return try {
                val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                downloadManager.getUriForDownloadedFile(id)
            } catch (e: Exception) {
                null
            }
        }

        /**
         * install apk
         */
        fun installApk(context: Context, apk: File) {
            val intent = Intent(Intent.ACTION_VIEW)
            // Needed because context may not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            FileUtils.instance.setDataAndType(
                context,
                apk,
                intent,
                "application/vnd.android.package-archive",
                true
            )
            context.startActivity(intent)
        }

        /**
         * 根据 downloadId 查询下载状态
         */
        fun isDownloadFailed(context: Context, id: Long): Boolean {
            val status = queryStatus(context, id)
            return status == DownloadManager.STATUS_FAILED
        }

        /**
         * 根据 downloadId 查询下载状态
         */
        fun isDownloadSuccessful(context: Context, id: Long): Boolean {
            val status = queryStatus(context, id)
            return status == DownloadManager.STATUS_SUCCESSFUL
        }

        /**
         * 删除下载任务
         */
        fun removeDownload(context: Context, downloadId: Long): Int {
            return try {
                val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // Returns how many tasks DownloadManager removed, or -1 if the call throws.
                downloadManager.remove(downloadId)
            } catch (e: Exception) {
                -1
            }
        }

        /**
         * Returns the new task id, or -1 when the request cannot be built or enqueued, e.g. for a
         * URL whose scheme is not http or https.
         */
        fun enqueueDownload(apkUrl: String, context: Context, title: String, destinationPath: File): Long {
            return try {
                //创建下载任务
                val uri = Uri.parse(apkUrl)
                val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val request = DownloadManager.Request(uri)
                //title显示在 通知栏
                request.setTitle(title)
                //设置下载路径
                request.setDestinationUri(Uri.fromFile(destinationPath))
                val downloadId = downloadManager.enqueue(request)
                return downloadId
            } catch (e: Exception) {
                e.printStackTrace()
                -1
            }
        }
    }
}
