/*
 * Lets the user take a photo or pick one from the gallery, optionally crops it to a square, and
 * hands the resulting Uri and file name to a registered callback. Calls flow from showChooser to
 * takePhoto or openGallery; the host activity forwards its results to onActivityResult, which
 * routes code 1005 to onPickResult, 1006 to onCameraResult and 1007 to onCropResult. The pick and
 * camera handlers either report directly or start the crop, whose result is copied into the app's
 * image directory in the background. The fields carry state between these separate calls and are
 * parcelled, so the same instance, such as the one from getInstance, must receive every result.
 */
package com.midero.homeschool.util

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.text.TextUtils
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.PermissionHelper
import com.midero.homeschool.R
import com.midero.homeschool.system.SystemConst
import com.midero.homeschool.view.BottomSheetDialog
import com.midero.toolkit.util.FileHelper
import com.midero.toolkit.util.UriHelper
import com.midero.toolkit.util.coroutine.CoroutineHelper
import java.io.File

class PhotoChoiceUtil() : Parcelable {

    /**
     * Absolute path of the camera capture file, set by takePhoto and deleted after a successful
     * crop.
     */
    private var imagePath: String? = null
    /**
     * MediaStore row created as the crop output target; onCropResult reads the cropped image back
     * from it.
     */
    private var cropUri: Uri? = null
    /**
     * Timestamped name of the crop output, passed to the callback after cropping.
     */
    private var fileName: String? = ""

    /**
     * Uri of the camera capture; under scoped storage it stays as openCamera returned it,
     * otherwise onCameraResult replaces it with a MediaStore lookup.
     */
    private var resultUri: Uri? = null

    /**
     * Receiver of the final result; onCropResult dereferences it with !!, so it must be set before
     * a crop completes.
     */
    private var resultCallback: PhotoChoiceResult? = null

    interface PhotoChoiceResult {
        fun onPhotoChosen(uri: Uri?, fileName: String?)
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other scrambles the restored state.
     */
    constructor(parcel: Parcel) : this() {
        imagePath = parcel.readString()
        cropUri = parcel.readParcelable(Uri::class.java.classLoader)
        fileName = parcel.readString()
        resultUri = Uri.parse(parcel.readString() ?: "")
    }

    /**
     * Inserts a MediaStore row as output, then asks the system crop activity for a 1:1 crop scaled
     * to size by size pixels (480 gives 480x480), answering on request code 1007. The name is the
     * current millis plus ".jpg".
     */
    private fun startPhotoZoom(activity: BaseActivity, uri: Uri?, size: Int) {
        fileName = "" + System.currentTimeMillis() + ".jpg"
        val name = fileName!!
        val savePath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path + "/Yiqijiao"
        // Creates the folder before its path is recorded in the DATA column; the mkdirs result is
        // not checked.
        File(savePath).mkdirs()
        val out = File(savePath, name)

        val values = ContentValues()
        // Under scoped storage the MediaStore refuses a path set by the app and places the file itself.
        if (!PhotoFileHelper.scopedStorage) values.put(MediaStore.Images.Media.DATA, out.absolutePath)
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        cropUri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

        val intent = Intent("com.android.camera.action.CROP")
        // Lets the crop activity write into cropUri, which this app owns.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", size)
        intent.putExtra("outputY", size)
        // Makes the crop app write into EXTRA_OUTPUT rather than return a bitmap in the result
        // intent.
        intent.putExtra("return-data", false)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("noFaceDetection", true) // no face detection
        activity.startActivityForResult(intent, 1007)
    }

    /**
     * Ignores cancelled crops. The copy runs off the main thread and its observer reports the
     * copied file, with fileName, to the callback.
     */
    fun onCropResult(activity: BaseActivity, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        try {
            if (cropUri != null) {
                // Copy the cropped image into the app's image directory in the background
                CoroutineHelper.launchAsync(asyncFunc = {
                    val path = UriHelper.getPathFromUri(activity, cropUri!!) ?: ""
                    val imageFile = File(path)

                    var destPath = "${SystemConst.imageDir}/crop_sel_${System.currentTimeMillis()}.${imageFile.extension}"
                    val destFile = File(destPath)
                    if (destFile.exists()) {
                        // Removes a leftover file of the same timestamped name so the stream is
                        // written into a fresh file.
                        destFile.delete()
                    }

                    activity.contentResolver.openInputStream(cropUri!!)?.let { input ->
                        FileHelper().writeStreamToFile(destFile, input)
                    }
                    return@launchAsync destFile
                }, observer = {
                    resultCallback!!.onPhotoChosen(Uri.fromFile(it), fileName)
                })
            }
            // Runs right after the copy is launched, without waiting for it, and removes the
            // camera capture now that a cropped version exists.
            if (!TextUtils.isEmpty(imagePath)) {
                val imgFile = File(imagePath!!)
                if (imgFile.exists()) {
                    imgFile.delete()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * For content Uris, resolves the DATA column to a file path and turns that into a MediaStore
     * Uri through getMediaUri; when the path is null the picked Uri is kept. Then it reports or
     * crops, as onCameraResult does.
     */
    fun onPickResult(activity: BaseActivity, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        if (data == null) return
        var uri = data.data
        val uriStr = uri!!.scheme
        try {
            if (uriStr!!.equals("content", ignoreCase = true)) {
                var filePathColumn: Array<String> = arrayOf(MediaStore.Images.Media.DATA)
                val cursor: Cursor? =
                    activity.contentResolver.query(uri!!, filePathColumn, null, null, null)
                // A failed query ends the flow silently, without calling the callback.
                cursor ?: return
                val picturePath: String? = try {
                    cursor.moveToFirst()
                    val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                    cursor.getString(columnIndex)
                } finally {
                    cursor.close()
                }
                uri = if (picturePath != null) getMediaUri(activity, File(picturePath)) else uri
            }
            // Without the crop, the callback gets the Uri and an empty file name.
            if (data.hasExtra("_no_crop_flag")) {
                resultCallback?.onPhotoChosen(uri, "")
            } else {
                startPhotoZoom(activity, uri, 480)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing for a cancelled capture; any exception is only printed.
     */
    fun onCameraResult(activity: BaseActivity, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                // With legacy storage the capture file is looked up or registered in MediaStore,
                // so the reported or cropped Uri is a content Uri.
                if (!PhotoFileHelper.scopedStorage) {
                    resultUri = getMediaUri(activity, File(imagePath!!))
                }
                // The camera may return no intent, so the no-crop flag is only read when one
                // exists.
                if (data != null && data.hasExtra("_no_crop_flag")) {
                    resultCallback?.onPhotoChosen(resultUri, "")
                } else {
                    startPhotoZoom(activity, resultUri, 480)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Without read permission it only requests it and returns; nothing here reopens the picker
     * once permission is granted.
     */
    fun openGallery(activity: BaseActivity) {
        if (true != PermissionHelper
                .hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            // 获取功能所需权限
            PermissionHelper
                .requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
            return
        }
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        activity.startActivityForResult(intent, 1005)
    }

    fun setPhotoChoiceResult(photoChoiceResult: PhotoChoiceResult) {
        resultCallback = photoChoiceResult
    }

    /**
     * Builds a bottom sheet with take-photo and select-image entries plus a cancel button; each
     * entry dismisses the sheet after starting its action.
     */
    fun showChooser(activity: BaseActivity) {
        val dialog = BottomSheetDialog.create(activity)

        val takePhotoItem: BottomSheetDialog.BottomMenuItem<Any> =
            object : BottomSheetDialog.BottomMenuItem<Any>() {
                override fun onClick(value: Any?) {
                    takePhoto(activity)
                    dialog.dismiss()
                }
            }
        takePhotoItem.title = activity.getString(R.string.take_photo)
        takePhotoItem.value = null
        dialog.addMenuItem(takePhotoItem)

        val selectImageItem: BottomSheetDialog.BottomMenuItem<Any> =
            object : BottomSheetDialog.BottomMenuItem<Any>() {
                override fun onClick(value: Any?) {
                    openGallery(activity)
                    dialog.dismiss()
                }
            }
        selectImageItem.title = activity.getString(R.string.select_image)
        selectImageItem.value = null
        dialog.addMenuItem(selectImageItem)

        val cancelItem: BottomSheetDialog.BottomMenuItem<Any> =
            object : BottomSheetDialog.BottomMenuItem<Any>() {
                override fun onClick(value: Any?) {
                    dialog.dismiss()
                }
            }
        cancelItem.title = activity.getString(R.string.cancel)
        dialog.setBottomButtonItem(cancelItem)
        dialog.show(activity.supportFragmentManager, "")
    }

    /**
     * Names the capture "YQJ_<millis>.png" and keeps its path, which onCameraResult and
     * onCropResult use later.
     */
    fun takePhoto(activity: BaseActivity) {
        val dir = PhotoFileHelper.getImageDirectory()
        val imageName = String.format("%s.png", "YQJ_" + System.currentTimeMillis())
        val imageFile = File(dir, imageName)
        imagePath = imageFile.absolutePath
        resultUri = PhotoFileHelper.openCamera(activity, imageFile)
    }

    /**
     * Request codes other than 1005, 1006 and 1007 are ignored.
     */
    fun onActivityResult(
        activity: BaseActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        when (requestCode) {
            1005 -> {
                onPickResult(activity, resultCode, data)
            }
            1006 -> {
                onCameraResult(activity, resultCode, data)
            }
            1007 -> {
                onCropResult(activity, resultCode, data)
            }
        }
    }

    /**
     * A null resultUri is written as an empty string, so the reading constructor always gets a
     * string to parse.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(imagePath)
        parcel?.writeParcelable(cropUri, flags)
        parcel?.writeString(fileName)
        parcel?.writeString(resultUri?.toString() ?: "")

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Serves as the Parcelable CREATOR and also holds the shared instance and helper functions.
     */
    companion object CREATOR : Parcelable.Creator<PhotoChoiceUtil> {
        /**
         * Synchronized lazy initialisation yields one instance per process, however many threads
         * ask first.
         */
        private val instance: Lazy<PhotoChoiceUtil> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PhotoChoiceUtil()
        }

        fun getInstance(): PhotoChoiceUtil {
            return instance.value
        }

        /**
         * Only the presence of the key is checked later; the stored 0 is never read.
         */
        fun addNoCropFlag(data: Intent) {
            data.putExtra("_no_crop_flag", 0)
        }

        override fun createFromParcel(parcel: Parcel): PhotoChoiceUtil {
            return PhotoChoiceUtil(parcel)
        }

        override fun newArray(size: Int): Array<PhotoChoiceUtil?> {
            return arrayOfNulls(size)
        }

        fun getMediaUri(context: Context, imageFile: File): Uri? {
            val filePath = imageFile.absolutePath
            var cursor = context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf<String>(MediaStore.Images.Media._ID),
                MediaStore.Images.Media.DATA + "=? ",
                arrayOf(filePath), null
            )
            var uri: Uri?
            if (cursor != null && cursor.moveToFirst()) {
                val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                val baseUri: Uri = Uri.parse("content://media/external/images/media")
                uri = Uri.withAppendedPath(baseUri, "" + id)
            } else {
                if (imageFile.exists()) {
                    val values = ContentValues()
                    values.put(MediaStore.Images.Media.DATA, filePath)
                    uri = context.contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values
                    )
                } else {
                    uri = null
                }
            }
            // The cursor is closed on both paths, including when no row matched.
            cursor?.close()
            return uri
        }
    }
}
