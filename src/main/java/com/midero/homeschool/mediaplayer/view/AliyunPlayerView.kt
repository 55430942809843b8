/*
 * Hosts video playback in one layout: the surface at the bottom, the tips overlay above it and,
 * once setupControls is called, the control layer on top. Player callbacks (prepared, completion,
 * error, buffering) update the tips and are passed on to the listeners the page sets. Tip clicks
 * call back into start, stopPlay, setLocalSource or the buy listener. setLocalSource only prepares
 * the source; playback begins when start or startPlay is called. onStop and onResume pause and
 * resume around the activity's lifecycle, and onDestroy releases the player.
 */
package com.midero.homeschool.mediaplayer.view

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.RelativeLayout
import com.aliyun.vodplayer.media.AliyunLocalSource
import com.aliyun.vodplayer.media.AliyunVodPlayer
import com.aliyun.vodplayer.media.IAliyunVodPlayer
import com.midero.homeschool.mediaplayer.utils.OrientationWatchDog
import com.midero.homeschool.mediaplayer.view.control.ControlView
import com.midero.homeschool.mediaplayer.view.tipsview.TipsView

/**
 * The app's video player: a surface, the player behind it, the tip overlays (loading, error,
 * network change, not purchased) and the control layer.
 */
class AliyunPlayerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Colour themes for the tips overlay; init applies Orange.
     */
    enum class Theme {
        Blue, Green, Orange, Red
    }

    interface OnBuyEventListener {
        fun onBuyClick()
    }

    /**
     * Created by setupPlayer; its holder callbacks attach the player's display and detach it
     * again.
     */
    private var surfaceView: SurfaceView? = null
    /**
     * Null before setupPlayer and after onDestroy, so every call on it goes through ?. and does
     * nothing while it is null.
     */
    private var player: AliyunVodPlayer? = null
    private val tipsView = TipsView(context)
    var mControlView: ControlView? = null
        private set
    var mOrientationWatchDog: OrientationWatchDog? = null
        private set

    /**
     * The last source given to setLocalSource, kept so the retry tip can prepare it again.
     */
    private var localSource: AliyunLocalSource? = null
    /**
     * Passed to the player in setLocalSource, so it must be set before that call to take effect.
     */
    private var referer: String? = null
    /**
     * Written by changeScreenMode; nothing in this class reads it.
     */
    private var screenMode = AliyunScreenMode.Small
    /**
     * Set by onStop when the player was playing, and cleared by onResume once it restarts
     * playback.
     */
    private var resumeOnStart = false

    private var preparedListener: IAliyunVodPlayer.OnPreparedListener? = null
    private var completionListener: IAliyunVodPlayer.OnCompletionListener? = null
    private var buyEventListener: OnBuyEventListener? = null

    /**
     * The player's position converted to Int, or 0 while no player exists.
     */
    val currentPosition: Int
        get() = player?.currentPosition?.toInt() ?: 0

    /**
     * setupPlayer runs before the tips are added, so the surface, added at index 0, ends up
     * beneath the tips.
     */
    init {
        setupPlayer()
        tipsView.setTheme(Theme.Orange)
        tipsView.setOnTipClickListener(object : TipsView.TipsListener {
            override fun onCloseClick() {
                tipsView.hideAllTips()
            }

            override fun onBuyClick() {
                buyEventListener?.onBuyClick()
            }

            // Continue on mobile data: hides only the network tip and resumes the current source.
            override fun onContinuePlay() {
                tipsView.hideNetChange()
                start()
            }

            override fun onStopPlay() {
                tipsView.hideNetChange()
                stopPlay()
            }

            // Prepares the last source again; nothing happens if setLocalSource was never called.
            override fun onRetryPlay() {
                tipsView.hideAllTips()
                localSource?.let { setLocalSource(it) }
            }

            // Seeks to 0 before start, so playback restarts from the beginning instead of the end.
            override fun onReplay() {
                tipsView.hideAllTips()
                player?.seekTo(0)
                start()
            }
        })
        addView(tipsView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Landscape maps to Full and portrait to Small; no events arrive until startWatch is
        // called on the watchdog, and onStop and onDestroy stop it.
        mOrientationWatchDog = OrientationWatchDog(context, object : OrientationWatchDog.OnOrientationChangedListener {
            override fun onOrientationChanged(landscape: Boolean) {
                changeScreenMode(if (landscape) AliyunScreenMode.Full else AliyunScreenMode.Small)
            }
        })
    }

    /**
     * Builds the surface and the player once; later calls keep them.
     */
    fun setupPlayer() {
        // Keeps one player and one surface per view; onDestroy sets player to null, so a later
        // call builds both again.
        if (player != null) return
        val vodPlayer = AliyunVodPlayer(context)
        player = vodPlayer
        val surface = SurfaceView(context)
        surfaceView = surface
        // The surface can be created and destroyed while the player lives, so the display is
        // attached and detached on each of those events.
        surface.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                player?.setDisplay(holder)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                player?.setDisplay(null)
            }
        })
        addView(surface, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Prepared hides the loading tip before the page's listener runs.
        vodPlayer.setOnPreparedListener {
            tipsView.hideLoading()
            preparedListener?.onPrepared()
        }
        vodPlayer.setOnCompletionListener {
            completionListener?.onCompletion()
        }
        // On an error the loading tip is replaced by the error tip, which shows the code, extra
        // value and message.
        vodPlayer.setOnErrorListener { errorCode, extra, msg ->
            tipsView.hideLoading()
            tipsView.showError(errorCode, extra, msg)
        }
        // Progress shows only below 100 percent and while the player is still Idle; for example,
        // 40 percent during a first load shows, but buffering during playback does not.
        vodPlayer.setOnBufferingUpdateListener { percent ->
            if (percent < 100 && vodPlayer.playerState == IAliyunVodPlayer.PlayerState.Idle) {
                tipsView.showLoadingProgress(percent)
            }
        }
    }

    /**
     * Adds the control layer above the surface and the tips; later calls keep it.
     */
    fun setupControls() {
        // Only one control layer is ever added.
        if (mControlView != null) return
        val controlView = ControlView(context)
        mControlView = controlView
        // Added last, so it lies above the surface and the tips and takes touches first.
        addView(controlView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * The mode is stored even when the context is not an Activity; only the orientation and system
     * UI changes are skipped then. Full locks the activity to sensor landscape and hides the
     * status and navigation bars with sticky immersive flags, while Small frees the orientation
     * and shows the bars again.
     */
    fun changeScreenMode(mode: AliyunScreenMode) {
        screenMode = mode
        val activity = context as? Activity ?: return
        if (mode == AliyunScreenMode.Full) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
    }

    fun setOnPreparedListener(l: IAliyunVodPlayer.OnPreparedListener) {
        preparedListener = l
    }

    fun setOnCompletionListener(l: IAliyunVodPlayer.OnCompletionListener) {
        completionListener = l
    }

    fun setOnBuyEvent(l: OnBuyEventListener) {
        buyEventListener = l
    }

    fun setFaqFeedbackBtnClickListener(l: View.OnClickListener) {
        tipsView.setFaqFeedbackBtnClickListener(l)
    }

    fun setReferer(referer: String) {
        this.referer = referer
    }

    /**
     * Prepares the source; the prepared listener decides when playback starts.
     */
    fun setLocalSource(source: AliyunLocalSource) {
        // Rebuilds the player if onDestroy released it.
        setupPlayer()
        localSource = source
        // Clears any earlier error or replay tip so that only the loading tip shows while
        // preparing.
        tipsView.hideAllTips()
        tipsView.showLoading()
        player?.setReferer(referer)
        player?.prepareAsync(source)
    }

    fun start() {
        player?.start()
    }

    /**
     * Unlike start, first clears every tip, for example a not-purchased or error tip.
     */
    fun startPlay() {
        tipsView.hideAllTips()
        start()
    }

    fun stopPlay() {
        player?.stop()
    }

    fun seekTo(position: Int) {
        player?.seekTo(position)
    }

    fun showVipTip() {
        tipsView.hideAllTips()
        tipsView.showNotPurchase()
    }

    /**
     * Resumes only when onStop found the player playing, so a video the user had paused stays
     * paused.
     */
    fun onResume() {
        if (resumeOnStart) {
            resumeOnStart = false
            start()
        }
    }

    fun onStop() {
        // Read before pause, which would otherwise make isPlaying false.
        resumeOnStart = player?.isPlaying == true
        player?.pause()
        mOrientationWatchDog?.stopWatch()
    }

    /**
     * After this the player is null, and start, seekTo and stopPlay do nothing until setupPlayer
     * or setLocalSource builds a new one.
     */
    fun onDestroy() {
        mOrientationWatchDog?.stopWatch()
        player?.stop()
        player?.release()
        player = null
    }

    /**
     * The view handles no key itself: true passes every key on to the activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return true
    }
}
