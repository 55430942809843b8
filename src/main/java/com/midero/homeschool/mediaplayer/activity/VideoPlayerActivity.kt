/*
 * Plays a local video full screen. The URL arrives as the "key_url" extra, either at creation or
 * through a later intent, and is wrapped in a local source that is handed to the player view. The
 * player starts once it reports it is prepared. When playback completes, a sticky event carrying
 * the URL is posted and the screen closes through the same handler as the control bar's back
 * button. Lifecycle callbacks are forwarded to the player view.
 */
package com.midero.homeschool.mediaplayer.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import app.binding.VideoPlayerBinding
import event.VideoPlayCompletedEvent
import com.aliyun.vodplayer.media.AliyunLocalSource
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.mediaplayer.view.AliyunScreenMode
import com.midero.homeschool.mediaplayer.view.control.ControlView
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.showToast

open class VideoPlayerActivity : BaseActivity() {
    /**
     * Stays empty until an intent carrying "key_url" arrives, and a null extra also leaves it
     * empty; the completion event reports this value.
     */
    var url = ""
        private set
    private val binding: VideoPlayerBinding by lazy { VideoPlayerBinding.inflate(layoutInflater) }

    /**
     * The prepared and completion listeners are attached here, before handleIntentUrl gives the
     * player a source, so they are in place when the player reports back.
     */
    private fun init() {
        binding.playerView.keepScreenOn = true
        binding.playerView.setOnPreparedListener {
            startPlayback()
        }
        binding.playerView.setupPlayer()
        binding.playerView.setupControls()
        // 设置全屏
        binding.playerView.changeScreenMode(AliyunScreenMode.Full)
        binding.playerView.setOnCompletionListener {
            onPlaybackCompleted()
        }
        binding.playerView.mControlView?.setOnBackClickListener(object : ControlView.OnBackClickListener {
            override fun onClick() {
                handleBack()
            }
        })
    }

    private fun loadLocalSource() {
        val sourceBuilder = AliyunLocalSource.AliyunLocalSourceBuilder()
        sourceBuilder.setSource(url)
        sourceBuilder.setTitle("")
        val localSource = sourceBuilder.build()
        // Setting the source is posted to handler rather than run inline, so the player receives
        // it in a later message.
        handler.post {
            setSourceOnPlayer(localSource)
        }
    }

    private fun setSourceOnPlayer(source: AliyunLocalSource) {
        binding.playerView.setLocalSource(source)
    }

    private fun startPlayback() {
        binding.playerView.start()
    }

    private fun onPlaybackCompleted() {
        // The event is sticky, so a subscriber that registers after this screen closes still
        // learns which URL finished.
        EventBusHelper.postStickyEvent(VideoPlayCompletedEvent(url))
        handleBack()
    }

    private fun handleIntentUrl() {
        if (intent.hasExtra("key_url")) {
            url = intent.getStringExtra("key_url") ?: ""
            loadLocalSource()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The title bar and fullscreen flags are requested before super.onCreate and
        // setContentView, because window features must be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        //  设置全屏显示
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        init()
        handleIntentUrl()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the URL and reloads in the same activity instance. An intent without the extra
        // leaves the current video playing.
        if (intent != null && intent.hasExtra("key_url")) {
            url = intent?.getStringExtra("key_url") ?: ""
            loadLocalSource()
        }
    }

    override fun onResume() {
        super.onResume()
        binding.playerView.onResume()
        binding.playerView.mOrientationWatchDog?.startWatch()
    }

    override fun onStart() {
        super.onStart()
        hideFloatingDragger(true)
    }

    override fun onStop() {
        super.onStop()
        binding.playerView.onStop()
    }

    override fun onDestroy() {
        binding.playerView.onDestroy()
        super.onDestroy()
    }

    override fun hideFloatingDragger(hide: Boolean) {
        if (floatingDragger == null) return
        floatingDragger?.hideCloseButton()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The player view gets the key first; if it does not pass it on, the activity ignores it
        if (!binding.playerView.onKeyDown(keyCode, event)) {
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        fun start(activity: BaseActivity, url: String?) {
            // A null or empty URL shows a toast and launches nothing.
            if (url.isNullOrEmpty()) {
                activity.showToast("Url is empty!")
                return
            }
            val bundle = Bundle()
            bundle.putString("key_url", url)
            ActivityStack.startActivity(activity, VideoPlayerActivity::class.java, bundle, -1)
        }
    }
}
