/*
 * Plays queue items through an Aliyun video player view and reports what happens to a
 * Playback.PlaybackCallback. play() asks for audio focus, registers a headphone-unplug receiver,
 * and reads the track's source from MusicProvider. It then creates or reuses the view, attaches
 * listeners and gives the view a local source. When the player is prepared, it writes the duration
 * back into the provider, starts playback and starts a progress timer. The shouldPlay flag, the
 * playerReleased flag and the audio focus state decide getState and configurePlayerState.
 * setCallback must run before play, because every callback use is dereferenced with !!.
 */
package com.midero.mediaplayer.playback

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import com.aliyun.vodplayer.media.AliyunLocalSource
import com.aliyun.vodplayer.media.IAliyunVodPlayer
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView
import com.midero.mediaplayer.MediaService
import com.midero.mediaplayer.model.MusicProvider
import com.midero.mediaplayer.model.MusicProviderSource
import m7.Playback
import utils.Logger
import p6.MediaIdCodec
import java.util.Timer
import java.util.TimerTask

internal class AliVideoPlayback(private val context: Context?, private val musicProvider: MusicProvider) :
    Playback {

    companion object {
        private val TAG = Logger.makeLogTag(AliVideoPlayback::class.java)

        /**
         * audioFocusState only ever holds FOCUS_NONE or FOCUS_GAINED, and configurePlayerState
         * checks only for FOCUS_NONE.
         */
        private val FOCUS_NONE = 0
        private val FOCUS_GAINED = 2
    }

    private lateinit var audioManager: AudioManager
    private lateinit var noisyFilter: IntentFilter
    private var receiverRegistered: Boolean = false

    // Pauses playback through the media service when headphones are unplugged
    private val noisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action) {
                Logger.debug(TAG,"Headphones disconnected.")

                // isPlaying is also true while a play request is still pending (shouldPlay), so an
                // unplug during that window sends the pause command too.
                if (isPlaying) {
                    val i = Intent(context, MediaService::class.java)
                    i.action= MediaService.actionCmd
                    i.putExtra(MediaService.cmdName, MediaService.cmdPauseKey)
                    // The command goes through the outer class's nullable context, so nothing is
                    // sent when that context is null.
                    this@AliVideoPlayback.context?.startService(i)
                }
            }
        }
    }
    private lateinit var focusChangeListener: AudioManager.OnAudioFocusChangeListener
    /**
     * Starts at 0, which equals FOCUS_NONE, so a pending start waits until focus is granted.
     */
    private var audioFocusState: Int = 0
    private var mediaId: String? = null
    private lateinit var wifiLock: WifiManager.WifiLock
    @Volatile
    private var vodPlayerView: AliyunVodPlayerView? = null
    @Volatile
    private var callback: Playback.PlaybackCallback? = null
    /**
     * Set by play() and cleared once start has been issued, either in configurePlayerState or when
     * the same item resumes, or when the player is destroyed.
     */
    private var shouldPlay: Boolean = false
    /**
     * After the view is destroyed, this makes getState report STOPPED instead of NONE.
     */
    private var playerReleased: Boolean = false
    private var progressTimer: Timer? = null
    private var progressTask: TimerTask? = null
    private var playbackSpeed: Float = 1F

    init {
        noisyFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        // Any focus change other than AUDIOFOCUS_GAIN, including a transient loss, counts as
        // FOCUS_NONE, and configurePlayerState then pauses.
        focusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            audioFocusState = if (focusChange == AudioManager.AUDIOFOCUS_GAIN) FOCUS_GAINED else FOCUS_NONE
            if (vodPlayerView != null) {
                configurePlayerState()
            }
        }
        // audioManager and wifiLock are lateinit and are set only here, so with a null context any
        // later use of them throws UninitializedPropertyAccessException.
        context?.let {
            audioManager = it.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            wifiLock = (it.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager)
                .createWifiLock(WifiManager.WIFI_MODE_FULL, TAG)
        }
    }

    override fun getPlaybackSpeed(): Float {
        return playbackSpeed
    }

    override fun getBufferingPosition(): Long {
        // Returns the view's buffer percentage as it is, for example 40 for 40%, and 0 when there
        // is no view.
        return vodPlayerView?.bufferPercentage?.toLong() ?: 0
    }

    /**
     * With releasePlayer true, this destroys the view, marks the player as released, drops any
     * pending start and stops the timer; the wifi lock is released in both cases.
     */
    private fun releaseResources(releasePlayer: Boolean) {
        Logger.debug(TAG,"releaseResources. releasePlayer=",releasePlayer)
        if (releasePlayer) {
            vodPlayerView?.run {
                vodPlayerView?.onDestroy()
                vodPlayerView = null
                playerReleased = true
                shouldPlay = false
                stopProgressTimer()
            }
        }
        if (wifiLock.isHeld) {
            wifiLock.release()
        }
    }

    override fun getCurrentPosition(): Long {
        return vodPlayerView?.currentPosition?.toLong() ?: 0
    }

    /**
     * Maps Aliyun player states to session states: Idle counts as buffering, and Prepared becomes
     * PLAYING or PAUSED depending on the view's isPlaying.
     */
    override fun getState(): Int {
        vodPlayerView?.run {
            return when {
                this.playerState == IAliyunVodPlayer.PlayerState.Idle ->
                    return PlaybackStateCompat.STATE_BUFFERING
                this.playerState == IAliyunVodPlayer.PlayerState.Started ->
                    return PlaybackStateCompat.STATE_PLAYING
                this.playerState == IAliyunVodPlayer.PlayerState.Stopped ->
                    return PlaybackStateCompat.STATE_STOPPED
                this.playerState == IAliyunVodPlayer.PlayerState.Prepared ->
                    return if (this.isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
                this.playerState == IAliyunVodPlayer.PlayerState.Paused ->
                    return PlaybackStateCompat.STATE_PAUSED
                else ->
                    return PlaybackStateCompat.STATE_NONE
            }
        }
        // Reached only when no view exists.
        return if (playerReleased) PlaybackStateCompat.STATE_STOPPED else PlaybackStateCompat.STATE_NONE
    }

    override val isConnected: Boolean
        get() = true

    override val isPlaying: Boolean
        get() = shouldPlay || PlaybackStateCompat.STATE_PLAYING == getState()

    /**
     * Synchronized because the timer thread calls stopProgressTimer from inside its task while the
     * main thread may be starting or stopping the timer.
     */
    @Synchronized
    private fun startProgressTimer() {
        stopProgressTimer()
        progressTimer = Timer()
        progressTask = object : TimerTask() {
            override fun run() {
                val view = vodPlayerView
                val cb = callback
                if (view == null || cb == null) {
                    return
                }
                val buffered = view.bufferPercentage.toLong()
                // Once the buffer reaches 100 the timer cancels itself; at 60, for example, it
                // ticks the callback instead.
                if (buffered > 0 && buffered >= 100) {
                    stopProgressTimer()
                    return
                }
                // Runs on the Timer's background thread, not the main thread.
                cb.onProgressTick()
            }
        }
        // The first tick comes after 1000 ms, then one every 2000 ms.
        progressTimer!!.schedule(progressTask, 1000, 2000)
    }

    @Synchronized
    private fun stopProgressTimer() {
        if (progressTimer == null) {
            return
        }
        // The task and the timer are both cancelled and nulled, so the next startProgressTimer
        // always builds new ones.
        progressTask!!.cancel()
        progressTimer!!.cancel()
        progressTask = null
        progressTimer = null
    }

    private fun tryToGetAudioFocus() {
        Logger.debug(TAG,"tryToGetAudioFocus")
        // A granted result sets FOCUS_GAINED right away; later changes arrive through
        // focusChangeListener.
        val result = audioManager.requestAudioFocus(
            focusChangeListener,
            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN
        )
        audioFocusState = if (result ==AudioManager.AUDIOFOCUS_REQUEST_GRANTED )
            FOCUS_GAINED
        else
            FOCUS_NONE
    }

    /**
     * The flag keeps register and unregister calls paired; Android throws IllegalArgumentException
     * when unregistering a receiver that is not registered.
     */
    private fun unregisterNoisyReceiver() {
        if (receiverRegistered) {
            context?.unregisterReceiver(noisyReceiver)
            receiverRegistered = false
        }
    }

    /**
     * Without focus this pauses. With focus it makes sure the receiver is registered and, if a
     * start is pending, starts the view, which must then be non-null.
     */
    private fun configurePlayerState() {
        Logger.debug(TAG ,"configurePlayerState. mCurrentAudioFocusState=",
            audioFocusState)
        if (audioFocusState == FOCUS_NONE) {
            pause()
        } else {
            registerNoisyReceiver()
            if (shouldPlay) {
                vodPlayerView!!.start()
                shouldPlay = false
            }
        }
    }

    private fun registerNoisyReceiver() {
        if (!receiverRegistered) {
            context?.registerReceiver(noisyReceiver, noisyFilter)
            receiverRegistered = true
        }
    }

    /**
     * Does nothing when no view exists; otherwise starts the view and reports the resulting state.
     */
    fun startPlayback() {
        vodPlayerView?.run {
            vodPlayerView!!.start()
            callback!!.onPlaybackStateChanged(getState())
        }
    }

    private fun attachPlayerListeners() {
        if (vodPlayerView == null)
            return

        vodPlayerView!!.setOnPreparedListener {
            // Decodes the music id from mediaId, copies the track's metadata with the player's
            // duration added, and stores it back so later readers see the duration.
            val track = musicProvider.getMusic(MediaIdCodec.toMusicId(mediaId!!))!!
            val duration = vodPlayerView!!.duration
            val updatedMetadata = MediaMetadataCompat.Builder(track)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration.toLong())
                .build()
            musicProvider.updateMusic(MediaIdCodec.toMusicId(mediaId!!), updatedMetadata)

            callback!!.onPrepared()
            startPlayback()
            startProgressTimer()
            callback!!.onPlaybackStateChanged(getState())
        }

        vodPlayerView!!.setOnFirstFrameStartListener {
        }

        vodPlayerView!!.setOnErrorListener { errorCode, errorExtraCode, errorMsg ->
            callback!!.onError(errorMsg)
            stopProgressTimer()
        }

        vodPlayerView!!.setOnCompletionListener {
            stopProgressTimer()
            callback!!.onCompletion()
            callback!!.onPlaybackStateChanged(getState())
        }
        //拖动到相应的位置完成时触发
        vodPlayerView!!.setOnSeekCompleteListener {
            // Reports the view's position as it is once the seek finishes.
            callback!!.onPlaybackPositionChanged(vodPlayerView!!.currentPosition.toLong())
        }

        vodPlayerView!!.setOnStoppedListner {
            stopProgressTimer()
            callback!!.onPlaybackStateChanged(getState())
        }

        // This listener's methods have empty bodies, so quality changes have no effect here.
        vodPlayerView!!.setOnChangeQualityListener(QualityChangeListener())
    }

    override fun play(item: MediaSessionCompat.QueueItem) {
        shouldPlay = true

        tryToGetAudioFocus()

        registerNoisyReceiver()

        val mediaId = item.description.mediaId
        // TextUtils.equals counts two nulls as equal, so a null id repeated counts as unchanged.
        val mediaHasChanged = !TextUtils.equals(mediaId, this.mediaId)
        // The same item with a live view resumes without reloading the source.
        if (!mediaHasChanged && vodPlayerView != null) {
            startPlayback()
            shouldPlay = false
            return
        }

        this.mediaId = mediaId
        if (mediaHasChanged || vodPlayerView == null) {
            // Releases only the wifi lock held for the previous item; the view is kept.
            releaseResources(false)
            val track = musicProvider.getMusic(MediaIdCodec.toMusicId(this.mediaId!!))!!
            var source: String? = track.getString(MusicProviderSource.sourceKey)

           // Replaces every literal space with %20, so "a b.mp4" becomes "a%20b.mp4"; no other
           // characters change.
           val replace = " ".toRegex();
            source ?.let {
                val input = it as CharSequence;
                source=replace.replace(input,"%20")
            }
            if (vodPlayerView == null) {
                vodPlayerView = AliyunVodPlayerView(context)
            } else {
                stop(true)
            }

            // The escaped path becomes the view's local source.
            val alsb = AliyunLocalSource.AliyunLocalSourceBuilder()
            alsb.setSource(source)
            val alvc = alsb.build()

            attachPlayerListeners()
            vodPlayerView!!.setLocalSource(alvc)
            callback!!.onMediaChanged(this.mediaId!!)
            // Acquired once for each loaded item; releaseResources releases it on pause, on stop
            // or on the next load.
            wifiLock.acquire()
        }

        // With focus granted this starts the view at once and clears shouldPlay; without focus it
        // pauses instead.
        configurePlayerState()
    }

    /**
     * Stops the view and reports the state, then gives up focus and unregisters the receiver; the
     * view is destroyed only if releasePlayer is true.
     */
    override fun stop(releasePlayer: Boolean) {
        vodPlayerView?.run {
            vodPlayerView!!.onStop()
            callback!!.onPlaybackStateChanged(getState())
        }
        giveUpAudioFocus()
        unregisterNoisyReceiver()
        releaseResources(releasePlayer)
    }

    private fun giveUpAudioFocus() {
        Logger.debug(TAG,"giveUpAudioFocus")
        val result = audioManager.abandonAudioFocus(focusChangeListener)
        // The state returns to FOCUS_NONE only if the system accepts the abandon request.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            audioFocusState = FOCUS_NONE
        }
    }

    override fun setCallback(callback: Playback.PlaybackCallback) {
        this.callback = callback
    }

    override fun seekTo(position: Long) {
        Logger.debug(TAG, "seekTo called with ", position)
        if (vodPlayerView != null) {
            registerNoisyReceiver()
            // Long.toInt keeps only the low 32 bits, so positions beyond Int.MAX_VALUE wrap
            // around.
            vodPlayerView!!.seekTo(position.toInt())
            callback!!.onPlaybackStateChanged(getState())
        }
    }

    override fun setPlaySpeed(speed: Float) {
        if (vodPlayerView != null) {
            // The speed is stored only while a view exists; getPlaybackSpeed returns it.
            playbackSpeed = speed
        }
    }

    override fun onPlayModeChanged(playMode: Int) {
    }

    /**
     * Pauses the view, releases the wifi lock and unregisters the receiver, but keeps the view and
     * audio focus so play() can resume the same item.
     */
    override fun pause() {
        vodPlayerView?.run {
            vodPlayerView!!.pause()
            callback!!.onPlaybackStateChanged(getState())
        }
        releaseResources(false)
        unregisterNoisyReceiver()
    }

    internal class QualityChangeListener : IAliyunVodPlayer.OnChangeQualityListener {

        override fun onChangeQualitySuccess(finalQuality: String) {}

        override fun onChangeQualityFail(code: Int, msg: String) {}
    }
}
