/*
 * instance returns the object itself, for callers that reach it through an accessor. copy is
 * another name for copyText, which places a plain-text clip labelled "text". The version, model
 * and brand getters return an empty string when the platform gives null.
 */
package helper

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import com.midero.homeschool.App

/**
 * Copies text to the clipboard, and reads the app and device facts sent along with feedback.
 */
object ClipboardHelper {
    val instance: ClipboardHelper
        get() = this

    fun copyText(ctx: Context, text: String) {
        val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    fun copy(ctx: Context, text: String) = copyText(ctx, text)

    fun getAppVersionName(ctx: Context): String =
        ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""

    fun getAppVersion(): String = getAppVersionName(App.appContext)

    fun getAndroidVersion(ctx: Context): String = Build.VERSION.RELEASE ?: ""

    fun getDeviceModel(): String = Build.MODEL ?: ""

    fun getDeviceBrand(): String = Build.BRAND ?: ""
}
