/*
 * Lets the user rotate and crop the image held in CameraViewModel.imageHolder, then passes the
 * cropped region to ImageProcessorActivity. onCreate inflates the layout for the session
 * orientation and finishes if there is no image. After the first global layout, the image is shown
 * unrotated and the rotate, back and next buttons are wired. Each rotation builds a new Mat and
 * bitmap under lock2 and frees the previous ones, and onDestroy frees what remains. Next maps the
 * on-screen crop rectangle back to image pixels through the display matrix and stores the sub-Mat
 * as tempImage.
 */
package com.midero.homeschool.imageprocess.ui.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.imageprocess.ui.MatrixInfo
import com.midero.homeschool.imageprocess.ui.view.BlackBoardDrawable
import com.midero.homeschool.imageprocess.ui.view.CropImageView
import com.midero.homeschool.imageprocess.viewmodel.CameraViewModel
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.setFullScreen
import com.midero.homeschool.util.showToast
import com.midero.toolkit.util.ViewClickHelper
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.util.dpToPxFloat
import com.midero.toolkit.view.RectangleDrawable
import com.qfleng.cvkit.CvHelper
import com.qfleng.cvkit.cv.Mat
import region.RegionRect

class ImageCropActivity : BaseActivity() {
    val session = CameraViewModel.imageHolder
    /**
     * Angle in degrees, cycling through 0, 90, 180 and 270.
     */
    var rotation = 0
    lateinit var vBinding: ImageCropViewBinding
    /**
     * Owned by this activity: replaced on each rotation and released in onDestroy. The bitmap
     * shown in imageView is made from it.
     */
    var rotatedMat: Mat? = null
    var rotatedBitmap: Bitmap? = null
    private val lock2 = Any()
    override fun onCreate(savedInstanceState: Bundle?) {
        this.currentTitle = ImageCropActivity::class.simpleName
        // Orientation and full screen are set before super.onCreate, and the same session
        // orientation picks the layout variant.
        this.setRequestedOrientation(this.session.getOrientation())
        setFullScreen()
        super.onCreate(savedInstanceState)
        vBinding = ImageCropViewBinding.inflate(this.layoutInflater, session.getOrientation())
        when (this.session.getOrientation()) {
            1 -> {
                setContentView(vBinding.root)
                vBinding.blackBoardLayout.background = BlackBoardDrawable(this, this.dpToPxFloat(130f))
            }
            6 -> {
                setContentView(vBinding.root)
                // In orientation 6 the blackboard background is drawn turned by 90.
                vBinding.blackBoardLayout.background = BlackBoardDrawable(this, this.dpToPxFloat(130f), 90)
            }
        }

        // With no image the activity finishes at once; onGlobalLayoutComplete also stops early in
        // that case.
        if (session.image == null) {
            showToast("无效资源")
            finish()
            return
        }

        RectangleDrawable.applyTo(vBinding.saveHintTv, intArrayOf(resources.getColor(R.color.colorAccent)), this.dpToPx(4f))
        RectangleDrawable.applyTo(vBinding.backPreStep, intArrayOf(Color.WHITE), this.dpToPx(180f))


        vBinding.bottomBarLayout.setBackgroundColor(BlackBoardDrawable.backgroundColor)
        vBinding.bottomBarLayout.alpha = Color.alpha(BlackBoardDrawable.backgroundColor) / 255f;

        vBinding.imageView.setStatusChangeListener(object : CropImageView.StatusChangeListener {
            override fun onStatusChange() {
                // Next is enabled only while the crop frame lies inside the image.
                vBinding.toNextStep.isEnabled = vBinding.imageView.isCropInsideImage()
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        rotatedMat?.release()
        rotatedMat = null
        rotatedBitmap?.let { if (!it.isRecycled) { it.recycle() } }
        rotatedBitmap = null

    }

    private fun onRotateClick(activity: ImageCropActivity, view: View?) {
        // 270 + 90 = 360 wraps back to 0.
        activity.rotation += 90
        if (activity.rotation >= 360)
            activity.rotation = 0
        activity.applyRotation(activity.session.image!!, activity.rotation)
    }

    private fun applyRotation(mat : Mat, rotation: Int) {
        // lock2 serializes rotations so a Mat or bitmap is not freed while another call builds its
        // replacement. Each rotation starts from the untouched session image with an absolute
        // angle, so turns do not compound.
        synchronized(lock2) {
            rotatedMat?.release()

            rotatedMat = CvHelper.rotate(mat, rotation)
            if(null != rotatedMat) {
                rotatedBitmap?.let { if (!it.isRecycled) { it.recycle() } }

                rotatedBitmap = Bitmap.createBitmap(rotatedMat!!.cols(), rotatedMat!!.rows(), Bitmap.Config.ARGB_8888)
                CvHelper.matToBitmap(rotatedMat, rotatedBitmap)
                vBinding.imageView.setBitmap(rotatedBitmap)
            }
        }
    }
    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        // If the image is gone, the method returns before any button is wired.
        applyRotation(session.image ?: return, 0)
        val activity = this
        vBinding.flipImageBtn.setOnClickListener { view -> this.onRotateClick(activity, view) }
        ViewClickHelper.throttleClickWithInterval(vBinding.backPreStep, 1000L) {
            // Back releases the shared image before finishing, so the previous step starts without
            // it.
            CameraViewModel.imageHolder.release()
            finish()
        }
        ViewClickHelper.throttleClickWithInterval(vBinding.toNextStep, 1000L) {
            try {
                val cropRect = vBinding.imageView.cropRect
                if(cropRect == null) {
                    return@throttleClickWithInterval
                }
                val matrixInfo = MatrixInfo.fromMatrix(vBinding.imageView.displayBitmapMatrix)
                val session = CameraViewModel.imageHolder
                // This inverts the display matrix. With cropRect.left 250, translateX 50 and
                // scaleX 0.5, x is (250-50)/0.5 = 400 image pixels, and a 100-pixel-wide frame
                // becomes 200.
                val x = ((cropRect.left - matrixInfo.translateX) / matrixInfo.scaleX).toInt()
                val y = ((cropRect.top - matrixInfo.translateY) / matrixInfo.scaleY).toInt()
                val width = (cropRect.width() / matrixInfo.scaleX).toInt()
                val height = (cropRect.height() / matrixInfo.scaleY).toInt()
                val roi = RegionRect(x, y, width, height)
                // The region is taken from the rotated Mat when one exists, matching the rotated
                // bitmap on screen. Any exception in this handler only shows a toast.
                session.tempImage = Mat(if (rotatedMat == null) this.session.image!! else rotatedMat!!, roi)
                ImageProcessorActivity.start(this, this.session.getOrientation())
            } catch (ex: Exception) {
                showToast("Crop exception !")
            }
        }

    }

    companion object {
        fun start(activity: BaseActivity) {
            ActivityStack.startActivity(activity, ImageCropActivity::class.java, Bundle())
        }
    }
}
