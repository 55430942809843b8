/*
 * Starts the system camera with a prepared output URI, chooses an image directory and writes
 * bitmaps to JPEG files. openCamera first makes sure storage and camera permissions are granted.
 * It then gets an output URI from buildCaptureUri, which on Android 10 and later is a new
 * MediaStore row and otherwise points at the given file. The caller receives that URI, and the
 * capture result arrives in the activity's result callback.
 */
package com.midero.homeschool.util

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.midero.homeschool.PermissionHelper
import com.midero.homeschool.system.SystemConst
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object PhotoFileHelper {

    /** 判定分区存储 */
    val scopedStorage: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /** 拼装拍照生成文件的Uri */
    private fun buildCaptureUri(context: Context, file: File): Uri? {
        // On Android 10 and later the file argument is ignored, and the photo goes to a new
        // MediaStore image entry instead.
        return if (scopedStorage) {
            insertImageUri(context)
        } else {
            return when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                    FileProvider.getUriForFile(context, "net.yiqijiao.zxb.FileProvider", file)
                }
                else -> {
                    Uri.fromFile(file)
                }
            }
        }
    }

    private fun insertImageUri(context: Context): Uri? {
        // Inserts an empty row into the external image collection when storage is mounted,
        // otherwise into the internal one; insert may return null.
        return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
        } else {
            context.contentResolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, ContentValues())
        }
    }

    fun getImageDirectory(): String {
        val imgDir = SystemConst.imageDir
        val imageDir = File(imgDir)
        if (imageDir.isDirectory) {
            return SystemConst.imageDir
        } else {
            // mkdir creates only the last path segment, so if the parent is missing this falls
            // back to the camera directory, whose path is returned even when creating it also
            // fails.
            if (imageDir.mkdir()) {
                return SystemConst.imageDir
            } else {
                val cameraDir = File(SystemConst.cameraDir)
                if (!cameraDir.isDirectory) {
                    cameraDir.mkdir()
                }
                return SystemConst.cameraDir
            }
        }
    }

    fun saveBitmap(mBitmap: Bitmap, name: String): String {
        var fileName = name
        // An empty name is replaced by the current epoch milliseconds, giving a file named
        // <millis>.jpg.
        if (TextUtils.isEmpty(fileName)) {
            fileName = System.currentTimeMillis().toString()
        }
        val dir = File(SystemConst.adImageDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val fileUrl = SystemConst.adImageDir + "/" + fileName + ".jpg"
        val f = File(fileUrl)
        try {
            f.createNewFile()
        } catch (e: IOException) {
        }
        var fOut: FileOutputStream? = null
        try {
            fOut = FileOutputStream(f)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // If the stream could not be opened, the intended path is returned without anything being
        // written.
        if (fOut == null) return fileUrl
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
        try {
            fOut!!.flush()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            fOut!!.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return fileUrl
    }

    /**
     * 打开系统拍照机 并生成应用文件
     */
    fun openCamera(activity: Activity?, dstFile: File): Uri? {
        if (activity == null) {
            return null
        }
        val needPermissions = mutableListOf<String>()
        if (!PermissionHelper.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            needPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (!PermissionHelper.hasPermission(activity, Manifest.permission.CAMERA)) {
            needPermissions.add(Manifest.permission.CAMERA)
        }
        // Missing permissions are requested and the camera is not started; the caller has to call
        // again after the permissions are granted.
        if (needPermissions.isNotEmpty()) {
            PermissionHelper.requestPermissions(activity, needPermissions.toTypedArray())
            return null
        }
        val providerUri = buildCaptureUri(activity, dstFile)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, providerUri)
        // 1006 is the request code the activity's result handler receives when the capture
        // finishes.
        activity.startActivityForResult(intent, 1006)
        return providerUri
    }
}
