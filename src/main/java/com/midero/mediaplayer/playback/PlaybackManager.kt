/*
 * Bridges media-session commands to a Playback engine and a queue manager, and reports the results
 * back to the hosting service. Session commands arrive through SessionCallback, which moves the
 * queue's current item and then calls handlePlayRequest, so playback starts from whatever item the
 * queue now holds. Events from the engine return through the PlaybackCallback overrides, which
 * mostly end in updatePlaybackState building a PlaybackStateCompat for ServiceCallback. The
 * companion's audioInfos list is shared by all instances; applyCoverUrl reads it and
 * handleStopRequest empties it.
 */
package com.midero.mediaplayer.playback

import android.content.res.Resources
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import com.midero.mediaplayer.model.AudioInfo
import com.midero.mediaplayer.model.MusicProvider
import com.midero.mediaplayer.model.MusicProviderSource
import player.Playback
import utils.Logger
import utils.MediaIdCodec

class PlaybackManager(
  private val serviceCallback: ServiceCallback,
  resources: Resources,
  private val musicProvider: MusicProvider?,
  private val queueManager: QueueManager?,
  playback: Playback
) : Playback.PlaybackCallback {

  /**
   * Single instance, so mediaSessionCallback returns the same object on every read.
   */
  private val sessionCallback = SessionCallback()

  /**
   * Exposed read-only; the setter is private and no shown code replaces the engine after
   * construction.
   */
  var playback: Playback? = playback
    private set

  /**
   * Implemented by the owning service; every outward effect of this class goes through these
   * methods.
   */
  interface ServiceCallback {
    fun onPlaybackPositionChanged(position: Long)
    fun onPlaybackCompleted()
    fun onNotificationUpdate()
    fun onServiceStopRequested()
    fun onPlaybackStateChanged(state: PlaybackStateCompat)
    fun onPlayRequested()
  }

  init {
    // Registers this manager so engine events (completion, errors, state and position changes)
    // reach the overrides below; without it, playback would never advance the queue or publish
    // state.
    playback.setCallback(this)
  }

  val mediaSessionCallback: MediaSessionCompat.Callback
    get() {
      return sessionCallback
    }

  /**
   * Starts from the five actions that are always offered and adds exactly one of ACTION_PAUSE or
   * ACTION_PLAY, so a playing engine advertises pause and an idle one advertises play.
   */
  private fun computePlaybackActions(): Long {
    var actions = PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
        PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
    if (playback!!.isPlaying) {
      actions = actions or PlaybackStateCompat.ACTION_PAUSE
    } else {
      actions = actions or PlaybackStateCompat.ACTION_PLAY
    }
    return actions
  }

  private fun appendActiveQueueItem(builder: PlaybackStateCompat.Builder) {
    val item = queueManager!!.getCurrentMusic() ?: return
    item.description.mediaId
  }

  override fun onPlaybackPositionChanged(position: Long) {
    serviceCallback.onPlaybackPositionChanged(position)
  }

  fun onStatusChanged() {
    updatePlaybackState(null)
  }

  override fun onPlaybackStateChanged(state: Int) {
    updatePlaybackState(null)
  }

  fun onMetadataChanged() {
    queueManager!!.updateMetadata()
  }

  override fun onCurrentMediaIdChanged(mediaId: String) {
    Logger.debug(TAG, "setCurrentMediaId", mediaId)
    queueManager!!.setQueueFromMediaId(mediaId)
    handlePlayRequest()
  }

  /**
   * Track ended: if the queue can advance by one, the next item plays and metadata is refreshed;
   * at the last item the service is told playback is complete instead.
   */
  override fun onCompletion() {
    if (queueManager!!.skipQueuePosition(1)) {
      handlePlayRequest()
      queueManager.updateMetadata()
    } else {
      serviceCallback.onPlaybackCompleted()
    }
  }

  override fun onError(error: String) {
    updatePlaybackState(error)
  }

  fun handlePauseRequest() {
    Logger.debug(TAG, "handlePauseRequest: mState=" + playback!!.state)
    if (playback!!.isPlaying) {
      playback!!.pause()
    }
  }

  /**
   * Does nothing when the queue has no current item, so callers must set or initialise the queue
   * first.
   */
  fun handlePlayRequest() {
    Logger.debug(TAG, "handlePlayRequest: mState=" + playback!!.state)
    val currentMusic = queueManager!!.getCurrentMusic()
    if (currentMusic != null) {
      serviceCallback.onPlayRequested()
      playback!!.playFromQueueItem(currentMusic)
    }
  }

  /**
   * Rebuilds the provider's metadata list from the shared audioInfos, giving every track the same
   * album-art URI; returns early when that list is null or empty, e.g. after handleStopRequest
   * cleared it.
   */
  fun applyCoverUrl(coverUrl: String) {
    val infos = audioInfos
    if (infos == null || infos.size == 0) {
      return
    }
    val mediaMetadataCompats = ArrayList<MediaMetadataCompat>()
    for (info in infos) {
      mediaMetadataCompats.add(MediaMetadataCompat.Builder()
          .putString(EXTRA_AUDIO_INFO, info.toString())
          .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, info.audioId)
          .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, info.productTitle)
          .putString(MusicProviderSource.CUSTOM_METADATA_TRACK_SOURCE, info.audioUrl)
          .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, coverUrl)
          .putString(MediaMetadataCompat.METADATA_KEY_TITLE, info.title)
          .build())
    }
    musicProvider?.updateMusicList(mediaMetadataCompats)
  }

  /**
   * Speed changes are ignored while the queue has no current item.
   */
  fun setPlaybackSpeed(speed: Float) {
    if (queueManager!!.getCurrentMusic() != null) {
      playback!!.setPlaySpeed(speed)
    }
  }

  /**
   * Order matters: the engine stops first, the service is told to stop, and only then is the final
   * state published, as STATE_ERROR when withError is non-null.
   */
  fun handleStopRequest(withError: String?) {
    if (withError != null) {
      Logger.debug(TAG, "handleStopRequest: mState=" + playback!!.state + " error=", withError)
    }
    playback?.stop(true)
    serviceCallback.onServiceStopRequested()
    updatePlaybackState(withError)
    audioInfos?.clear()
  }

  fun updatePlaybackState(error: String?) {
    Logger.debug(TAG, "updatePlaybackState, playback state=" + playback!!.state)
    // Position stays PLAYBACK_POSITION_UNKNOWN and buffering stays 0 unless the engine reports it
    // is connected.
    var position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN
    var buffering = 0L
    if (playback != null && playback!!.isConnected) {
      position = playback!!.currentPosition
      buffering = playback!!.bufferingPosition
    }

    val stateBuilder = PlaybackStateCompat.Builder().setActions(computePlaybackActions())
    appendActiveQueueItem(stateBuilder)

    var state = playback!!.state
    // An error message overrides whatever state the engine reports.
    if (error != null) {
      stateBuilder.setErrorMessage(error)
      state = PlaybackStateCompat.STATE_ERROR
    }
    // The elapsedRealtime timestamp lets session clients extrapolate the current position from
    // position and speed between updates.
    stateBuilder.setState(state, position, playback!!.playbackSpeed, SystemClock.elapsedRealtime())
    stateBuilder.setBufferedPosition(buffering)

    val currentPlayingQueueId = queueManager!!.getCurrentMusic()
    if (currentPlayingQueueId != null) {
      stateBuilder.setActiveQueueItemId(currentPlayingQueueId.queueId)
    }
    val finalPlaybackState = stateBuilder.build()
    serviceCallback.onPlaybackStateChanged(finalPlaybackState)

    // Only paused and playing states refresh the notification; error, stopped and connecting
    // states do not.
    if (state == PlaybackStateCompat.STATE_PAUSED || state == PlaybackStateCompat.STATE_PLAYING) {
      serviceCallback.onNotificationUpdate()
    }
  }

  inner class SessionCallback : MediaSessionCompat.Callback() {

    /**
     * Recognises five custom action strings; any other action is ignored.
     */
    override fun onCustomAction(action: String, extras: Bundle?) {
      if (action == ACTION_THUMBS_UP) {
        Logger.info(TAG, "onCustomAction: favorite for current track")
        val currentMusic = queueManager!!.getCurrentMusic()
        if (currentMusic != null) {
          var mediaId: String? = currentMusic.description.mediaId
          if (mediaId != null) {
            mediaId = MediaIdCodec.extractMusicId(mediaId)
            // Toggles the favourite flag by writing the inverse of its current value.
            musicProvider!!.setFavorite(mediaId!!,
                !musicProvider.isFavorite(mediaId))
          }
        }
        // Publishes state even when there was no current track to mark.
        updatePlaybackState(null)
      } else if (action == ACTION_PLAY_SPEED) {
        // Without the speed extra the request is dropped and the current speed is left unchanged.
        if (extras == null || !extras.containsKey(EXTRA_PLAY_SPEED)) {
          return
        }
        val speed = extras.getFloat(EXTRA_PLAY_SPEED, 1.0f)
        setPlaybackSpeed(speed)
      } else if (action == ACTION_MEDIA_SOURCE) {
        if (extras == null) return
        val coverUrl = extras.getString(EXTRA_COVER, "")
        applyCoverUrl(coverUrl)
      } else if (action == ACTION_RESET_QUEUE) {
        queueManager?.resetQueue()
      } else if (action == ACTION_SKIP_TO_FIRST) {
        queueManager!!.skipToFirst()
      }
    }

    override fun onPause() {
      Logger.debug(TAG, "pause. current state=" + playback!!.state)
      handlePauseRequest()
    }

    override fun onPlay() {
      Logger.debug(TAG, "play")
      // Fills the queue first when it is empty so handlePlayRequest has an item to play.
      if (queueManager!!.getCurrentMusic() == null) {
        queueManager.initQueue()
      }
      handlePlayRequest()
    }

    override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
      if (extras != null && mediaId != null) {
        Logger.debug(TAG, "playFromMediaId mediaId:", mediaId, "  extras=", extras)
      }
      // A null mediaId is passed on as an empty string.
      queueManager!!.setQueueFromMediaId(mediaId ?: "")
      handlePlayRequest()
    }

    override fun onPlayFromSearch(query: String?, extras: Bundle?) {
      if (query != null && extras != null) {
        Logger.debug(TAG, "playFromSearch  query=", query, " extras=", extras)
      }
      // Reports connecting before the asynchronous catalog load so clients see activity while it
      // runs.
      playback!!.setState(PlaybackStateCompat.STATE_CONNECTING)
      musicProvider!!.retrieveMediaAsync(object : MusicProvider.MusicLoadListener {
        override fun onMusicCatalogReady(success: Boolean) {
          // A failed load publishes an error but still attempts the search; if the search also
          // fails, a second error state replaces the first.
          if (!success) {
            updatePlaybackState("Could not load catalog")
          }
          if (queueManager!!.setQueueFromSearch(query ?: "", extras ?: Bundle())) {
            handlePlayRequest()
            queueManager.updateMetadata()
          } else {
            updatePlaybackState("Could not find music")
          }
        }
      })
    }

    override fun onPrepare() {
      super.onPrepare()
      queueManager!!.initQueue()
    }

    override fun onPrepareFromMediaId(mediaId: String?, extras: Bundle?) {
      super.onPrepareFromMediaId(mediaId, extras)
      // Skipped when mediaId is null or empty.
      if (queueManager != null && !TextUtils.isEmpty(mediaId)) {
        queueManager.prepareFromMediaId(mediaId ?: "")
      }
    }

    override fun onSeekTo(position: Long) {
      Logger.debug(TAG, "onSeekTo:", position)
      playback!!.seekTo(position)
    }

    override fun onSkipToNext() {
      Logger.debug(TAG, "skipToNext")
      // Metadata is refreshed whether or not the skip succeeded.
      if (queueManager!!.skipQueuePosition(1)) {
        handlePlayRequest()
      }
      queueManager.updateMetadata()
    }

    override fun onSkipToPrevious() {
      // Unlike skipping forward, a failed skip back stops playback with an error.
      if (queueManager!!.skipQueuePosition(-1)) {
        handlePlayRequest()
      } else {
        handleStopRequest("Cannot skip")
      }
      queueManager.updateMetadata()
    }

    override fun onSkipToQueueItem(id: Long) {
      Logger.debug(TAG, "OnSkipToQueueItem:" + id)
      // Only moves the queue position and refreshes metadata; it does not start playback.
      queueManager!!.setCurrentQueueItem(id)
      queueManager.updateMetadata()
    }

    override fun onStop() {
      Logger.debug(TAG, "stop. current state=" + playback!!.state)
      handleStopRequest(null)
    }
  }

  companion object {
    private val TAG = Logger.makeLogTag(PlaybackManager::class.java)

    private val ACTION_THUMBS_UP = "com.midero.mediaplayer.THUMBS_UP"
    val ACTION_PLAY_SPEED = "com.midero.mediaplayer.PLAY_SPEED"
    val ACTION_MEDIA_SOURCE = "com.midero.mediaplayer.MEDIA_SOURCE"
    val ACTION_RESET_QUEUE = "com.midero.mediaplayer.RESET_QUEUE"
    val ACTION_SKIP_TO_FIRST = "com.midero.mediaplayer.SKIP_TO_FIRST"
    val EXTRA_PLAY_SPEED = "PLAY_SPEED"
    val EXTRA_COVER = "COVER"
    val EXTRA_AUDIO_INFO = "AUDIO_INFO"

    /**
     * Held in the companion, so one list is shared by all PlaybackManager instances.
     */
    private var audioInfos: ArrayList<AudioInfo>? = ArrayList()
  }
}
