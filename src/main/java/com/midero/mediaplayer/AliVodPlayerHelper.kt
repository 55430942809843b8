/*
 * Wraps one AliyunVodPlayer that plays local sources and ties it to Android audio focus, the
 * headphone-unplug broadcast and a timer that reports progress. prepare tears down any previous
 * player, requests focus, registers the noisy receiver, builds a fresh player and loads the path
 * asynchronously. The player's callbacks are forwarded to one PlaybackListener. Focus changes
 * update audioFocusState and resumeOnFocusGain, and updatePlayerState then pauses or resumes from
 * those two fields. The progress timer runs on its own thread, independent of prepare and stop,
 * and needs stopProgressTimer to end.
 */
package com.midero.mediaplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.util.Log
import com.aliyun.vodplayer.media.AliyunLocalSource
import com.aliyun.vodplayer.media.AliyunVodPlayer
import com.aliyun.vodplayer.media.IAliyunVodPlayer
import com.midero.mediaplayer.playback.AliAudioPlayback
import utils.Logger
import java.util.Timer
import java.util.TimerTask

class AliVodPlayerHelper(private val context: Context) {
    /**
     * Stored apart from the player so each player built in prepare gets the last speed set.
     */
    private var playSpeed = 1.0F
    private var player: AliyunVodPlayer? = null
    private val noisyFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
    /**
     * Guards register and unregister so neither runs twice; unregistering a receiver that is not
     * registered throws on Android.
     */
    private var receiverRegistered = false
    private var listener: PlaybackListener? = null
    private var progressTimer: Timer? = null
    private var progressTask: TimerTask? = null
    /**
     * Application context is used for services and the receiver, so registration does not depend
     * on a caller's activity.
     */
    private val appContext: Context? = context.applicationContext
    private val audioManager =
        appContext?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val wifiLock: WifiManager.WifiLock =
        (appContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager).createWifiLock(
            WifiManager.WIFI_MODE_FULL,
            "uAmp_lock"
        )
    /**
     * Holds one of the three FOCUS_ constants; updatePlayerState pauses only when it is
     * FOCUS_NONE.
     */
    private var audioFocusState = FOCUS_NONE
    /**
     * Set true only by a transient focus loss while playing; updatePlayerState consumes it by
     * calling start on the next non-NONE state.
     */
    private var resumeOnFocusGain: Boolean = false
    /**
     * Read by the timer thread on each tick, so clearing it silences ticks that have not yet
     * checked it.
     */
    private var progressEnabled = true

    companion object {
        val tag = Logger.makeLogTag(AliAudioPlayback::class.java)
        private const val FOCUS_NONE = 0 // 失去焦点
        private const val FOCUS_TRANSIENT_LOSS = 1 // 短暂失去焦点
        private const val FOCUS_GRANTED = 2 // 获得焦点

        /** Another of the app's audio sources starts: it takes the audio focus, so a playing helper pauses. */
        fun notifyAudioSourceChanged(context: Context) {
            // The helper's own audioFocusListener then receives AUDIOFOCUS_LOSS_TRANSIENT, which
            // records whether it was playing before pausing.
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            @Suppress("DEPRECATION")
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        }
    }

    /**
     * Null while no player exists, for example after release.
     */
    val playerState: IAliyunVodPlayer.PlayerState?
        get() = player?.playerState

    val duration: Long
        get() = player?.duration ?: 0

    val currentPosition: Long
        get() = player?.currentPosition ?: 0

    val bufferingPosition: Long
        get() = player?.bufferingPosition ?: 0

    fun getPlayer(): AliyunVodPlayer? = player

    fun getListener(): PlaybackListener? = listener

    fun getPlaySpeed(): Float = playSpeed

    /**
     * Kept as one instance because abandonAudioFocus must get the same listener that was
     * registered.
     */
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        onAudioFocusChange(focusChange)
    }

    private val noisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.getAction()) {
                Logger.debug(tag, "Headphones disconnected.")
                if (isPlaying()) {
                    pause()
                }
            }
        }
    }

    /**
     * Started counts as playing. In Prepared the player's own flag decides. Every other state,
     * including a null one, reports false.
     */
    fun isPlaying(): Boolean {
        val isStarted = IAliyunVodPlayer.PlayerState.Started === playerState
        if (isStarted) {
            return true
        }
        if (IAliyunVodPlayer.PlayerState.Prepared === playerState) {
            return player?.isPlaying ?: false
        }
        return false
    }

    /**
     * onPrepared and onCompletion have no default body and must be implemented; the rest default
     * to doing nothing.
     */
    interface PlaybackListener {
        open fun onProgress() {}

        open fun onQualityChanged() {}

        abstract fun onCompletion()

        open fun onError(error: String) {}

        open fun onFirstFrame() {}

        open fun onPaused() {}

        abstract fun onPrepared()

        open fun onSeekComplete(position: Long) {}

        open fun onStopped() {}
    }

    /**
     * Clears resumeOnFocusGain so a later focus gain will not restart playback the user paused.
     */
    fun pause() {
        player?.pause()
        listener?.onPaused()
        resumeOnFocusGain = false
        unregisterNoisyReceiver()
    }

    fun prepare(path: String?) {
        // stop abandons audio focus, and release sets player to null, so the check below always
        // builds a new player.
        stop()
        stopProgressTimer()
        release()
        // Focus is requested again here because the stop call above has just given it up.
        requestAudioFocus()
        registerNoisyReceiver()
        if (null == player) {
            player = AliyunVodPlayer(context)
            attachPlayerListeners()
            // New players start at the stored speed rather than the SDK default.
            player?.setPlaySpeed(playSpeed)
        }
        val builder = AliyunLocalSource.AliyunLocalSourceBuilder()
        builder.setSource(path)
        val source = builder.build()
        player?.prepareAsync(source)
    }

    /**
     * Also drops any pending resume, so a focus gain after release does not call start.
     */
    fun release() {
        player?.release()
        player = null
        resumeOnFocusGain = false
        if (wifiLock.isHeld) {
            wifiLock.release()
        }
    }

    fun seekTo(position: Long) {
        // The Long position is narrowed with toInt, so values above Int.MAX_VALUE wrap.
        player?.seekTo(position.toInt())
    }

    fun setListener(listener: PlaybackListener?) {
        this.listener = listener
    }

    fun setPlaySpeed(playSpeed: Float) {
        // Takes effect immediately when a player exists, otherwise at the next prepare.
        this.playSpeed = playSpeed
        player?.setPlaySpeed(playSpeed)
    }

    fun start() {
        // Does not request focus or register the noisy receiver itself; it relies on prepare
        // having done both.
        player?.start()
    }

    // Reports progress every 500 ms after a one second delay.
    fun startProgressTimer() {
        progressTimer = Timer()
        progressTask = object : TimerTask() {
            override fun run() {
                if (progressEnabled) {
                    listener!!.onProgress()
                }
            }
        }
        // Set before scheduling so the first tick, after one second, reaches the listener.
        progressEnabled = true
        progressTimer!!.schedule(progressTask, 1000, 500)
    }

    fun stop() {
        // The player stays allocated; only release frees it and resets the field.
        player?.stop()
        giveUpAudioFocus()
        unregisterNoisyReceiver()
    }

    fun stopProgressTimer() {
        // A null timer means none is running, so repeated calls are harmless.
        if (null == progressTimer) return
        progressEnabled = false
        progressTask!!.cancel()
        progressTimer!!.cancel()
        progressTask = null
        progressTimer = null
    }

    /**
     * Example: playing, a call arrives with LOSS_TRANSIENT, so the state becomes FOCUS_NONE with
     * resumeOnFocusGain true and playback pauses. A later GAIN sets FOCUS_GRANTED, and
     * updatePlayerState calls start and clears the flag. A plain LOSS pauses with no resume.
     */
    private fun onAudioFocusChange(focusChange: Int) {
        Logger.debug(tag, "onAudioFocusChange. focusChange=", focusChange)
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                audioFocusState = FOCUS_NONE
                resumeOnFocusGain = false
            }

            AudioManager.AUDIOFOCUS_GAIN -> {
                audioFocusState = FOCUS_GRANTED
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                // Ducking maps to FOCUS_TRANSIENT_LOSS, which updatePlayerState treats like
                // granted, so playback continues at the same volume.
                audioFocusState = FOCUS_TRANSIENT_LOSS
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                audioFocusState = FOCUS_NONE
                resumeOnFocusGain = isPlaying()
            }
        }
        // Unlisted focus codes leave the state unchanged but still re-run updatePlayerState.
        updatePlayerState()
    }


    /**
     * Runs once for each new player built in prepare.
     */
    private fun attachPlayerListeners() {
        player?.setOnPreparedListener { handlePrepared() }
        player?.setOnCompletionListener { handleCompletion() }
        player?.setOnErrorListener { errorCode, extra, msg -> handleError(errorCode, extra, msg) }
        // The buffering percent is ignored; each update is reported as a progress tick.
        player?.setOnBufferingUpdateListener { percent -> handleBufferingUpdate(percent) }
        player?.setOnSeekCompleteListener { handleSeekComplete() }
        player?.setOnFirstFrameStartListener { handleFirstFrame() }
        player?.setOnStoppedListner { handleStopped() }
        player?.setOnChangeQualityListener(object : IAliyunVodPlayer.OnChangeQualityListener {
            override fun onChangeQualitySuccess(finalQuality: String) {
                listener?.onQualityChanged()
            }

            override fun onChangeQualityFail(code: Int, msg: String) {}
        })
    }

    private fun handlePrepared() {
        Log.i("AliVodPlayerHelper", "duration=${player!!.duration}")
        Log.i("AliVodPlayerHelper", "url=${player!!.mediaInfo.videoId}")
        listener?.onPrepared()
    }

    private fun handleCompletion() {
        listener?.onCompletion()
    }

    private fun handleError(errorCode: Int, extra: Int, msg: String) {
        listener?.onError("阿里云播放器发生错误：$errorCode--$extra--$msg")
    }

    private fun handleBufferingUpdate(percent: Int) {
        listener?.onProgress()
    }

    private fun handleSeekComplete() {
        // Reports the position read when the seek callback fires, or 0 if the player is gone.
        listener?.onSeekComplete(currentPosition)
    }

    private fun handleFirstFrame() {
        listener?.onFirstFrame()
    }

    private fun handleStopped() {
        listener?.onStopped()
    }


    private fun registerNoisyReceiver() {
        if (!receiverRegistered) {
            appContext?.registerReceiver(noisyReceiver, noisyFilter)
            receiverRegistered = true
        }
    }

    private fun requestAudioFocus() {
        // Asks for long-term music focus; the result only sets audioFocusState and does not pause
        // or start playback.
        val result = audioManager.requestAudioFocus(
            audioFocusListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN,
        )
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
            audioFocusState = FOCUS_GRANTED
        } else {
            audioFocusState = FOCUS_NONE
        }
    }

    private fun unregisterNoisyReceiver() {
        if (receiverRegistered) {
            appContext?.unregisterReceiver(noisyReceiver)
            receiverRegistered = false
        }
    }

    private fun updatePlayerState() {
        Logger.debug(tag, "configurePlayerState. mCurrentAudioFocusState=", audioFocusState)
        if (audioFocusState == FOCUS_NONE) {
            // pause clears resumeOnFocusGain, so it is saved and restored to survive a transient
            // loss.
            val resume = resumeOnFocusGain
            pause()
            resumeOnFocusGain = resume
        } else {
            // Every state other than FOCUS_NONE re-registers the noisy receiver, since pause had
            // removed it.
            registerNoisyReceiver()
            if (resumeOnFocusGain) {
                start()
                resumeOnFocusGain = false
            }
        }
    }

    private fun giveUpAudioFocus() {
        Logger.debug(tag, "giveUpAudioFocus")
        val result = audioManager.abandonAudioFocus(audioFocusListener)
        // If abandoning is not granted, audioFocusState keeps its previous value.
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
            audioFocusState = FOCUS_NONE
        }
    }
}
