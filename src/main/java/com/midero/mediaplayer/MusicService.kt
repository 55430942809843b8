/*
 * Exposes one MediaSessionCompat backed by an AliVodPlayerHelper so that media controllers can
 * drive playback. Controller commands arrive in sessionCallback, which calls small private
 * wrappers around the helper and then rebuilds the published PlaybackStateCompat through
 * updatePlaybackState. Player events come back through the PlaybackListener set in onCreate and
 * take the same path. Completion and skip requests are not acted on here; they are published as
 * session extras for the controller to handle. Metadata is stored from a custom action or prepare
 * extras and reaches the session only in onPrepare.
 */
package com.midero.mediaplayer

import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.PlaybackStateCompat.STATE_BUFFERING
import android.support.v4.media.session.PlaybackStateCompat.STATE_NONE
import android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED
import android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING
import android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED
import android.util.Log
import androidx.media.MediaBrowserServiceCompat
import com.aliyun.vodplayer.media.IAliyunVodPlayer
import java.io.IOException

class MusicService : MediaBrowserServiceCompat() {

    private var playerHelper: AliVodPlayerHelper? = null
    private var mediaSession: MediaSessionCompat? = null
    /**
     * Last state pushed to the session; onPlay, onPause and ACTION_SHOW_NOTIFICATION check this
     * cached value rather than asking the player.
     */
    private var playbackState: PlaybackStateCompat? = null
    private var notificationManager: MediaNotificationManager? = null
    /**
     * Set by ACTION_NOW_METADATA or onPrepareFromUri, and published only by pushMetadata during
     * onPrepare.
     */
    private var metadata: MediaMetadataCompat? = null

    private val lock = Any()
    private val logTag = "MusicService"
    /**
     * Returned to every client by onGetRoot; no client package or uid is checked.
     */
    private val rootId = "__ROOT__"


    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot {
        return BrowserRoot(rootId, null)
    }

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        result.detach()
    }

    override fun onCreate() {
        super.onCreate()

        playerHelper = AliVodPlayerHelper(this)
        // Player events are routed back into the session callback, so a finished prepare ends up
        // in onPrepare, which pushes metadata and starts playback.
        playerHelper!!.setListener(object : AliVodPlayerHelper.PlaybackListener {
            override fun onProgress() {
                // Progress ticks are dropped while the mapped state is paused, so a paused session
                // is not republished on every tick.
                if (STATE_PAUSED == mapPlayerState()){
                    return
                }
                updatePlaybackState()
            }

            override fun onPrepared() {
                sessionCallback.onPrepare()
            }

            override fun onCompletion() {
                sendCompletionExtra()
            }

            override fun onSeekComplete(seekCompletePosition: Long) {
                updatePlaybackState()
            }

            override fun onStopped() {
                sessionCallback.onStop()
            }

        })

        // Must run after playerHelper is assigned, because createPlayState dereferences it with
        // !!.
        playbackState = createPlayState()

        mediaSession = MediaSessionCompat(this, "MusicService")
        mediaSession?.setCallback(sessionCallback)
        mediaSession?.setFlags( MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        mediaSession?.setPlaybackState(playbackState)
        mediaSession?.isActive = true

        // Publishing the token is what lets MediaBrowser clients connect to this session.
        sessionToken = mediaSession?.sessionToken

        try {
            // A RemoteException here becomes an IllegalStateException, so the service fails in
            // onCreate instead of running without notifications.
            notificationManager = MediaNotificationManager(this)
        } catch (e: RemoteException) {
            throw IllegalStateException("Could not create a MediaNotificationManager", e)
        }


    }


    override fun onDestroy() {
        super.onDestroy()
        // The progress timer is stopped before the player is stopped and released, because
        // onProgress rebuilds state from the player.
        playerHelper?.stopProgressTimer()
        playerHelper?.stop()
        playerHelper?.release()
        mediaSession?.release()
        notificationManager?.hideNotification()
    }

    private val sessionCallback = object : MediaSessionCompat.Callback() {

        override fun onCustomAction(action: String?, extras: Bundle?) {
            super.onCustomAction(action, extras)
            when(action){
                ACTION_SHOW_NOTIFICATION -> {
                    // Nothing is shown unless the last published state is playing or paused.
                    if (playbackState!!.state == STATE_PLAYING || playbackState!!.state == STATE_PAUSED)
                        notificationManager!!.showNotification()
                }
                ACTION_NOW_METADATA -> {
                    // A missing bundle or key is ignored and the stored metadata stays unchanged.
                    if (extras == null || !extras.containsKey(MEDIA_INFO))
                        return
                    metadata = extras.getParcelable(MEDIA_INFO)
                }
                ACTION_PLAY_SPEED -> {
                    if (extras == null || !extras.containsKey(PLAY_SPEED))
                        return
                    val playSpeed = extras.getFloat(PLAY_SPEED, 1f)
                    applyPlaySpeed(playSpeed)
                }
            }
        }


        override fun onPlay() {
            Log.e(logTag, "onPlay")
            // Resumes only from paused; from stopped or none this does nothing, so a new track has
            // to come through onPlayFromUri or onPrepareFromUri.
            if (playbackState == null || playbackState!!.state != STATE_PAUSED) {
                return
            }
            startPlayerHelper()
            updatePlaybackState()

        }

        override fun onSeekTo(pos: Long) {
            super.onSeekTo(pos)

            seekPlayer(pos)
            updatePlaybackState()
        }

        override fun onPause() {
            Log.e(logTag, "onPause")
            // Pauses only when the last published state is playing; any other state is a no-op.
            if (playbackState == null || playbackState!!.state != STATE_PLAYING) {
                return
            }

            pausePlayerHelper()
            updatePlaybackState()
        }

        override fun onSkipToNext() {
            super.onSkipToNext()
            // The controller is expected to pick the next item; only the SKIP_TO_NEXT key matters,
            // and the value 0 carries no meaning.
            sendSkipToNextExtra()
        }

        override fun onSkipToPrevious() {
            super.onSkipToPrevious()
            sendSkipToPreviousExtra()
        }

        // Also reached from the listener's onStopped, so stopPlayer can run a second time after
        // the player has already stopped.
        override fun onStop() {
            super.onStop()
            stopPlayer()
            updatePlaybackState()

        }

        // Normally triggered by the listener's onPrepared after setSourceUri; metadata is pushed
        // before playback starts.
        override fun onPrepare() {
            super.onPrepare()
            pushMetadata()
            startPlayerHelper()
            updatePlaybackState()
        }

        // Prepares and then calls start immediately; an IOException is only printed, and the
        // playback state is then left as it was.
        override fun onPlayFromUri(uri: Uri, extras: Bundle) {
            try {
                onPrepareFromUri(uri, extras)
                startPlayerHelper()
                updatePlaybackState()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        override fun onPrepareFromUri(uri: Uri?, extras: Bundle?) {
            super.onPrepareFromUri(uri, extras)
            // Without MEDIA_INFO in the extras, the stored metadata is kept and the source is
            // still prepared.
            if (extras != null && extras.containsKey(MEDIA_INFO)) {
                val mediaInfo = extras.getParcelable<MediaMetadataCompat>(MEDIA_INFO)

                var nowVideoId : String? = null

                if (playerHelper != null && playerHelper!!.getPlayer() != null &&
                        playerHelper!!.getPlayer()!!.mediaInfo != null){
                    nowVideoId = playerHelper!!.getPlayer()!!.mediaInfo.videoId
                }

                // The same video is already playing, so there is nothing to prepare
                if (playerHelper != null && playerHelper!!.isPlaying() && uri.toString() == nowVideoId){
                    return
                }

                metadata = mediaInfo
            }

            setSourceUri(uri)

        }

        override fun onPlayFromSearch(query: String?, extras: Bundle?) {

        }
    }


    /**
     * srcState uses Integer.MAX_VALUE as a sentinel meaning "take the state from the player".
     */
    private fun createPlayState(
            srcState: Int = Integer.MAX_VALUE
    ) : PlaybackStateCompat{

        // For example, createPlayState() yields mapPlayerState(), while
        // createPlayState(STATE_STOPPED) yields STATE_STOPPED. The lambda is evaluated when
        // setState is called.
        var targetState:() -> Int = {

            if(Integer.MAX_VALUE == srcState) mapPlayerState() else srcState
        }

        return with(PlaybackStateCompat.Builder()){
            setState(mapPlayerState(), playerHelper?.currentPosition!!, playerHelper!!.getPlaySpeed())
            setState(
                    targetState(),
                    playerHelper?.currentPosition!!,
                    playerHelper!!.getPlaySpeed())
            // Position, speed and buffered position are all read from the helper when the state is
            // built.
            setBufferedPosition(playerHelper!!.bufferingPosition)
            setActions(getActions())
            build()
        }
    }

    private fun getActions() : Long{
        // The two action sets differ only in offering ACTION_PAUSE while playing and ACTION_PLAY
        // otherwise.
        return if (playerHelper!!.isPlaying()){
            (PlaybackStateCompat.ACTION_PLAY_PAUSE or
                    PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                    PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                    PlaybackStateCompat.ACTION_PAUSE)
        } else {
            (PlaybackStateCompat.ACTION_PLAY_PAUSE or
                    PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                    PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                    PlaybackStateCompat.ACTION_PLAY)
        }
    }

    /**
     * Returns STATE_NONE when there is no helper or the player state is not listed. Idle counts as
     * buffering, and Prepared counts as playing or paused depending on isPlaying.
     */
    private fun mapPlayerState(): Int {
        var playerState = STATE_NONE

        val player = playerHelper ?: return playerState

        when (player.playerState) {
            IAliyunVodPlayer.PlayerState.Idle -> playerState = STATE_BUFFERING
            IAliyunVodPlayer.PlayerState.Prepared -> if (player.isPlaying()) {
                playerState = STATE_PLAYING
            } else {
                playerState = STATE_PAUSED
            }
            IAliyunVodPlayer.PlayerState.Started -> playerState = STATE_PLAYING
            IAliyunVodPlayer.PlayerState.Paused -> playerState = STATE_PAUSED
            IAliyunVodPlayer.PlayerState.Stopped -> playerState = STATE_STOPPED
            else -> playerState = STATE_NONE
        }
        return playerState
    }

    /**
     * Signals completion as a session extra keyed COMPLETION; the value 0 is only a placeholder,
     * and the key is the signal.
     */
    private fun sendCompletionExtra() {
        val extra = Bundle()
        extra.putInt(COMPLETION, 0)
        mediaSession!!.setExtras(extra)
    }

    /**
     * Stopping the timer here pairs with startPlayerHelper restarting it, so progress updates run
     * only while playing.
     */
    private fun pausePlayerHelper() {
        playerHelper?.pause()
        playerHelper?.stopProgressTimer()
    }

    private fun startPlayerHelper() {
        playerHelper?.start()
        playerHelper?.startProgressTimer()
    }

    private fun setSourceUri(uri:Uri?){
        // The helper receives the URI as its string form.
        playerHelper?.prepare(uri.toString())
    }

    private fun seekPlayer(position :Long) {
        playerHelper?.seekTo(position)
    }

    private fun applyPlaySpeed(playSpeed:Float) {
        playerHelper?.setPlaySpeed(playSpeed)
    }

    private fun sendSkipToNextExtra() {
        val extra = Bundle()
        extra.putInt(SKIP_TO_NEXT, 0)
        mediaSession!!.setExtras(extra)
    }

    private fun sendSkipToPreviousExtra() {
        val extra = Bundle()
        extra.putInt(SKIP_TO_PREVIOUS, 0)
        mediaSession!!.setExtras(extra)
    }

    private fun stopPlayer() {
        playerHelper?.stopProgressTimer()
        playerHelper?.stop()
    }

    private fun pushMetadata() {
        mediaSession?.setMetadata(metadata)
    }

    /**
     * The lock makes each rebuild and its publication one step, so callers from the session and
     * from player callbacks cannot interleave them.
     */
    private fun updatePlaybackState(srcState: Int = Integer.MAX_VALUE
    ) {
        synchronized(lock) {
            playbackState = createPlayState(srcState)
            mediaSession?.setPlaybackState(playbackState)
        }
    }

    companion object {
        /**
         * The ACTION_ strings name custom actions for onCustomAction; the remaining constants are
         * bundle keys shared with controllers.
         */
        const val ACTION_SHOW_NOTIFICATION = "com.midero.mediaplayer.ACTION_SHOW_NOTIFICATION"
        const val ACTION_NOW_METADATA = "com.midero.mediaplayer.NOW_METADATA"
        const val ACTION_PLAY_SPEED = "com.midero.mediaplayer.PLAY_SPEED"
        const val MEDIA_INFO = "MEDIA_INFO"
        const val PLAY_SPEED = "PLAY_SPEED"
        const val COMPLETION = "COMPLETION"
        const val SKIP_TO_NEXT = "SKIP_TO_NEXT"
        const val SKIP_TO_PREVIOUS = "SKIP_TO_PREVIOUS"
    }
}
