/*
 * The read-only properties report the engine's position, buffered position and speed.
 * PlaybackCallback is how the engine reports state changes, media id changes, position, completion
 * and errors to the object passed to setCallback.
 */
package player

import android.support.v4.media.session.MediaSessionCompat

/**
 * A player engine driven by PlaybackManager. state holds a PlaybackStateCompat STATE_* value.
 */
interface Playback {
    val state: Int
    val isConnected: Boolean
    val isPlaying: Boolean
    val currentPosition: Long
    val bufferingPosition: Long
    val playbackSpeed: Float

    fun setPlaySpeed(rate: Float)

    fun playFromQueueItem(item: MediaSessionCompat.QueueItem)

    fun pause()

    fun stop(notifyListeners: Boolean)

    fun seekTo(position: Long)

    fun setState(state: Int)

    fun setShuffleMode(shuffleMode: Int)

    fun setCallback(callback: PlaybackCallback)

    interface PlaybackCallback {
        fun onPlaybackStateChanged(state: Int)

        fun onCurrentMediaIdChanged(mediaId: String)

        fun onPlaybackPositionChanged(position: Long)

        fun onCompletion()

        fun onError(error: String)
    }
}
