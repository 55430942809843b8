/*
 * Plays audio through an AliVodPlayerHelper behind the Playback interface and reports each change
 * to a PlaybackCallback, which must be set before play, pause, seek or stop reach a live player.
 * playFromQueueItem turns a queue item into a track source through MusicProvider, then creates or
 * reuses the player, prepares it and installs a listener. That listener's onPrepared writes the
 * duration back to the provider and starts playback. Audio focus changes and headphone unplugs
 * feed into configurePlayerState and pause, which share the audioFocus and playOnFocusGain flags.
 * stop releases the player, focus, receiver and Wi‑Fi lock, so the next playFromQueueItem builds a
 * fresh player.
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
import com.aliyun.vodplayer.media.IAliyunVodPlayer
import com.midero.mediaplayer.AliVodPlayerHelper
import com.midero.mediaplayer.MediaService
import com.midero.mediaplayer.model.MusicProvider
import com.midero.mediaplayer.model.MusicProviderSource
import player.Playback
import utils.Logger
import utils.MediaIdCodec

class AliAudioPlayback(context: Context, private val mMusicProvider: MusicProvider) : Playback {
    private lateinit var context: Context
    private var currentMediaId: String? = null
    private var vodPlayer: AliVodPlayerHelper? = null
    private val audioManager: AudioManager
    private val wifiLock: WifiManager.WifiLock
    /**
     * Set when a transient focus loss interrupts playback; configurePlayerState starts the player
     * again and clears it once focus returns. While it is set, isPlaying reports true even though
     * the player is paused.
     */
    private var playOnFocusGain: Boolean = false
    private var callback: Playback.PlaybackCallback? = null
    /**
     * Lets state tell a player released by stop (STATE_STOPPED) apart from one never created
     * (STATE_NONE).
     */
    private var playerReleased = false
    /**
     * Holds one of the FOCUS_ constants. tryToGetAudioFocus, giveUpAudioFocus and the focus
     * listener write it, and configurePlayerState reads it.
     */
    private var audioFocus = FOCUS_NONE


    private val noisyIntentFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
    private var receiverRegistered = false
    /**
     * Registered only around active playback and seeking; on a headphone unplug it sends a pause
     * command to MediaService, routing the pause through the service's command path instead of
     * pausing the player here.
     */
    private val noisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action) {
                Logger.debug(TAG, "Headphones disconnected.")
                if (isPlaying) {
                    val i = Intent(context, MediaService::class.java)
                    i.action = MediaService.getActionCmd()
                    i.putExtra(MediaService.getCmdNameKey(), MediaService.getCmdPauseKey())
                    this@AliAudioPlayback.context?.startService(i)
                }
            }
        }
    }

    /**
     * Called by AudioManager on audio focus changes.
     */
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        Logger.debug(TAG, "onAudioFocusChange. focusChange=", focusChange)
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> audioFocus = FOCUS_FOCUSED
            AudioManager.AUDIOFOCUS_LOSS -> {
                audioFocus = FOCUS_NONE
                playOnFocusGain = false
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                audioFocus = FOCUS_NONE
                // This remembers whether audio was running, so configurePlayerState can resume it
                // on AUDIOFOCUS_GAIN. A permanent loss clears the flag.
                playOnFocusGain = vodPlayer?.isPlaying() == true
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                // Ducking leaves audioFocus other than FOCUS_NONE, so configurePlayerState treats
                // it like full focus and keeps playing.
                audioFocus = FOCUS_DUCK
            }
        }
        if (vodPlayer != null) {
            // Update the player state based on the change
            configurePlayerState()
        }
    }

    override val isConnected: Boolean
        get() = true

    /**
     * A transient focus pause still counts as playing, so an unplug during such a loss still sends
     * the pause command.
     */
    override val isPlaying: Boolean
        get() = playOnFocusGain || state == PlaybackStateCompat.STATE_PLAYING

    override val currentPosition: Long
        get() = vodPlayer?.currentPosition ?: 0

    override val bufferingPosition: Long
        get() = vodPlayer?.bufferingPosition ?: 0

    /**
     * Maps the Aliyun player state to a PlaybackStateCompat code. Idle is reported as buffering,
     * and Prepared is split by the player's own isPlaying check.
     */
    override val state: Int
        get() {
            val player = vodPlayer ?: return if (playerReleased) PlaybackStateCompat.STATE_STOPPED else PlaybackStateCompat.STATE_NONE
            return when (player.playerState) {
                IAliyunVodPlayer.PlayerState.Idle -> PlaybackStateCompat.STATE_BUFFERING
                IAliyunVodPlayer.PlayerState.Started -> PlaybackStateCompat.STATE_PLAYING
                IAliyunVodPlayer.PlayerState.Stopped -> PlaybackStateCompat.STATE_STOPPED
                IAliyunVodPlayer.PlayerState.Prepared -> if (!vodPlayer!!.isPlaying()) PlaybackStateCompat.STATE_PAUSED else PlaybackStateCompat.STATE_PLAYING
                IAliyunVodPlayer.PlayerState.Paused -> PlaybackStateCompat.STATE_PAUSED
                else -> PlaybackStateCompat.STATE_NONE
            }
        }

    init {
        this.context = context.applicationContext
        this.audioManager = this.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val wifiManager = this.context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // A full Wi‑Fi lock keeps the radio on while streaming; playFromQueueItem acquires it and
        // releaseResources drops it.
        this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "uAmp_lock")
    }

    /**
     * Reports the stopped state while the player still exists, then tears down in order: progress
     * timer, audio focus, noisy receiver, and finally the player and Wi‑Fi lock.
     */
    override fun stop(notifyListeners: Boolean) {
        if (vodPlayer != null) {
            vodPlayer!!.stop()
            callback!!.onPlaybackStateChanged(state)
        }
        // The player is released below, so a later play creates a new one.
        resetPlayer()

        // Give up Audio focus
        giveUpAudioFocus()
        unregisterNoisyReceiver()
        // Relax all resources
        releaseResources(true)
    }

    override fun setCallback(callback: Playback.PlaybackCallback) {
        this.callback = callback
    }

    override fun setPlaySpeed(rate: Float) {
        vodPlayer?.setPlaySpeed(rate)
    }

    override val playbackSpeed: Float
        get() = vodPlayer?.getPlaySpeed() ?: 1.0f

    /**
     * Keeps the player so it can resume, but drops the Wi‑Fi lock and noisy receiver and clears
     * playOnFocusGain; configurePlayerState saves and restores that flag around its own call here.
     */
    override fun pause() {
        if (vodPlayer != null) {
            vodPlayer!!.pause()
            callback!!.onPlaybackStateChanged(state)
        }
        releaseResources(false)
        playOnFocusGain = false
        unregisterNoisyReceiver()
    }

    override fun seekTo(position: Long) {
        Logger.debug(TAG, "seekTo called with ", position)
        if (vodPlayer != null) {
            // A seek starts listening for headphone unplugs even if playback was paused.
            registerNoisyReceiver()
            vodPlayer!!.seekTo(position)
            callback!!.onPlaybackStateChanged(state)
        }
    }

    override fun setState(state: Int) {
        callback?.onPlaybackStateChanged(state)
    }

    override fun setShuffleMode(shuffleMode: Int) {

    }

    /**
     * Example: replaying the item already loaded, with a player whose state is not NONE, just
     * calls play. A different media ID releases the Wi‑Fi lock, creates or reuses the player,
     * prepares the new source and leaves starting to onPrepared.
     */
    override fun playFromQueueItem(item: MediaSessionCompat.QueueItem) {
        tryToGetAudioFocus()
        registerNoisyReceiver()
        val mediaId = item.description.mediaId
        val mediaHasChanged = !TextUtils.equals(mediaId, currentMediaId)
        if (!mediaHasChanged && state != PlaybackStateCompat.STATE_NONE && vodPlayer != null) {
            play()
            return
        }
        currentMediaId = mediaId
        releaseResources(false)

        // The media ID is decoded to a music ID, and the provider must hold metadata for it; the
        // track URL comes from its custom source field.
        val media = mMusicProvider.getMusic(MediaIdCodec.extractMusicId(currentMediaId!!)!!)!!

        var source: String? = media.getString(MusicProviderSource.CUSTOM_METADATA_TRACK_SOURCE)
        // Only spaces are percent-encoded as %20 before the URL reaches prepare; other characters
        // pass through unchanged.
        source = source?.replace(" ", "%20")
        if (vodPlayer == null) {
            vodPlayer = AliVodPlayerHelper(context)
        } else {
            // An existing player is stopped and its progress timer halted, then prepared again
            // instead of being released.
            vodPlayer!!.stop()
            resetPlayer()
        }

        // Set before prepare so its callbacks cover the new source.
        setPlayerListener()
        vodPlayer!!.prepare(source)

        callback!!.onCurrentMediaIdChanged(currentMediaId as String)
        wifiLock.acquire()
        // If tryToGetAudioFocus was refused, this pauses at once, which also releases the Wi‑Fi
        // lock just acquired.
        configurePlayerState()
    }

    /**
     * Resumes an already prepared player; vodPlayer and callback must both be set.
     */
    fun play() {
        vodPlayer!!.start()
        callback!!.onPlaybackStateChanged(state)
    }

    private fun setPlayerListener() {
        if (vodPlayer == null)
            return
        vodPlayer?.setListener(object : AliVodPlayerHelper.PlaybackListener {
            // Halts the progress timer after reporting completion, so position updates stop for
            // the finished track.
            override fun onCompletion() {
                callback!!.onCompletion()
                callback!!.onPlaybackStateChanged(state)
                resetPlayer()
            }

            override fun onError(error: String) {
                println("阿里云播放器发生错误：$error")
                callback!!.onError(error)
            }

            override fun onPrepared() {
                // Copies the player's duration into the provider's metadata under the same music
                // ID, so later reads carry METADATA_KEY_DURATION; then it starts playback and the
                // progress timer.
                val metadata = mMusicProvider.getMusic(MediaIdCodec.extractMusicId(currentMediaId!!)!!)!!
                val duration = vodPlayer!!.duration
                val metadata2 = MediaMetadataCompat.Builder(metadata)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration).build()
                mMusicProvider.updateMusic(MediaIdCodec.extractMusicId(currentMediaId!!)!!, metadata2)
                play()
                startPlayer()
                callback?.onPlaybackStateChanged(state)
            }

            // Forwards the position on each tick of the timer started by startPlayer.
            override fun onProgress() {
                callback!!.onPlaybackPositionChanged(vodPlayer!!.currentPosition)
            }

            override fun onSeekComplete(p0: Long) {
                callback!!.onPlaybackPositionChanged(vodPlayer!!.currentPosition)
            }

            override fun onStopped() {
                callback!!.onPlaybackStateChanged(state)
            }
        })
    }

    /**
     * Without focus it pauses but keeps playOnFocusGain, because pause clears it; with focus or
     * ducking it resumes a player stopped by a transient loss. Example: LOSS_TRANSIENT while
     * playing sets the flag to true and pauses; a later GAIN finds it set, starts the player and
     * clears it.
     */
    private fun configurePlayerState() {
        Logger.debug(TAG, "configurePlayerState. mCurrentAudioFocusState=", audioFocus)
        if (audioFocus == FOCUS_NONE) {
            val resumeOnGain = playOnFocusGain
            pause()
            playOnFocusGain = resumeOnGain
        } else {
            registerNoisyReceiver()
            if (playOnFocusGain) {
                vodPlayer!!.start()
                playOnFocusGain = false
            }
        }
    }

    private fun startPlayer() {
        vodPlayer!!.startProgressTimer()
    }

    private fun resetPlayer() {
        if (vodPlayer != null)
            vodPlayer!!.stopProgressTimer()
    }

    private fun registerNoisyReceiver() {
        // The receiverRegistered flag makes repeated calls from playback, seeking and focus
        // handling harmless, and lets unregisterNoisyReceiver skip the unregisterReceiver call,
        // which throws for a receiver that is not registered.
        if (!receiverRegistered) {
            context.registerReceiver(noisyReceiver, noisyIntentFilter)
            receiverRegistered = true
        }
    }

    private fun tryToGetAudioFocus() {
        Logger.debug(TAG, "tryToGetAudioFocus")
        val result = audioManager.requestAudioFocus(
            audioFocusListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
        // A refused request leaves audioFocus at FOCUS_NONE, which configurePlayerState turns into
        // a pause.
        audioFocus = if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            FOCUS_FOCUSED
        } else {
            FOCUS_NONE
        }
    }

    private fun unregisterNoisyReceiver() {
        if (receiverRegistered) {
            context.unregisterReceiver(noisyReceiver)
            receiverRegistered = false
        }
    }

    /**
     * With releasePlayer false only the Wi‑Fi lock is dropped; with true the player is also
     * released and nulled, and playerReleased makes state report STOPPED.
     */
    private fun releaseResources(releasePlayer: Boolean) {
        Logger.debug(
            TAG,
            "releaseResources. releasePlayer=",
            releasePlayer
        )
        // Release the player state.
        if (releasePlayer && vodPlayer != null) {
            vodPlayer!!.release()
            vodPlayer = null
            playerReleased = true
            playOnFocusGain = false
            resetPlayer()
        }
        // we always release the wifi lock, even if we just pause
        if (wifiLock.isHeld) {
            wifiLock.release()
        }
    }

    private fun giveUpAudioFocus() {
        Logger.debug(
            TAG,
            "giveUpAudioFocus"
        )
        // audioFocus is cleared only when abandoning the focus succeeds.
        if (audioManager.abandonAudioFocus(audioFocusListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            this.audioFocus = FOCUS_NONE
        }
    }

    companion object {

        private val TAG = Logger.makeLogTag(AliAudioPlayback::class.java)

        // we don't have audio focus, and can't duck (play at a low volume)
        private val FOCUS_NONE = 0
        // we don't have focus, but can duck (play at a low volume)
        private val FOCUS_DUCK = 1
        // we have full audio focus
        private val FOCUS_FOCUSED = 2
    }
}
