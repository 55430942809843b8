/*
 * An Android screen where the user recites text aloud while an oral-evaluation SDK records it, and
 * a web page shows the text and guide hints. The start/stop button drives toggleRecording, which
 * builds the expected text from ReciteViewModel.SHARE, opens an SDK session and starts a
 * one-second timer. SDK callbacks drive the voice animators and, when a session stops, pass the
 * result to ReciteResultActivity. A non-null sdk marks an open session, recording mirrors the
 * button state, and canResume and timeout decide when the interruption and time-limit dialogs
 * appear.
 */
package com.midero.homeschool.recite.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.viewModels
import app.binding.ReciteMainBinding
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.google.gson.JsonObject
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.PermissionHelper
import com.midero.homeschool.R
import com.midero.homeschool.main.ui.view.CustomDialog2
import com.midero.homeschool.main.ui.view.CustomWebView
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.main.webengine.WebViewHelper
import com.midero.homeschool.prestudy.ui.voiceanimation.VoiceAnimator
import com.midero.homeschool.recite.model.ReciteResultBean
import com.midero.homeschool.recite.viewmodel.ReciteViewModel
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.TextUtil
import com.midero.homeschool.util.setStatusBarColor
import com.midero.homeschool.util.showToast
import com.midero.toolkit.util.toJsonElement
import com.altemex.edu.oraleval.sdk.sep15.IOralEvalSDK
import com.altemex.edu.oraleval.sdk.sep15.SDKError
import oraleval.OralEvalHelper
import java.util.Timer
import java.util.TimerTask

/**
 * Registers itself as the SDK callback, so the session events below arrive on this activity.
 */
class ReciteMainActivity : BaseActivity(), IOralEvalSDK.ICallback {

    companion object{
        /**
         * Opens this screen through ActivityStack with an empty Bundle, so no arguments are passed
         * in; the recite data comes from ReciteViewModel.SHARE.
         */
        fun start(activity: BaseActivity) {
            ActivityStack.startActivity(
                activity,
                ReciteMainActivity::class.java,
                Bundle()
            )
        }
    }

    val vBinding by lazy { ReciteMainBinding.inflate(layoutInflater) }
    /**
     * Non-null while a session is open. onStop, onError and onCancel clear it, so the next
     * toggleRecording call starts a fresh session instead of stopping one.
     */
    private var sdk: IOralEvalSDK? = null
    private var result: String = ""
    private var resultUrl: String = ""
    private var recording: Boolean = false
    /**
     * stopTimer cancels this timer and sets it to null, so startTimer builds a new one when it is
     * needed again.
     */
    private var timer: Timer? = Timer()
    private var timerTask: TimerTask? = null
    /**
     * Milliseconds counted by the timer task. It is reset to 0 on each start and copied into the
     * result bean.
     */
    private var usedTime: Long = 0L

    /**
     * Set back to true in onStop and to false when a child activity returns RESULT_OK, so
     * onRestart after the result screen shows no interruption dialog.
     */
    private var canResume: Boolean = true

    /**
     * Becomes true once the timeout dialog is shown, so later timer ticks do not open it again.
     */
    private var timeout = false
    private val viewModel by viewModels<ReciteViewModel>()
    private lateinit var webViewHelper: WebViewHelper

    @SuppressLint("RestrictedApi")
    override fun handleBack() {
        if (!recording) {
            super.handleBack()
            return
        }
        // The first button only closes the dialog. The second cancels the session, stops the
        // timer, resets the button and finishes.
        CustomDialog2.showResDialog(this,R.string.quit_recite,R.string.quit_recite_tips,R.string.recite_continue,R.string.quit,
            { dialog, which -> /* 继续 */ }, { dialog, which ->
               recording = false
               sdk?.cancel()
               sdk = null
               stopTimer()
               vBinding.voiceLeft.visibility = View.GONE
               vBinding.voiceRight.visibility = View.GONE
               toggleStartButton()
               finish()
            })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            canResume = false
        }
    }

    override fun onCancel() {
        sdk = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)

        // Asked for early. onRecordClicked checks again, because the user may have refused here.
        if (!PermissionHelper.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            PermissionHelper.requestPermission(this, Manifest.permission.RECORD_AUDIO)
        }

        init()
        initViews()
        vBinding.voiceLeft.animationMode = VoiceAnimator.AnimationMode.ANIMATION
        vBinding.voiceRight.animationMode = VoiceAnimator.AnimationMode.ANIMATION
        //加载webview
        webViewHelper.loadUrl(AppConfig.reciteWebUrl())
        //防止点击穿透
        vBinding.webContent.isClickable=true
        vBinding.ivBack.setOnClickListener {
          onExitClicked(it)
        }
        vBinding.rlStarOrEnd.setOnClickListener {
            onRecordClicked(it)
        }
        // Dismissed when the page reports its title through setTitleInfo, or by onStop or onError.
        showLoadingDialog()
    }


    override fun onDestroy() {
        super.onDestroy()
        stopTimer()
        OralEvalHelper.release(this)
    }

    override fun onError(p0: IOralEvalSDK?, p1: SDKError?, p2: IOralEvalSDK.OfflineSDKError?) {
        // Clears the session first, then does the view work through runOnUiThread. It reverts the
        // button only if it was in recording state, and re-enables it in case a stop had disabled
        // it.
        sdk = null
        runOnUiThread {
            stopTimer()
            dismissLoadingDialog()
            if (recording) {
                recording = false
                toggleStartButton()
            }
            hideVoiceAnimators()
            vBinding.rlStarOrEnd.isEnabled = true
        }
    }

    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        // A repeat count of -1 makes the Lottie guide animation loop forever.
        vBinding.animView.setRepeatCount(-1)
        LottieCompositionFactory.fromAsset(this, "AeAnimation/AniGuidance.json").addListener { composition ->
            onGuideAnimationLoaded(composition)
        }
    }

    override fun onRestart() {
        super.onRestart()
        // onStop cancelled the SDK but left recording true. This dialog lets the user restart
        // through resetRecite or leave.
        if (canResume && recording) {
            CustomDialog2.showTextDialog(
                this,
                "",
                "背诵被中断",
                "重新背诵",
                "退出",
                { _, _ -> onResumeConfirmed()  },
                { _, _ -> onInterruptExitConfirmed() },
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Undoes the disable that toggleRecording sets while it waits for a stop result.
        vBinding.rlStarOrEnd.isEnabled = true
    }

    override fun onAsyncResult(p0: IOralEvalSDK?, p1: String?) {
    }

    override fun onAudioData(p0: IOralEvalSDK?, p1: ByteArray?, p2: Int, p3: Int) {
    }

    override fun onOpusData(p0: IOralEvalSDK?, p1: ByteArray?, p2: Int, p3: Int) {
    }

    override fun onStart(p0: IOralEvalSDK?, p1: Int) {
    }

    override fun onStartOralEval() {
    }

    override fun onStop(
        p0: IOralEvalSDK?,
        intermediateResult: String?,
        success: Boolean,
        audioAddress: String?,
        endReason: IOralEvalSDK.EndReason
    ) {
        // Null result text or audio address become empty strings before they are stored and
        // forwarded with the elapsed time.
        runOnUiThread { dismissLoadingDialog() }
        sdk = null
        this.result = intermediateResult ?: ""
        this.resultUrl = audioAddress ?: ""

        val bean = ReciteResultBean()
        bean.result =result
        bean.resultUrl = resultUrl
        bean.usedTime = usedTime
        ReciteResultActivity.start(this, bean)
    }

    override fun onVolume(p0: IOralEvalSDK?, volume: Int) {
        // Volumes under 20 leave the animators unchanged. Otherwise the value is volume / 20, so
        // 60 gives 3.0 on both sides.
        if (volume < 20) return
        vBinding.voiceLeft.value = volume / 20f
        vBinding.voiceRight.value = volume / 20f
    }

    override fun onStop() {
        super.onStop()
        canResume = true
        // Only the SDK and the timer are stopped. recording stays true so onRestart can offer to
        // restart.
        if (recording) {
            sdk?.cancel()
            stopTimer()
        }
    }
//--------------------------------------------------------------------------------------------------
    /**
     * 把背诵数据发送给网页
     */
    private fun sendReciteData() {
        // The pinyin object is sent to the page with code 10. When the recite field contains
        // "part", the selected part list is added under "paragraph" first.
        val model= ReciteViewModel.SHARE
        val resultData=model.reciteBean?.pinyin as JsonObject
        model.reciteBean?.let {
            if (it.recite?.contains("part") == true){
                resultData.add("paragraph", model.partList.toJsonElement())
            }
        }
        //把拼音数据格式处理掉并传递给js
        webViewHelper.callJsFunction(10,resultData.toString())
    }

    /**
     * 退出按钮处理
     */
    private fun onExitClicked(view: View) {
        handleBack()
    }

    /**
     * 开始结束按钮处理
     */
    private fun onRecordClicked(view: View) {
        // Without the microphone permission it only asks again and leaves the button and session
        // untouched.
        if (!PermissionHelper.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            PermissionHelper.requestPermission(this, Manifest.permission.RECORD_AUDIO)
            return
        }
        // The button is flipped before toggleRecording, which flips it back itself if no text is
        // available.
        toggleStartButton()
        toggleRecording()
        // Hides the guide here and tells the page, with code 40, to hide its hint.
        vBinding.flGuide.visibility = View.GONE

        //这里需要隐藏提示icon并发送给js
        webViewHelper.callJsFunction(40, "")
    }


    /**
     * 中断退出确认
     */
    private fun onInterruptExitConfirmed() {
        finish()
    }

    /**
     * 恢复确认
     */
    private fun onResumeConfirmed() {
        resetRecite()
    }

    /**
     * 初始化
     */
    private fun init() {
        // The page talks to the app by numeric type. Type 80 shows or hides the guide overlay and
        // sets the matching tip text. Type 44 asks for the recite data. Every call returns an
        // empty string.
        webViewHelper= WebViewHelper(this,vBinding.webContent).apply {
            setEventUIHandler(object : WebViewContract.IEventUIHandler() {
                override fun setTitleInfo(title: WebViewContract.WebTitleInfo?) {
                    super.setTitleInfo(title)
                    dismissLoadingDialog()
                }
                override fun passDataToApp(type: Int, param: JsonObject?): String? {
                    when(type){
                        80 -> {
                            val show = param?.get("show")?.asBoolean
                            // The overlay change is posted through handler rather than done inside
                            // the callback.
                            handler.post {
                                if (show==true){
                                    vBinding.tvTip.setText(R.string.recite_guide_hide)
                                    vBinding.flGuide.visibility=View.VISIBLE
                                }else{
                                    vBinding.flGuide.visibility=View.GONE
                                    vBinding.tvTip.setText(R.string.recite_guide_start)
                                }
                            }
                        }
                        44 -> sendReciteData()
                    }
                    return ""
                }
            })

        }


        // The same colour is applied to the status bar, the web view and the page body, so they
        // look like one surface.
        setStatusBarColor(Color.parseColor("#FFFCF6"))
        vBinding.webContent.setBackgroundColor(Color.parseColor("#FFFCF6"))
        CustomWebView.setBodyBackground(vBinding.webContent, "#FFFCF6")
    }


    /**
     * 开始和停止录音
     */
    private fun toggleRecording() {
        // With no open session this starts one, otherwise it stops the current one.
        if (sdk == null) {
            var content: String? = null
            // If parts are selected, each part key is looked up in reading, with missing keys
            // giving "", and the lines are joined. Otherwise all of reading is joined.
            if (ReciteViewModel.SHARE.partList.size > 0) {
                val list: List<String> = ReciteViewModel.SHARE.partList.map { item ->
                    return@map ReciteViewModel.SHARE.reciteBean?.reading?.get(item) ?: ""
                }
                content = TextUtil.joinLines(list)
            } else {
                content=TextUtil.joinLines(ReciteViewModel.SHARE.reciteBean?.reading)
            }

            // With no text nothing is started, and the button goes back to its start state.
            if (TextUtils.isEmpty(content)){
                showToast("服务器背诵数据错误！")
                toggleStartButton()
                return
            }
            sdk = OralEvalHelper.start(this, content, this)
            startTimer()
            vBinding.voiceLeft.visibility = View.VISIBLE
            vBinding.voiceRight.visibility = View.VISIBLE
            recording = true
        } else {
            showLoadingDialog()
            recording = false
            // The button stays disabled until a result or error arrives. sdk.stop leads to the
            // onStop callback, and the animators are hidden 300 ms later.
            vBinding.rlStarOrEnd.isEnabled = false
            sdk!!.stop()
            stopTimer()
            handler.postDelayed({ hideVoiceAnimators() },300)
        }
    }

    /**
     * 隐藏动画
     */
    private fun hideVoiceAnimators() {
        vBinding.voiceLeft.visibility = View.GONE
        vBinding.voiceRight.visibility = View.GONE
    }

    /**
     * 重置背诵
     */
    private fun resetRecite() {
        // Clears every flag, closes any session, and reloads the page so the text and guide start
        // over.
        timeout = false
        recording = false
        sdk?.cancel()
        sdk = null
        stopTimer()
        vBinding.voiceLeft.visibility = View.GONE
        vBinding.voiceRight.visibility = View.GONE
        toggleStartButton()
        vBinding.tvTip.setText(R.string.recite_guide_start)
        vBinding.flGuide.visibility=View.VISIBLE
        webViewHelper.loadUrl(AppConfig.reciteWebUrl())
    }

    /**
     * 动画监听处理
     */
    private fun onGuideAnimationLoaded(composition: LottieComposition) {
        vBinding.animView.setComposition(composition)
        vBinding.animView.playAnimation()
    }

    /**
     * 背诵超时弹窗
     */
    private fun showTimeoutDialog() {
        // Retry resets the recitation, and Out cancels the session and finishes. Touching outside
        // does not close the dialog.
        val builder: CustomDialog2.Builder = CustomDialog2.Builder(this)
        builder.setTitleRes(R.string.recite_timeout)
        builder.setMessageRes(R.string.recite_timeout_tips)
        builder.setPositiveButtonRes(R.string.recite_retry) { dialog: DialogInterface?, which: Int ->
            resetRecite()
        }
        builder.setNegativeButtonRes(R.string.out) { dialog: DialogInterface?, which: Int ->
            timeout =false
            sdk?.cancel()
            stopTimer()
            finish()
        }
        val dialog: Dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        timeout=true
    }

    // region 计时器

    /**
     * 开始计时器，计时器会一直计，直到计时器被销毁为止
     */
    private fun startTimer() {
        // A new Timer is built when stopTimer has cleared the old one, since a cancelled
        // java.util.Timer cannot schedule again. With a delay of 0 the first tick adds 1000 at
        // once. The task runs off the main thread, so at 600000 ms (600 ticks) it posts the dialog
        // with runOnUiThread.
        usedTime = 0L
        if (timer == null) {
            timer = Timer()
        }
        if (timerTask == null) {
            timerTask = object : TimerTask() {
                override fun run() {
                    usedTime += 1000
                    if (usedTime >= 600000L && !timeout) {
                        runOnUiThread { showTimeoutDialog() }
                    }
                }
            }
        }
        timer!!.schedule(timerTask, 0, 1000)
    }

    /**
     * 停止计时并销毁计时器
     */
    private fun stopTimer() {
        // Cancels both objects and clears them. Calling it again does nothing.
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        if (timerTask != null) {
            timerTask!!.cancel()
            timerTask = null
        }
    }
    //endregion

    /**
     * 开始按钮的展示和隐藏
     */
    private fun toggleStartButton() {
        // The visibility of ivVoice stores the button state. GONE switches it to visible with the
        // start label. Visible switches it to GONE with the stop label.
        if (vBinding.ivVoice.visibility == View.GONE) {
            vBinding.ivVoice.visibility = View.VISIBLE
            vBinding.tvOption.setText(R.string.recite_start)
        } else {
            vBinding.ivVoice.visibility = View.GONE
            vBinding.tvOption.setText(R.string.recite_stop)
        }
    }

    private fun initViews() {
    }
}
