/*
 * Runs one read-aloud session, with a web page showing the text and a native button that starts
 * and stops oral evaluation recording. The page asks for pinyin with message id 44 and receives it
 * through JS function 10. The first tap starts OralEvalHelper on the shared readBean's reading
 * lines, joined together. The second tap stops it and disables the button while the result is
 * pending. onStop stores the result JSON, audio url and elapsed time in the shared
 * ReadingViewModel, then opens the result screen and closes this one. recordStarted decides how
 * back presses, errors and restarts are handled.
 */
package com.midero.homeschool.reading.ui.activity

import android.Manifest
import android.graphics.Color
import android.os.Bundle
import android.view.View
import app.binding.ActivityReadMainBinding
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.PermissionHelper
import com.midero.homeschool.R
import com.midero.homeschool.main.ui.view.CustomDialog2
import com.midero.homeschool.main.ui.view.CustomWebView
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.main.webengine.WebViewHelper
import com.midero.homeschool.prestudy.ui.voiceanimation.VoiceAnimator
import com.midero.homeschool.reading.model.ReadResultBean
import com.midero.homeschool.reading.viewmodel.ReadingViewModel
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.TextUtil
import com.midero.homeschool.util.setStatusBarColor
import com.altemex.edu.oraleval.sdk.sep15.IOralEvalSDK
import com.altemex.edu.oraleval.sdk.sep15.SDKError
import oraleval.OralEvalHelper

// 跟读主页
class ReadMainActivity : BaseActivity(),
    IOralEvalSDK.ICallback {
    companion object {
        fun start(activity: BaseActivity) {
            ActivityStack.startActivity(activity, ReadMainActivity::class.java)
        }
    }

    val binding by lazy { ActivityReadMainBinding.inflate(layoutInflater) }
    private lateinit var webViewHelper: WebViewHelper
    private var oralEvalSdk: IOralEvalSDK? = null
    private var recordStarted = false

    @Volatile
    private var recorderStartTime = 0L
    private var result: String? = ""
    private var url: String? = ""
    private var reconnect = true

    private fun init() {
        val contentView = binding.webContent
        webViewHelper = WebViewHelper(this, contentView)
        webViewHelper.setEventUIHandler(object : WebViewContract.IEventUIHandler() {
            // Only id 44 triggers work, and every id gets an empty string back.
            override fun passDataToApp(id: Int, jsonObject: JsonObject?): String {
                when (id) {
                    // 网页请求拼音数据
                    44 -> {
                        sendPinyinToWeb()
                    }
                    else -> {}
                }
                return ""
            }

            override fun setTitleInfo(titleInfo: WebViewContract.WebTitleInfo?) {
                super.setTitleInfo(titleInfo)
                // Closes the loading dialog that onCreate showed once the page reports its title.
                dismissLoadingDialog()
            }
        })
        setStatusBarColor(Color.parseColor("#FFFCF6"))
        binding.webContent.setBackgroundColor(Color.parseColor("#FFFCF6"))
        CustomWebView.setBodyBackground(binding.webContent, "#FFFCF6")
    }

    private fun sendPinyinToWeb() {
        val data = ReadingViewModel.getShare().readBean?.pinyin as JsonObject?
        webViewHelper.callJsFunction(
            10, data?.toString() ?: ""
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置内容
        setContentView(binding.root)
        // 动态申请录音权限
        if (!PermissionHelper.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            PermissionHelper.requestPermission(this, Manifest.permission.RECORD_AUDIO)
        }
        // 初始化
        init()
        binding.apply {
            voiceLeft.animationMode = VoiceAnimator.AnimationMode.ANIMATION
            voiceRight.animationMode = VoiceAnimator.AnimationMode.ANIMATION
            rlStarOrEnd.setOnClickListener {
                if (!PermissionHelper.hasPermission(this@ReadMainActivity, Manifest.permission.RECORD_AUDIO)) {
                    PermissionHelper.requestPermission(this@ReadMainActivity, Manifest.permission.RECORD_AUDIO)
                } else {
                    // The label and the recording state flip together, so the button text stays in
                    // step with the session.
                    toggleStartButton()
                    toggleRecording()
                }
            }
        }
        webViewHelper.loadUrl(AppConfig.getReadPageUrl())
        showLoadingDialog()
    }

    /**
     * A null oralEvalSdk means no session is running, so this call starts one. Otherwise it stops
     * the session and disables the button until onError re-enables it or onStop finishes the
     * activity. The voice bars hide 300 ms later.
     */
    private fun toggleRecording() {
        if (null == oralEvalSdk) {
            val readBean = ReadingViewModel.getShare().readBean
            oralEvalSdk = OralEvalHelper.start(this, TextUtil.joinLines(readBean?.reading), this)
            binding.voiceLeft.visibility = View.VISIBLE
            binding.voiceRight.visibility = View.VISIBLE
            recordStarted = true
        } else {
            showLoadingDialog()
            recordStarted = false
            binding.rlStarOrEnd.isEnabled = false
            oralEvalSdk?.stop()
            handler.postDelayed({
                binding.voiceLeft.visibility = View.GONE
                binding.voiceRight.visibility = View.GONE
            }, 300)
        }
    }

    private fun toggleStartButton() {
        // The visibility of ivVoice is the label state: while it is gone, the button shows
        // read_done.
        if (binding.ivVoice.visibility == View.GONE) {
            binding.ivVoice.visibility = View.VISIBLE
            binding.tvOption.setText(R.string.start_read)
        } else {
            binding.ivVoice.visibility = View.GONE
            binding.tvOption.setText(R.string.read_done)
        }
    }

    override fun handleBack() {
        if (!recordStarted) {
            super.handleBack()
            return
        }
        // While recording, back asks for confirmation. The first action does nothing so reading
        // continues, and the second cancels the session and closes the screen.
        CustomDialog2.showResDialog(
            this,
            R.string.quit_read,
            R.string.quit_read_tips1,
            R.string.read_continue1,
            R.string.quit,
            { _, _ ->

            },
            { _, _ ->
                stopReading()
                finish()
            }
        )
    }

    /**
     * Clearing the reference lets the next tap start a fresh session, and toggleStartButton brings
     * back the start label.
     */
    private fun stopReading() {
        recordStarted = false
        oralEvalSdk?.cancel()
        oralEvalSdk = null
        binding.voiceLeft.visibility = View.GONE
        binding.voiceRight.visibility = View.GONE
        toggleStartButton()
    }

    override fun onError(
        sdk: IOralEvalSDK?,
        error: SDKError?,
        offlineError: IOralEvalSDK.OfflineSDKError?
    ) {
        oralEvalSdk = null
        dismissLoadingDialog()
        // An error during recording resets the whole UI. An error after a stop tap, when
        // recordStarted is already false, only re-enables the button so the user can try again.
        if (recordStarted) {
            stopReading()
        } else {
            binding.rlStarOrEnd.isEnabled = true
        }
    }

    override fun onAsyncResult(sdk: IOralEvalSDK?, jsonStr: String?) {

    }

    override fun onAudioData(sdk: IOralEvalSDK?, data: ByteArray?, offset: Int, len: Int) {
    }

    override fun onOpusData(sdk: IOralEvalSDK?, data: ByteArray?, offset: Int, len: Int) {
    }

    override fun onCancel() {
        oralEvalSdk = null
    }

    override fun onStartOralEval() {
    }

    override fun onStart(sdk: IOralEvalSDK?, result: Int) {
        recorderStartTime = System.currentTimeMillis()
    }

    override fun onStop(
        sdk: IOralEvalSDK?,
        result: String?,
        isFinalResult: Boolean,
        url: String?,
        reason: IOralEvalSDK.EndReason?,
    ) {
        // Example: onStart at 1000 and onStop at 6500 give a usedTime of 5500 ms.
        recorderStartTime = System.currentTimeMillis() - recorderStartTime
        oralEvalSdk = null
        this.result = result
        this.url = url
        val readResult = ReadResultBean()
        // A null or empty result is stored as null; anything else is parsed as a JSON object.
        readResult.result = if (!this.result.isNullOrEmpty()) JsonParser().parse(this.result).asJsonObject else null
        readResult.resultUrl = this.url
        readResult.usedTime = recorderStartTime
        ReadingViewModel.getShare().userReadResult = readResult
        ReadResultActivity.start(this)
        finish()
    }

    override fun onVolume(sdk: IOralEvalSDK?, volume: Int) {
        // Volumes below 20 leave the bars unchanged. Above that the value is scaled, so 60 becomes
        // 3.0.
        if (volume < 20) {
            return
        }
        val v = volume / 20f
        binding.voiceLeft.value = v
        binding.voiceRight.value = v
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the evaluation helper tied to this activity.
        OralEvalHelper.release(this)
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the button in case a stop tap left it disabled.
        binding.rlStarOrEnd.isEnabled = true
    }

    override fun onRestart() {
        super.onRestart()
        // When the screen returns while recording, the dialog offers "重新朗读", which resets through
        // stopReading so a new session can start, or "退出", which closes the screen.
        if(!reconnect || !recordStarted)
            return
        CustomDialog2.showTextDialog(
            this,
            "朗读被中断",
            "",
            "重新朗读",
            "退出", { _, _ ->
                stopReading()
            }, { _, _ ->
                finish()
            }
        )
    }
}
