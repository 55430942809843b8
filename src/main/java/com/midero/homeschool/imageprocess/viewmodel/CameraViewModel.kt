/*
 * Captures a frame from a CameraX PreviewView, writes it as a JPEG into the temp directory, reads
 * it back as a Mat turned by the recorded rotation, and opens the crop screen. The resulting Mat
 * lives in a single ImageHolder kept in the companion object, so every CameraViewModel instance
 * and every caller of shared() sees the same image, tempImage, rotation and level info. Control
 * runs takePicture → saveBitmapAsync → loadAndOpenCrop → replaceImage, the last two reached from
 * the observer's success callback. The holder owns the Mats stored in it: replaceImage and release
 * free the old ones.
 */
package com.midero.homeschool.imageprocess.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.media.ExifInterface
import androidx.camera.view.PreviewView
import androidx.lifecycle.AndroidViewModel
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.imageprocess.ui.activity.CameraActivity
import com.midero.homeschool.imageprocess.ui.activity.ImageCropActivity
import com.midero.homeschool.imageprocess.ui.activity.ImageProcessorActivity
import com.midero.homeschool.imageprocess.ui.activity.PhotoLevel
import com.midero.homeschool.system.SystemConst
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.showToast
import com.midero.toolkit.thirdparty.reactivex.RxHelper
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.qfleng.cvkit.CvHelper
import com.qfleng.cvkit.cv.Mat
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CameraViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        /**
         * Lives in the companion, so it outlasts any single CameraViewModel and is shared by all
         * of them and by callers of shared().
         */
        val imageHolder: ImageHolder = ImageHolder()

        fun shared(): ImageHolder = imageHolder

        /**
         * Each screen is looked up in ActivityStack by its class simple name; a screen that is not
         * found is skipped by the safe call.
         */
        fun finishCaptureActivities() {
            ActivityStack.findActivityByLabel(CameraActivity::class.simpleName!!)?.finish()
            //关闭下一页面
            ActivityStack.findActivityByLabel(ImageCropActivity::class.simpleName!!)?.finish()
            ActivityStack.findActivityByLabel(ImageProcessorActivity::class.simpleName!!)?.finish()
        }
    }

    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Frees the Mat currently held before storing src, so the old image's memory is released and
     * the holder takes over src.
     */
    fun replaceImage(src: Mat) {
        imageHolder.image?.run {
            imageHolder.image?.release()
            imageHolder.image = null
        }
        imageHolder.image = src
    }

    /**
     * On success the saved file goes straight to loadAndOpenCrop; on failure the error message is
     * shown as a toast.
     */
    fun takePicture(activity: BaseActivity, previewView: PreviewView) {
        val photoFile =
            File(
                SystemConst.tmpDir + "/" + System.currentTimeMillis() + ".jpg"
            )

        saveBitmapAsync(
            previewView,
            photoFile,
            onComplete = {
                loadAndOpenCrop(activity, photoFile)
            },
            onError = { errorMessage ->
                activity.showToast(errorMessage)
            }
        )
    }

    private fun saveBitmapAsync(
        view: PreviewView,
        file: File,
        onComplete: (File) -> Unit,
        onError: (String) -> Unit
    ) {
        // The bitmap is taken from the preview before the work is handed to RxHelper, so the frame
        // saved is the one shown when this call was made.
        val bitmap = view.bitmap
        RxHelper.execute({
            val rgb = Mat()
            // The finally block releases the Mat whether the conversion or the save throws.
            try {
                CvHelper.bitmapToMat(bitmap, rgb, false);
                val bitmapPath = file.absolutePath
                CvHelper.saveImage(rgb, bitmapPath, 100);
            } finally {
                rgb.release()
            }
            // This file is the value the observer's success callback receives.
            file
        }, RxObserver({ file ->
            if (bitmap != null && !(bitmap.isRecycled)) {
                bitmap.recycle() // 回收Bitmap
            }
            onComplete(file)
        }, { error ->
            onError("Photo capture failed: ${error.message}")
        }))
    }

    /**
     * A missing file shows a toast and leaves the held image unchanged.
     */
    fun loadAndOpenCrop(activity: BaseActivity, file: File) {
        if (!file.exists()) {
            activity.showToast("无效资源")
            return
        }
        // Rotation 90 passes 270 to CvHelper.rotate and 270 passes 90; the freshly read Mat is
        // released once the rotated one exists. Any other value, 180 included, keeps the image as
        // read.
        val bitmapMat: Mat = when (imageHolder.rotation) {
            90 -> {
                CvHelper.readImage(file.absolutePath).let { mat ->
                    val m = CvHelper.rotate(mat, 270)
                    mat.release()
                    m
                }
            }

            270 -> {
                CvHelper.readImage(file.absolutePath).let { mat ->
                    val m = CvHelper.rotate(mat, 90)
                    mat.release()
                    m
                }
            }

            else -> {
                CvHelper.readImage(file.absolutePath)
            }
        }
        // The image is stored in the shared holder before the crop screen starts.
        replaceImage(bitmapMat)
        ImageCropActivity.start(activity)
    }

    /**
     * The setters on image and tempImage only assign, so setting them directly does not free the
     * old Mat; replaceImage does that for image.
     */
    class ImageHolder {
        var rotation: Int = 0 //顺时针角度
        var image: Mat? = null
            set(value) {
                field = value
            }

        //处理前原始图片
        var tempImage: Mat? = null
            set(value) {
                field = value
            }

        var levelInfo: PhotoLevel? = null
        val capturedImage = AtomicReference<Bitmap?>()

        /**
         * Rotation 90 or 270 gives ORIENTATION_ROTATE_90; any other value, 0 or 180 included,
         * gives ORIENTATION_NORMAL.
         */
        fun getOrientation(): Int {
            return if (rotation == 90 || rotation == 270) {
                ExifInterface.ORIENTATION_ROTATE_90
            } else {
                ExifInterface.ORIENTATION_NORMAL
            }
        }

        /**
         * Frees both Mats and resets rotation to 0, leaving levelInfo and capturedImage as they
         * are; it is synchronized on the holder, but the plain setters and replaceImage are not.
         */
        @Synchronized
        fun release() {
            image?.release()
            image = null
            tempImage?.release()
            tempImage = null
            rotation = 0
        }
    }

}
