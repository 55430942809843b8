/*
 * Plays a reading's media track through AliVodPlayerHelper beside a web page showing the text, and
 * keeps the seek bar, time labels and play button in step with the player. Playback starts on its
 * own only after two events: the player reports prepared, and the web page sets its title, which
 * dismisses the loading dialog. Whichever event comes second starts playback. The flags isSeeking,
 * isAutoPlay and isPrepared are shared by the player callbacks, the seek bar listener and the web
 * callbacks. When a track completes, changeReadStatus and loadReadDataInfo run in turn, then the
 * screen either offers the next unstudied item or shows a retry panel.
 */
package com.midero.homeschool.reading.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.SeekBar
import androidx.activity.viewModels
import app.binding.SampleReadBinding
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.ui.view.CustomDialog2
import com.midero.homeschool.main.ui.view.CustomWebView
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.main.webengine.WebViewHelper
import com.midero.homeschool.reading.ui.fragment.ReadCompleteDialogFragment
import com.midero.homeschool.reading.viewmodel.ReadingViewModel
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.setStatusBarColor
import com.midero.homeschool.util.showToast
import com.midero.mediaplayer.AliVodPlayerHelper
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.view.RectangleShadowDrawable
import com.google.gson.JsonObject

class SampleReadActivity : BaseActivity() {
    private lateinit var webViewHelper: WebViewHelper
    private val viewModel: ReadingViewModel by viewModels()
    val vBinding:SampleReadBinding by lazy {
        SampleReadBinding.inflate(layoutInflater)
    }
    lateinit var aliVodPlayerHelper:AliVodPlayerHelper
    /**
     * True while the user drags the thumb and for 3 seconds after release; scheduleProgressUpdate
     * does nothing meanwhile, so timer ticks cannot pull the thumb back.
     */
    var isSeeking=false
    /**
     * Cleared only in handlePlayComplete when nothing is left unstudied, so the player re-prepared
     * there waits for the retry button instead of starting itself.
     */
    var isAutoPlay=true
    /**
     * Set in onPrepared and cleared before preparing the next chapter; setTitleInfo starts
     * playback only when this is true.
     */
    var isPrepared=false
    /**
     * Posted 3000 ms after a drag ends and removed when a new drag begins, so an earlier pending
     * reset cannot clear isSeeking in the middle of a drag.
     */
    private val resetSeeking = Runnable { isSeeking = false }
    companion object{
        fun start(activity: BaseActivity){
            ActivityStack.instance.startActivity(activity,SampleReadActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        init()
        webViewHelper.loadUrl(AppConfig.instance.getHomeUrl())
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    /**
     * When nothing is playing, this leaves at once. Otherwise it asks first: the continue button's
     * listener does nothing, and the quit button finishes the activity.
     */
    override fun handleBack() {
        if (!aliVodPlayerHelper.isPlaying()){
            super.handleBack()
            return
        }

        CustomDialog2.showResDialog(
            this@SampleReadActivity,
            R.string.quit_read,
            R.string.quit_read_tips,
            R.string.read_continue,
            R.string.quit,
            { dialog, which -> },
            { dialog, which ->
                finish()
            }
        )
    }

    private fun init() {
        aliVodPlayerHelper=AliVodPlayerHelper(this)
        webViewHelper = WebViewHelper(this,vBinding.webContentView).apply {
            setEventUIHandler(object : WebViewContract.IEventUIHandler() {
                override fun passDataToApp(code: Int, mapValue: JsonObject?): String {
                    when(code){
                        // Code 44 is a request for pinyin, which is pushed back through
                        // sendPinyinToWeb; every code gets an empty string as the direct return
                        // value.
                        44-> {
                           sendPinyinToWeb()
                        }
                    }
                    return ""
                }

                override fun setTitleInfo(titleInfo: WebViewContract.WebTitleInfo?) {
                    super.setTitleInfo(titleInfo)
                    dismissLoadingDialog()
                    // One half of the start handshake: if the player prepared before the page was
                    // ready, playback starts here.
                    if (isPrepared&&isAutoPlay){
                        aliVodPlayerHelper.start()
                        vBinding.playButton.setImageResource(R.mipmap.icon_playing)
                        aliVodPlayerHelper.startProgressTimer()
                    }
                }
            })
        }
        showLoadingDialog()
        initPlayer()
        vBinding.playButton.setOnClickListener {
            if (aliVodPlayerHelper.isPlaying()){
                aliVodPlayerHelper.pause()
                vBinding.playButton.setImageResource(R.mipmap.icon_pause)
            }else{
                aliVodPlayerHelper.start()
                vBinding.playButton.setImageResource(R.mipmap.icon_playing)
            }
        }
        vBinding.progressSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is in milliseconds and is divided down to whole seconds, so 75000 shows
                // as 01:15. This also fires when scheduleProgressUpdate sets the progress.
                vBinding.currentTimeText.text = DateUtils.formatElapsedTime((progress / 1000).toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                handler.removeCallbacks(resetSeeking)
                isSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Seeks to the thumb position in milliseconds; isSeeking stays true afterwards so
                // ticks still reporting the old position do not move the thumb.
                aliVodPlayerHelper.seekTo(vBinding.progressSeekBar.progress.toLong())
                handler.postDelayed(resetSeeking, 3000) // 3秒后开始同步进度
            }
        })
        setStatusBarColor(Color.parseColor("#FFFCF6"))
        vBinding.webContentView.setBackgroundColor(Color.parseColor("#FFFCF6"))
        CustomWebView.setBodyBackground(vBinding.webContentView, "#FFFCF6")
        vBinding.controlLayout.let {
            RectangleShadowDrawable.applyTo(it, intArrayOf(Color.parseColor("#fffef9")), shadowRadius = dpToPx(16f))
        }
        vBinding.retryReadLayout.let {
            RectangleShadowDrawable.applyTo(it, intArrayOf(Color.parseColor("#fffef9")), dpToPx(40f))
        }
        vBinding.readLayout.let {
            RectangleShadowDrawable.applyTo(it, intArrayOf(Color.parseColor("#fffef9")), dpToPx(40f))
        }
        vBinding.retryReadLayout.setOnClickListener {
            vBinding.controlLayout.visibility = View.VISIBLE
            vBinding.retryLayout.visibility = View.GONE
            // Starts the player that handlePlayComplete re-prepared with auto-play switched off.
            aliVodPlayerHelper.start()
            vBinding.playButton.setImageResource(R.mipmap.icon_playing)
        }
        vBinding.readLayout.setOnClickListener {
            ReadMainActivity.start(this)
            finish()
        }
        // The link to ReadMainActivity is shown only when the shared readBean reports isReading; a
        // null bean hides it.
        vBinding.readLayout.visibility =if (ReadingViewModel.getShare().readBean?.isReading==true) View.VISIBLE else View.GONE
    }

    private fun initPlayer(){
        // The URL is null when the shared readBean or its media is missing, and it is passed on
        // unchanged.
        aliVodPlayerHelper.prepare(ReadingViewModel.getShare().readBean?.media?.url)
        aliVodPlayerHelper.setListener(object:AliVodPlayerHelper.PlaybackListener{
            override fun onProgress() {
                scheduleProgressUpdate()
            }

            override fun onCompletion() {
                handlePlayComplete()
            }

            override fun onError(message: String) {
                showToast(message)
            }

            override fun onPaused() {
                super.onPaused()
                vBinding.playButton.setImageResource(R.mipmap.icon_pause)
            }

            override fun onPrepared() {
                isPrepared=true
                // The loading dialog shown in init is dismissed in setTitleInfo, so while it still
                // shows, starting is left to setTitleInfo. The progress timer and duration are set
                // up in either case.
                if (!loadingDialog.isShowing&&isAutoPlay){
                aliVodPlayerHelper.start()
                vBinding.playButton.setImageResource(R.mipmap.icon_playing)
                }
                aliVodPlayerHelper.startProgressTimer()
                updateDuration()
            }
        })
    }

    private fun handlePlayComplete() {
        vBinding.playButton.setImageResource(R.mipmap.icon_pause)
        // Marks the finished item, then reloads the reading data; only after the reload does
        // selectNextUnstudied decide whether another item remains. All ids come from the shared
        // ReadingViewModel.
        viewModel.changeReadStatus(this, ReadingViewModel.getShare().learningListId,ReadingViewModel.getShare().contentId,ReadingViewModel.getShare().readBean?.id){
            viewModel.loadReadDataInfo(this, ReadingViewModel.getShare().learningListId, ReadingViewModel.getShare().contentId,){
                if (viewModel.selectNextUnstudied()){
                    ReadCompleteDialogFragment.show(this,getString(R.string.play_done),getString(R.string.play_done_tips),getString(R.string.next_chapter), getString(R.string.complete,),{dialog, which ->
                        isPrepared=false
                        // isPrepared is cleared just before this, so setTitleInfo from the page
                        // reload cannot start playback until the new track reports prepared. No
                        // loading dialog is shown again, so onPrepared may start playback as soon
                        // as it fires.
                        aliVodPlayerHelper.prepare(ReadingViewModel.getShare().readBean?.media?.url)
                        webViewHelper.loadUrl(AppConfig.instance.getHomeUrl())
                    },{dialog, which ->
                        handleBack()
                    })
                }else{
                    // Nothing remains to study: the same listener setup runs again with auto-play
                    // off, and the retry panel replaces the controls.
                    isAutoPlay=false
                    initPlayer()
                    vBinding.playButton.setImageResource(R.mipmap.icon_pause)
                    vBinding.controlLayout.visibility = View.GONE
                    vBinding.retryLayout.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun sendPinyinToWeb() {
        // Passes the pinyin to JS function 10, or an empty string when the bean or its pinyin is
        // null.
        webViewHelper.callJsFunction(10,ReadingViewModel.getShare().readBean?.pinyin?.toString() ?: "")
    }
    /**
     * Positions are read on the calling thread, and the view updates are posted to handler. Both
     * values are in milliseconds and are narrowed to Int to fit the SeekBar.
     */
    fun scheduleProgressUpdate() {
        if (isSeeking) return
        val currentPosition = aliVodPlayerHelper.currentPosition
        val bufferingPosition = aliVodPlayerHelper.bufferingPosition
        handler.post {
            vBinding.progressSeekBar.progress = currentPosition.toInt()
            vBinding.progressSeekBar.secondaryProgress = bufferingPosition.toInt()
            vBinding.currentTimeText.text = DateUtils.formatElapsedTime(currentPosition / 1000)
        }
    }

    private fun updateDuration() {
        // Falls back to 0 when there is no player, which gives the seek bar a max of 0 and an end
        // time of 00:00.
        val duration = aliVodPlayerHelper.getPlayer()?.duration ?: 0L
        vBinding.progressSeekBar.max = duration.toInt()
        vBinding.endTimeText.text = DateUtils.formatElapsedTime(duration / 1000)
    }
    private fun releasePlayer() {
        // The timer is stopped before stop and release, so no onProgress callback reads positions
        // from a released player.
        aliVodPlayerHelper.stopProgressTimer()
        aliVodPlayerHelper.stop()
        aliVodPlayerHelper.release()
    }
}
