/*
 * Reads device and app facts from Build and the package manager, and starts install, dial and call
 * intents. Lookups that can fail fall back to "" or "official" rather than throwing.
 */
package com.midero.homeschool.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File

object DeviceInfo {
    /**
     * Case-insensitive match on the model name.
     */
    val isQCT75X: Boolean
        get() = Build.MODEL?.contains("QCT75X", true) == true

    fun getSystemName(): String = "Android"

    fun getSystemVersion(): String = Build.VERSION.RELEASE ?: ""

    fun getModel(): String = Build.MODEL ?: ""

    fun getModelVersion(): String = Build.DISPLAY ?: ""

    fun getBrand(): String = Build.BRAND ?: ""

    /**
     * The UMENG_CHANNEL meta-data of the application, "official" when the manifest has none.
     */
    fun getChannel(ctx: Context): String {
        return try {
            // Without GET_META_DATA the returned metaData would be null.
            val info = ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
            // toString accepts a number as well as text, for example a numeric channel value.
            info.metaData?.get("UMENG_CHANNEL")?.toString() ?: "official"
        } catch (e: Exception) {
            "official"
        }
    }

    fun getAppVersion(ctx: Context): String {
        return try {
            ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    fun installApk(activity: Activity, file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        // getUriForFile throws IllegalArgumentException when no provider has this authority or the
        // file lies outside its configured paths.
        val uri = FileProvider.getUriForFile(activity, "net.yiqijiao.zxb.FileProvider", file)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // The read grant lets the installer open the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    fun dial(activity: Activity, phone: String) {
        // ACTION_DIAL only fills in the dialer and needs no permission.
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    /**
     * Calls at once when CALL_PHONE is granted; otherwise asks for it when requestPermission is
     * true (the fragment gets requestCode back), else opens the dialer with the number.
     */
    fun callPhone(fragment: Fragment, phone: String, requestPermission: Boolean, requestCode: Int = 0) {
        val activity = fragment.requireActivity()
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            // ACTION_CALL places the call straight away, which is why CALL_PHONE is checked first.
            activity.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone")))
        } else if (requestPermission) {
            // The outcome comes back to the fragment's onRequestPermissionsResult with
            // requestCode; no call is placed here.
            fragment.requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), requestCode)
        } else {
            dial(activity, phone)
        }
    }
}
