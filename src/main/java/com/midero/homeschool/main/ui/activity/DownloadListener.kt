/*
 * Forwards the update APK's download progress to the notification. On completion it switches the
 * notification to indeterminate and passes the file and expected md5 to AppUpdateBiz for
 * installation.
 */
package com.midero.homeschool.main.ui.activity

import com.midero.homeschool.BaseActivity
import com.midero.homeschool.main.biz.AppUpdateBiz
import com.midero.homeschool.main.notification.AppDownloadingNotification
import com.midero.homeschool.util.ActivityStack
import downloadmodel.DownloadInfo
import downloader.DownloadCallback

class DownloadListener(private val notification: AppDownloadingNotification, private val md5: String) : DownloadCallback {


    override fun onProgress(current: Long, total: Long) {
        notification.updateProgress(current, total)
    }

    override fun onComplete(downloadInfo: DownloadInfo) {
        notification.showIndeterminate()
        // Installation runs only when the top activity is a BaseActivity. Otherwise the
        // notification simply stays indeterminate.
        val activity = ActivityStack.instance.getTopActivity()
        if (activity is BaseActivity) {
            val localPath = downloadInfo.localPath
            AppUpdateBiz.installApk(activity, localPath, md5)
        }
    }
}
