/*
 * Full-screen CameraX screen that shows a back-camera preview, takes pictures through
 * CameraViewModel, opens the gallery and toggles the torch. Startup depends on the camera
 * permission: once it is granted, either in onCreate or in the permission callback, the camera
 * start is posted to the preview view so it runs after layout. Gallery and torch listeners are
 * wired in onGlobalLayoutComplete, while the shutter listener is set in startCamera. An
 * OrientationHelper, registered as a lifecycle observer, writes each rotation into
 * CameraViewModel.imageHolder and counter-rotates the buttons.
 */
package com.midero.homeschool.imageprocess.ui.activity

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.Display
import android.view.View
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.binding.CameraBinding
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.PermissionHelper
import com.midero.homeschool.imageprocess.viewmodel.CameraViewModel
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.FileManagerHelper
import com.midero.homeschool.util.sensor.OrientationHelper
import com.midero.homeschool.util.setFullScreen
import com.midero.homeschool.util.showToast
import com.midero.toolkit.util.ViewClickHelper
import com.midero.toolkit.util.dpToPxFloat
import com.qfleng.cvkit.CvHelper
import java.io.File

class CameraActivity : BaseActivity() {

    /**
     * Resolved on first use and scoped to this activity through ViewModelProvider, so it survives
     * configuration changes.
     */
    val viewModel: CameraViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ViewModelProvider(this).get(CameraViewModel::class.java)
    }

    val fileManagerHelper = FileManagerHelper()
    val vBinding: CameraBinding by lazy {
        CameraBinding.inflate(layoutInflater)
    }

    @Volatile
    var isTorchOn = false
    /**
     * Null until the provider listener binds the preview, and stays null if that binding throws,
     * so torch clicks then do nothing.
     */
    var camera: Camera? = null

    val defaultDisplay: Display
        get() = windowManager.defaultDisplay

    val displayMetrics: DisplayMetrics
        get() = resources.displayMetrics

    companion object {
        fun launch(activity: BaseActivity) {
            val params = Bundle()
            ActivityStack.startActivity(activity, CameraActivity::class.java, params)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        currentTitle = CameraActivity::class.simpleName
        setFullScreen()
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        Log.e("", "OpenCv:${CvHelper.openCvVersion()}")

        if (hasCameraPermission()) {
            startCameraAfterLayout()
        } else {
            PermissionHelper.requestPermission(this, Manifest.permission.CAMERA)
        }
        OrientationHelper(this) {
            CameraViewModel.imageHolder.rotation = it
            // The rotation is stored at once, but the view changes are posted to the activity
            // handler.
            handler.post {
                rotateViews(it)
            }
        }.also {
            lifecycle.addObserver(it)
        }
    }

    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        ViewClickHelper.throttleClick(vBinding.toGalleryView) {
            // Request code 10049 is also the one onRequestPermissionsResult returns early on, so a
            // result with this code neither restarts the camera nor finishes the activity.
            fileManagerHelper.openGallery(this@CameraActivity, 10049) { _, path ->
                viewModel.loadAndOpenCrop(this@CameraActivity, File(path))
            }
        }
        vBinding.openLightView.setOnClickListener {
            synchronized(this) {
                camera?.let {
                    // Without a flash unit the click is ignored and isTorchOn keeps its value.
                    if (it.cameraInfo.hasFlashUnit()) {
                        isTorchOn = !isTorchOn
                        it.cameraControl.enableTorch(isTorchOn)
                    }
                }
            }
        }
        // 130dp is converted to pixels, and the reference line starts at rotation 0, the same
        // value rotateViews(0) gives it.
        vBinding.cameraReferLineView.setBottomBoardHeight(dpToPxFloat(130f))
        vBinding.cameraReferLineView.setRotation(0)
    }

    /**
     * Below Android 6.0 the permission needs no runtime check, so the result is true.
     */
    private fun hasCameraPermission(): Boolean =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) true else
            PermissionHelper.hasPermission(this, Manifest.permission.CAMERA)

    /**
     * Posting to the preview view defers startCamera until the view has been laid out; this runs
     * from onCreate and after a permission grant.
     */
    fun startCameraAfterLayout() {
        vBinding.cameraPreview.post {
            startCamera()
        }
    }

    private fun startCamera() {
        // The shutter listener is attached only here, so it exists only after startCamera has run;
        // the 500 ms interval drops repeated taps.
        ViewClickHelper.throttleClickWithInterval(vBinding.takePictureButton, 500L) {
            viewModel.takePicture(this, vBinding.cameraPreview)
        }
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor after the future completes, so get() does not
        // block and views may be touched.
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()

            // Requests the screen's pixel size, for example 1080x2340; CameraX then picks the
            // closest size the camera supports.
            val preview = Preview.Builder()
                .setTargetResolution(
                    Size(
                        displayMetrics.widthPixels,
                        displayMetrics.heightPixels
                    )
                )
                .setTargetRotation(defaultDisplay.rotation)
                .build()
                .also {
                    it.setSurfaceProvider(
                        vBinding.cameraPreview.surfaceProvider
                    )
                }

            try {
                // Unbinding first clears use cases left by an earlier call, since startCamera can
                // run more than once.
                cameraProvider.unbindAll()
                camera = cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview)
            } catch (e: Exception) {
                // Binding errors are only logged, and the activity stays open.
                Log.e("CameraActivity", "Use case binding failed", e)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result so the gallery callback set in onGlobalLayoutComplete receives the
        // picked path.
        fileManagerHelper.handleActivityResult(this, requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (10049 == requestCode) {
            return
        }
        // The permission is checked again instead of reading grantResults, so every other request
        // code ends in either a camera start or a toast and finish.
        if (PermissionHelper.hasPermission(
                this,
                Manifest.permission.CAMERA
            )
        ) {
            startCameraAfterLayout()
        } else {
            showToast("无权限访问相机")
            finish()
        }
    }


    /**
     * Counter-rotates the buttons: 0 maps to 0, 270 to 90 and 90 to 270; any other value, such as
     * 180, leaves the buttons as they are.
     */
    fun rotateViews(orientation: Int) {
        when (orientation) {
            (0) -> {
                vBinding.takePictureButton.rotation = 0f
                vBinding.toGalleryView.rotation = 0f
                vBinding.openLightView.rotation = 0f
            }

            270 -> {
                vBinding.takePictureButton.rotation = 90f
                vBinding.toGalleryView.rotation = 90f
                vBinding.openLightView.rotation = 90f
            }

            90 -> {
                vBinding.takePictureButton.rotation = 270f
                vBinding.toGalleryView.rotation = 270f
                vBinding.openLightView.rotation = 270f
            }

        }
        // The reference line always receives the raw orientation, including values the when block
        // skips.
        vBinding.cameraReferLineView.setRotation(orientation)
    }

}
