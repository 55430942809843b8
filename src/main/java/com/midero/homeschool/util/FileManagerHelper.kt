package com.midero.homeschool.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import java.io.File

/**
 * Picks a picture from the gallery and hands it on as a local file path.
 */
class FileManagerHelper {
    private var galleryRequestCode = -1
    private var galleryCallback: ((Uri, String) -> Unit)? = null

    fun openGallery(activity: Activity, requestCode: Int, callback: (Uri, String) -> Unit) {
        galleryRequestCode = requestCode
        galleryCallback = callback
        val intent = Intent(Intent.ACTION_PICK).setType("image/*")
        activity.startActivityForResult(intent, requestCode)
    }

    fun handleActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != galleryRequestCode || resultCode != Activity.RESULT_OK) {
            return
        }
        val uri = data?.data ?: return
        val callback = galleryCallback ?: return
        copyUriToFile(activity, uri, true) { path -> callback(uri, path) }
    }

    companion object {
        /** From Android 10 a picked content uri has no readable file path, so its bytes are copied. */
        fun shouldCopyUriFile(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

        /**
         * Copies the uri's content into a file of the app's cache and gives its path; in the
         * background when [inBackground], the callback then runs on the main thread.
         */
        fun copyUriToFile(activity: Activity, uri: Uri, inBackground: Boolean, callback: (String) -> Unit) {
            val copy = {
                val file = File(activity.cacheDir, "pick_${System.currentTimeMillis()}.jpg")
                activity.contentResolver.openInputStream(uri)?.use { input ->
                    file.outputStream().use { input.copyTo(it) }
                }
                file.absolutePath
            }
            if (inBackground) {
                Thread { val path = copy(); activity.runOnUiThread { callback(path) } }.start()
            } else {
                callback(copy())
            }
        }
    }
}
