/*
 * Turns the camera image held in the shared CameraViewModel into grayscale, black-and-white or
 * colour renderings, lets the user erase parts with undoable strokes and adjust lightness, then
 * hands the result on. onCreate builds three stacked ProcessorImageView instances, each wrapped in
 * a HistoryBox and stored in modeStatusMap by ProcessMode ordinal. onGlobalLayoutComplete wires
 * the controls and checks the grayscale radio button, which runs changeMode to pick curModeStatus,
 * build its Mat on first use and sync the controls to it. Every edit control acts on
 * curModeStatus. The next-step button renders the current view on the IO dispatcher, stores bitmap
 * and evaluation in CameraViewModel, and opens CropRectifyActivity.
 */
package com.midero.homeschool.imageprocess.ui.activity

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.google.android.material.checkbox.MaterialCheckBox
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.bindActivityView
import com.midero.homeschool.discovery.ui.activity.ModifyWrongTopicActivity
import com.midero.homeschool.discovery.ui.activity.SaveWrongTopicActivity
import com.midero.homeschool.imageprocess.ui.view.ProcessorImageView
import com.midero.homeschool.imageprocess.viewmodel.CameraViewModel
import com.midero.homeschool.imageprocess.viewmodel.HistoryBox
import com.midero.homeschool.imageprocess.viewmodel.ProcessMode
import com.midero.homeschool.imageprocess.viewmodel.ProcessorViewModel
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.setFullScreen
import com.midero.homeschool.util.showToast
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.util.dpToPxFloat
import com.midero.toolkit.util.setThrottledClickListener
import com.midero.toolkit.view.RectangleDrawable
import com.qfleng.cvkit.CvHelper
import com.qfleng.cvkit.cv.Mat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Declared open with an open initLayout, so a subclass can supply a different content layout while
 * keeping this wiring.
 */
open class ImageProcessorActivity : BaseActivity() {
    /**
     * The three eraser widths in pixels, computed once from 4, 8 and 12 dp; changeMode compares a
     * view's gEraserSize with these exact values to decide which size checkbox to tick.
     */
    val eraserSize1 by lazy {
        dpToPxFloat(this, 4F)
    }
    val eraserSize2 by lazy {
        dpToPxFloat(this, 8F)
    }
    val eraserSize3 by lazy {
        dpToPxFloat(this, 12F)
    }
    val backPreStep by bindActivityView<TextView>(R.id.backPreStep)
    val toNextStep by bindActivityView<TextView>(R.id.toNextStep)
    val eraserBtnSizeLayout by bindActivityView<LinearLayout>(R.id.eraserBtnSizeLayout)
    val imageViewLayout by bindActivityView<RelativeLayout>(R.id.imageViewLayout)
    val headBarLayout by bindActivityView<RadioGroup>(R.id.head_bar_layout)
    val editBackBtn by bindActivityView<TextView>(R.id.editBackBtn)
    val editNextBtn by bindActivityView<TextView>(R.id.editNextBtn)
    val resetEditStepBtn by bindActivityView<TextView>(R.id.resetEditStepBtn)
    val eraser1 by bindActivityView<View>(R.id.eraser1)
    val eraser2 by bindActivityView<View>(R.id.eraser2)
    val eraser3 by bindActivityView<View>(R.id.eraser3)
    val eraser1cb by bindActivityView<MaterialCheckBox>(R.id.eraser1cb)
    val eraser2cb by bindActivityView<MaterialCheckBox>(R.id.eraser2cb)
    val eraser3cb by bindActivityView<MaterialCheckBox>(R.id.eraser3cb)
    val lightnessBarView by bindActivityView<AppCompatSeekBar>(R.id.lightnessBarView)
    val btnTakePicture by bindActivityView<View>(R.id.btnTakePicture)
    val lightnessBarLayout by bindActivityView<View>(R.id.lightnessBarLayout)
    val whiteEraserCb by bindActivityView<MaterialCheckBox>(R.id.whiteEraserCb)
    val magicEraserCb by bindActivityView<MaterialCheckBox>(R.id.magicEraserCb)
    val whiteEraserBtn by bindActivityView<View>(R.id.whiteEraserBtn)
    val magicEraserBtn by bindActivityView<View>(R.id.magicEraserBtn)
    /**
     * Source of tempImage, from which every mode's Mat is derived, and receiver of levelInfo and
     * capturedImage when the user moves on.
     */
    val cameraViewModel = CameraViewModel.shared()

    /**
     * processMode on this ViewModel records the mode most recently chosen in changeMode.
     */
    val viewModel by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        ViewModelProvider(this).get(ProcessorViewModel::class.java)
    }

    /**
     * Filled by initImageView with exactly one entry each for GRAYSCALE, BW and COLOR; cleared
     * there first so a repeated call leaves no stale views behind.
     */
    val modeStatusMap = mutableMapOf<Int, HistoryBox<ProcessorImageView>>()

    /**
     * Set to the grayscale entry by initImageView and replaced by changeMode; the eraser, undo,
     * redo, reset, lightness and next-step handlers all read it.
     */
    lateinit var curModeStatus: HistoryBox<ProcessorImageView>

    /**
     * Passed unchanged to CvHelper.binarize, together with offset, only when the black-and-white
     * Mat is first built; changing them afterwards does not affect a BW view that already holds a
     * bitmap.
     */
    var blockSize = 31

    var offset = 10.0

    /**
     * Held while switching modes and while changing eraser size or type, so those changes and
     * curModeStatus are updated one at a time.
     */
    private val modeLock = Any()

    /**
     * The size checkbox ticked last; selectEraser unticks it when a different one is chosen.
     */
    private var lastEraserCheckBox: MaterialCheckBox? = null

    /**
     * Rebuilds the three full-size views in one RelativeLayout; the last added (colour) lies on
     * top until changeMode brings the chosen one to the front. Each view gets a ViewClearListener
     * bound to this activity and to itself.
     */
    private fun initImageView() {
        imageViewLayout.removeAllViews()
        modeStatusMap.clear()
        val genLayoutParams = {
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            params
        }
        val createView = {
            ProcessorImageView(this).apply {
                setOptListener(ViewClearListener(this@ImageProcessorActivity, this))
                layoutParams = genLayoutParams.invoke()
                setBackgroundColor(this@ImageProcessorActivity.resources.getColor(R.color.image_processor_background))
            }
        }
        val grayscaleImageView = createView.invoke()
        modeStatusMap[ProcessMode.GRAYSCALE.ordinal] = HistoryBox(grayscaleImageView)
        imageViewLayout.addView(grayscaleImageView)

        val blackWhiteImageView = createView.invoke()
        modeStatusMap[ProcessMode.BW.ordinal] = HistoryBox(blackWhiteImageView)
        imageViewLayout.addView(blackWhiteImageView)

        val colorModeImageView = createView.invoke()
        modeStatusMap[ProcessMode.COLOR.ordinal] = HistoryBox(colorModeImageView)
        imageViewLayout.addView(colorModeImageView)

        // Grayscale is the starting entry, matching the radio button checked at the end of
        // onGlobalLayoutComplete.
        curModeStatus = modeStatusMap[ProcessMode.GRAYSCALE.ordinal]!!
    }

    private fun onModeGroupChecked(group: RadioGroup, checkId: Int) {
        changeMode(checkId)
    }

    /**
     * Both eraser-type checkboxes share this listener and its arguments are not read: with neither
     * type ticked the shutter button shows and the size row hides; with either ticked it is the
     * other way round.
     */
    private fun onEraserTypeChecked(button: CompoundButton, isChecked: Boolean) {
        if (whiteEraserCb.isChecked
            .or(magicEraserCb.isChecked).not()
        ) {
            btnTakePicture.visibility = View.VISIBLE
            eraserBtnSizeLayout.visibility = View.INVISIBLE
        } else {
            btnTakePicture.visibility = View.INVISIBLE
            eraserBtnSizeLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Clears both the redo stack and all recorded strokes of the current mode only, then redraws
     * so the erased areas disappear; the other two modes keep their strokes.
     */
    private fun onEditReset(view: View) {
        curModeStatus.history.clear()
        editNextBtn.isEnabled = false
        editBackBtn.isEnabled = false
        curModeStatus.value.pointStepList.clear()
        curModeStatus.value.reDrawEraser()
    }

    /**
     * Unticks the previous size box only when it is a different box, so picking the same size
     * again leaves it ticked; the width is then applied to the current view.
     */
    private fun selectEraser(box: MaterialCheckBox, eraserSize: Float) {
        if (lastEraserCheckBox != null && lastEraserCheckBox != box) {
            lastEraserCheckBox?.isChecked = false
        }
        box.isChecked = true
        curModeStatus.value.setEraserSize(eraserSize)
        lastEraserCheckBox = box
    }

    open fun initLayout() {
        setContentView(R.layout.activity_image_processor)
    }

    companion object {
        /**
         * Chooses the class by orientation: portrait opens this activity, sensor-landscape opens
         * ImageProcessorLandscapeActivity, and any other value starts nothing. The bundle is
         * empty.
         */
        fun start(activity: BaseActivity, screenMode: Int) {
            val bundle = Bundle()
            when (screenMode) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> ActivityStack.startActivity(
                    activity, ImageProcessorActivity::class.java, bundle
                )
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE -> ActivityStack.startActivity(
                    activity, ImageProcessorLandscapeActivity::class.java, bundle
                )
            }
        }
    }

    private fun changeMode(checkId: Int) {
        // Makes the mode's entry current, builds its Mat only while oriBitmap is still null, so
        // returning to a mode keeps its edits, and then copies that view's lightness, undo/redo
        // availability, eraser size and eraser type into the shared controls.
        fun bindMat(mode: ProcessMode, createMat: () -> Mat) {
            modeStatusMap[mode.ordinal]?.let { modeStatus ->
                curModeStatus = modeStatus
                if (modeStatus.value.oriBitmap == null) {
                    val mat = createMat.invoke()
                    modeStatus.value.setMat(mat)
                }
                modeStatus.value.bringToFront()
                // curModeStatus is already this mode, so if this changes the bar's value the seek
                // listener passes it back to the same view rather than to the previous mode.
                lightnessBarView.progress = modeStatus.value.lightnessIncrement
                editBackBtn.isEnabled = modeStatus.value.pointStepList.size > 0
                editNextBtn.isEnabled = modeStatus.history.isEmpty().not()
                // If gEraserSize equals none of the three widths exactly, the size checkboxes keep
                // their previous state.
                when {
                    modeStatus.value.gEraserSize == eraserSize1 -> {
                        selectEraser(eraser1cb, eraserSize1)
                    }
                    modeStatus.value.gEraserSize == eraserSize2 -> {
                        selectEraser(eraser2cb, eraserSize2)
                    }
                    modeStatus.value.gEraserSize == eraserSize3 -> {
                        selectEraser(eraser3cb, eraserSize3)
                    }
                }
                // eraser type: 0 none, 1 white eraser, 2 magic eraser
                when (modeStatus.value.eraserType) {
                    // Each assignment that changes a box fires onEraserTypeChecked, so the shutter
                    // and size row follow the restored type; a value outside 0, 1 and 2 leaves
                    // both boxes as they were.
                    1 -> {
                        whiteEraserCb.isChecked = true
                        magicEraserCb.isChecked = false
                    }
                    2 -> {
                        whiteEraserCb.isChecked = false
                        magicEraserCb.isChecked = true
                    }
                    0 -> {
                        whiteEraserCb.isChecked = false
                        magicEraserCb.isChecked = false
                    }
                }
            }
        }

        // A radio id outside the three mode buttons changes nothing.
        synchronized(modeLock) {
            when (checkId) {
                R.id.editModeColor -> {
                    viewModel.processMode = ProcessMode.COLOR
                    bindMat(viewModel.processMode) {
                        // 拷贝 tempImage 使其与 cameraVM 中的 tempImage 不同址
                        Mat().apply {
                            cameraViewModel.tempImage!!.copyTo(this)
                        }
                    }
                }
                R.id.editModeBlackWhite -> {
                    viewModel.processMode = ProcessMode.BW
                    bindMat(viewModel.processMode) {
                        // The black-and-white Mat is the direct output of binarize with the
                        // current blockSize (31 by default) and offset (10.0 by default).
                        CvHelper.binarize(cameraViewModel.tempImage!!, blockSize, offset)
                    }
                }
                R.id.editModeGrayscale -> {
                    viewModel.processMode = ProcessMode.GRAYSCALE
                    bindMat(viewModel.processMode) {
                        Mat().apply {
                            CvHelper.convertColor(cameraViewModel.tempImage!!, this, 11, 0)
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        this.currentTitle = ImageProcessorActivity::class.simpleName
        setFullScreen()
        super.onCreate(savedInstanceState)
        initLayout()
        // Rounded solid backgrounds for the lightness panel, the back button and the eraser size
        // row, with corner radii of 5, 180 and 10 dp.
        RectangleDrawable.applyTo(
            lightnessBarLayout,
            intArrayOf(Color.parseColor("#E52A2A29")),
            dpToPx(this, 5F)
        )
        RectangleDrawable.applyTo(
            backPreStep,
            intArrayOf(Color.WHITE),
            dpToPx(this, 180F)
        )
        RectangleDrawable.applyTo(
            eraserBtnSizeLayout,
            intArrayOf(Color.parseColor("#272727")),
            dpToPx(this, 10F)
        )
        // Without a camera image the screen closes before any image views are built.
        if (cameraViewModel.tempImage == null) {
            showToast("无效资源")
            finish()
            return
        }

        // Runs only when a camera image exists, so every mode has a source for its Mat.
        initImageView()

    }

    /**
     * Wires all controls once layout is done; the two calls at the end pick the smallest eraser
     * and check grayscale, which fires the radio listener and so runs changeMode for the first
     * time.
     */
    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        headBarLayout.setOnCheckedChangeListener { group, checkedId ->
            onModeGroupChecked(
                group,
                checkedId
            )
        }
        eraser1.setThrottledClickListener {
            synchronized(modeLock) {
                selectEraser(
                    eraser1cb, eraserSize1
                )
            }
        }
        eraser2.setThrottledClickListener {
            synchronized(modeLock) {
                selectEraser(
                    eraser2cb, eraserSize2
                )
            }
        }
        eraser3.setThrottledClickListener {
            synchronized(modeLock) {
                selectEraser(
                    eraser3cb, eraserSize3
                )
            }
        }
        val eraserCheckChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            onEraserTypeChecked(
                buttonView,
                isChecked
            )
        }
        // Hidden at start because no eraser type is ticked yet.
        eraserBtnSizeLayout.visibility = View.INVISIBLE

        whiteEraserCb.setOnCheckedChangeListener(eraserCheckChangeListener)
        magicEraserCb.setOnCheckedChangeListener(eraserCheckChangeListener)

        // Toggles the white box: ticking it unticks the magic box and sets type 1; unticking it
        // sets type 0 only when the magic box is also off. For example, with white on, a tap on
        // the magic button gives magic on, white off, type 2.
        whiteEraserBtn.setThrottledClickListener {
            synchronized(modeLock) {
                whiteEraserCb.isChecked = !whiteEraserCb.isChecked
                if (whiteEraserCb.isChecked == true) {
                    magicEraserCb.isChecked = false
                    curModeStatus.value.eraserType = 1
                } else if (magicEraserCb.isChecked != true) {
                    curModeStatus.value.eraserType = 0
                }
            }
        }
        magicEraserBtn.setThrottledClickListener {
            synchronized(modeLock) {
                magicEraserCb.isChecked = !magicEraserCb.isChecked
                if (magicEraserCb.isChecked == true) {
                    whiteEraserCb.isChecked = false
                    curModeStatus.value.eraserType = 2
                } else if (whiteEraserCb.isChecked != true) {
                    curModeStatus.value.eraserType = 0
                }
            }
        }
        resetEditStepBtn.setOnClickListener { view -> onEditReset(view) }
        // Undo moves the newest stroke from pointStepList onto the history stack and redraws; the
        // button is disabled whenever the list becomes empty, which keeps last() from running on
        // an empty list.
        editBackBtn.setThrottledClickListener {
            val poll = curModeStatus.value.pointStepList.last()
            curModeStatus.history.push(poll)
            editNextBtn.isEnabled = true
            curModeStatus.value.pointStepList.remove(poll)
            editBackBtn.isEnabled = curModeStatus.value.pointStepList.size > 0
            curModeStatus.value.reDrawEraser()
        }

        // Redo pops the most recently undone stroke back onto the end of pointStepList; the button
        // is disabled once the history stack is empty.
        editNextBtn.setThrottledClickListener {
            val poll = curModeStatus.history.pop()
            editNextBtn.isEnabled = curModeStatus.history.isEmpty().not()
            curModeStatus.value.pointStepList.add(poll)
            editBackBtn.isEnabled = curModeStatus.value.pointStepList.size > 0
            curModeStatus.value.reDrawEraser()
        }

        backPreStep.setThrottledClickListener { finish() }
        // Taps within 1000 ms are ignored. Any Throwable from rendering or evaluation closes the
        // loading dialog, shows its message and skips opening the next screen; on success the next
        // screen opens before the dialog is dismissed.
        toNextStep.setThrottledClickListener(1000) {
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                showLoadingDialog()
                try {
                    withContext(Dispatchers.IO) {
                        val matWarpInfo = curModeStatus.value
                        val bitmap = matWarpInfo.resultBitmap()
                        val evalResult = evalPhotoLevel(bitmap, matWarpInfo.mat)
                        // The info text is replaced only for a satisfying result; otherwise the
                        // evaluation's own info is kept.
                        if (evalResult.isSatisfy) {
                            evalResult.info = EvaluationInfo(0, "符合识别要求")
                        }
                        cameraViewModel.levelInfo = evalResult
                        cameraViewModel.capturedImage.set(bitmap)
                    }
                } catch (e: Throwable) {
                    Timber.e(e)
                    dismissLoadingDialog()
                    this@ImageProcessorActivity.showToast(e.message)
                    return@launch
                }
                CropRectifyActivity.start(this@ImageProcessorActivity)
                dismissLoadingDialog()
            }
        }

        // Reset before the listener is attached, so this reset does not reach modifyLightness.
        lightnessBarView.progress = 0
        lightnessBarView.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Programmatic changes, such as the one in changeMode, arrive here too, not only user
            // drags.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                curModeStatus.value.modifyLightness(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
        // curModeStatus is still the grayscale entry here, so the default width is applied to that
        // view before the mode switch below.
        selectEraser(eraser1cb, eraserSize1)
        headBarLayout.check(R.id.editModeGrayscale)
    }

    /**
     * Returns the simple name of SaveWrongTopicActivity or ModifyWrongTopicActivity, checking Save
     * first, when ActivityStack finds an activity with that label; null when neither is found.
     */
    private fun resolveWrongTopicClass(): String? {
        if (ActivityStack.findActivityByLabel(SaveWrongTopicActivity::class.simpleName!!) != null) {
            return SaveWrongTopicActivity::class.simpleName!!
        }
        if (ActivityStack.findActivityByLabel(ModifyWrongTopicActivity::class.simpleName!!) != null) {
            return ModifyWrongTopicActivity::class.simpleName!!
        }
        return null
    }

}
