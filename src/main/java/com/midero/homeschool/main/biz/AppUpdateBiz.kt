/*
 * Checks for app updates and installs downloaded APKs. checkUpdate reuses
 * ConfigBiz.reqServerConfig and either hands the ConfigBean to the caller or opens
 * AppUpdateDialogActivity with it as JSON. installApk checks the file's MD5 against the expected
 * value before passing it to DeviceInfo.installApk.
 */
package com.midero.homeschool.main.biz

import android.annotation.SuppressLint
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.bean.ConfigBean
import com.midero.homeschool.main.ui.activity.AppUpdateDialogActivity
import com.midero.homeschool.system.SystemConst
import com.midero.homeschool.util.DeviceInfo
import com.midero.homeschool.util.showToastRes
import com.midero.toolkit.util.toJsonString
import download.DownloadTask
import java.io.File
import java.security.MessageDigest

object AppUpdateBiz {
    @SuppressLint("CheckResult")
    fun checkUpdate(activity: BaseActivity, resultObserver: ((ConfigBean) -> Unit)? = null) {
        ConfigBiz.reqServerConfig(activity) {
            // A null config means the request gave nothing usable, so neither the observer nor the
            // dialog is reached.
            if (it == null)
                return@reqServerConfig
            if (resultObserver != null)
                resultObserver(it)
            else
                AppUpdateDialogActivity.start(activity, it.toJsonString())
        }
    }

    class ApkDownloadRequest(url: String) : DownloadTask(null, url) {
        override fun onPrepare() {
            // Save into the app directory under a timestamped file name
            this.saveDir = SystemConst.appDir
            this.fileName = System.currentTimeMillis().toString() + ".apk"
        }
    }

    fun installApk(activity: BaseActivity, path: String, md5: String) {
        val file = File(path)
        // The expected hash is trimmed and compared ignoring case, so an uppercase value from the
        // server still matches the lowercase hex from fileMd5.
        if (file.exists() && fileMd5(file).equals(md5.trim(), true)) {
            DeviceInfo.installApk(activity, file)
        } else {
            activity.showToastRes(R.string.app_download_error_str)
            // A missing or mismatched file is deleted so a corrupt download does not stay in the
            // app directory.
            if (file.exists()) {
                file.delete()
            }
        }
    }

    private fun fileMd5(file: File): String {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            file.inputStream().use { input ->
                val buffer = ByteArray(8192)
                var read = input.read(buffer)
                while (read != -1) {
                    digest.update(buffer, 0, read)
                    read = input.read(buffer)
                }
            }
            // Each digest byte becomes two lowercase hex digits, negatives included: 0x0a gives
            // "0a" and -1 gives "ff", so the 16-byte MD5 yields 32 characters.
            digest.digest().joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            ""
        }
    }
}
