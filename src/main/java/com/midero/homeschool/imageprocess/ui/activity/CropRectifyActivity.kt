/*
 * Builds its screen in code from the image in CameraViewModel's shared holder: the processed
 * bitmap fills the space that the evaluation text and the confirm button leave. Without a captured
 * bitmap it shows a toast and closes at once. confirm writes both files under SystemConst.tmpDir.
 * It picks the destination by whether a save or modify screen is in the activity stack.
 */
package com.midero.homeschool.imageprocess.ui.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.discovery.ui.activity.ModifyWrongTopicActivity
import com.midero.homeschool.discovery.ui.activity.SaveWrongTopicActivity
import com.midero.homeschool.imageprocess.bean.ImgProcessorResult
import com.midero.homeschool.imageprocess.viewmodel.CameraViewModel
import com.midero.homeschool.system.SystemConst
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.showToast
import com.midero.toolkit.util.toJsonString
import com.qfleng.cvkit.CvHelper
import java.io.File
import java.io.FileOutputStream

/**
 * Shows the processed photo with its evaluation. Confirm saves the processed image and the
 * original crop as JPEG files and hands their paths on, as a sticky ImgProcessorResult, to the
 * save/modify screen that asked for an answer photo, or else opens the save screen with them as
 * the question photo; the capture screens then close.
 */
class CropRectifyActivity : BaseActivity() {
    private val holder = CameraViewModel.imageHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        currentTitle = CropRectifyActivity::class.simpleName
        super.onCreate(savedInstanceState)
        val bitmap = holder.capturedImage.get()
        if (bitmap == null) {
            showToast("无效资源")
            finish()
            return
        }
        val level = holder.levelInfo
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setBackgroundColor(Color.BLACK)
        }
        // Height 0 with weight 1 lets the image take whatever vertical space the text and button
        // leave.
        root.addView(ImageView(this).apply { setImageBitmap(bitmap) },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        root.addView(TextView(this).apply {
            text = level?.info?.msg ?: ""
            // Only an evaluation that explicitly failed is shown in amber; a missing level or a
            // passing one stays white.
            setTextColor(if (level?.isSatisfy == false) Color.rgb(255, 184, 67) else Color.WHITE)
        })
        root.addView(Button(this).apply {
            text = "确定"
            setOnClickListener { confirm(bitmap) }
        })
        setContentView(root)
    }

    private fun confirm(bitmap: Bitmap) {
        // Both files share one millisecond stamp, so a stamp of 1000 gives 1000_bw.jpg and
        // 1000_ori.jpg, pairing them, and a later confirmation writes new names.
        val stamp = System.currentTimeMillis()
        val bwFile = File(SystemConst.tmpDir, "${stamp}_bw.jpg")
        // JPEG quality 90; use closes the stream even when compress throws.
        FileOutputStream(bwFile).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val oriFile = File(SystemConst.tmpDir, "${stamp}_ori.jpg")
        val ori = holder.tempImage
        // With no original image, or when saving it fails, the processed JPEG is copied as the
        // original so the second path still names an existing file.
        if (ori == null || !CvHelper.saveImage(ori, oriFile.absolutePath, 90)) {
            bwFile.copyTo(oriFile, overwrite = true)
        }
        val result = ImgProcessorResult(bwFile.absolutePath, oriFile.absolutePath)
        if (ActivityStack.findActivityByLabel(SaveWrongTopicActivity::class.simpleName!!) != null ||
            ActivityStack.findActivityByLabel(ModifyWrongTopicActivity::class.simpleName!!) != null) {
            EventBusHelper.postStickyEvent(result)
        } else {
            SaveWrongTopicActivity.start(this, result.toJsonString())
        }
        CameraViewModel.finishCaptureActivities()
        finish()
    }

    companion object {
        fun start(activity: BaseActivity) {
            ActivityStack.startActivity(activity, CropRectifyActivity::class.java, Bundle())
        }
    }
}
