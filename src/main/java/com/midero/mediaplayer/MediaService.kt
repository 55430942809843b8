/*
 * Runs a media browser service that owns one MediaSessionCompat and links a MusicProvider catalog,
 * a QueueManager and an AliAudioPlayback through a PlaybackManager. Clients connect through the
 * session token, and their transport commands reach the PlaybackManager's session callback. The
 * PlaybackManager then calls back through the ServiceCallback methods here, which update the
 * session's state, extras and activity, the notification, and the started or stopped status of the
 * service. A weakly held handler stops the service 50 s after it was last started or asked to
 * stop, unless the player is playing or paused at that moment.
 */
package com.midero.mediaplayer

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.RemoteException
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver
import com.midero.homeschool.R
import com.midero.homeschool.mediaplayer.activity.PlayMainActivity
import com.midero.mediaplayer.model.MusicProvider
import com.midero.mediaplayer.playback.AliAudioPlayback
import com.midero.mediaplayer.playback.PlaybackManager
import com.midero.mediaplayer.playback.QueueManager
import java.lang.ref.WeakReference
import utils.Logger
import utils.MediaIdCodec

class MediaService : MediaBrowserServiceCompat(), PlaybackManager.ServiceCallback {

    private var playbackManager: PlaybackManager? = null

    private var mediaSession: MediaSessionCompat? = null
    private var notificationManager: MediaNotificationManager? = null

    /**
     * Created with the service, so its messages run on the thread that built the service; it holds
     * at most one pending stop message because every scheduling call clears the queue first.
     */
    private val delayedStopHandler = DelayedStopHandler(this)

    /**
     * Each of these extras calls builds a fresh Bundle, so it replaces whatever extras the session
     * held before, such as a queue index set by onCurrentIndexChanged.
     */
    override fun onPlaybackPositionChanged(position: Long) {
        val extras = Bundle()
        extras.putLong(SEEK_POSITION_KEY, position)
        mediaSession?.setExtras(extras)
    }

    /**
     * Clients can take the presence of LAST_COMPLETION_KEY as the signal; its value is always 0.
     */
    override fun onPlaybackCompleted() {
        val extras = Bundle()
        extras.putInt(LAST_COMPLETION_KEY, 0)
        mediaSession?.setExtras(extras)
    }

    override fun onNotificationUpdate() {
        notificationManager?.showNotification()
    }

    /**
     * Callback method called from PlaybackManager whenever the music stops playing.
     */
    override fun onServiceStopRequested() {
        mediaSession?.isActive = false
        // Clearing first restarts the countdown, so a stop requested at time T fires at T + 50 000
        // ms no matter what was pending.
        delayedStopHandler.removeCallbacksAndMessages(null)
        delayedStopHandler.sendEmptyMessageDelayed(0, STOP_DELAY_MS.toLong())
        // The true argument also removes the notification that was shown while in the foreground.
        stopForeground(true)
    }

    /**
     * Callback method called from PlaybackManager whenever the playback state must be reported back
     * to the media session.
     */
    override fun onPlaybackStateChanged(newState: PlaybackStateCompat) {
        // Any exception from the session is caught here, so a failed state report never propagates
        // back into PlaybackManager.
        try {
            mediaSession?.setPlaybackState(newState)
        } catch (e: Exception) {
        }

    }

    /**
     * Callback method called from PlaybackManager whenever the playback starts.
     */
    override fun onPlayRequested() {
        mediaSession?.isActive = true
        // Cancelling the pending stop keeps the handler from ending the service while playback is
        // starting.
        delayedStopHandler.removeCallbacksAndMessages(null)
        // Putting the service in the started state keeps it alive after all browser clients
        // unbind, until stopSelf runs.
        startService(Intent(applicationContext, MediaService::class.java))
    }


    /**
     * Completes a result that onLoadChildren detached; it sends the children whether or not
     * loading succeeded.
     */
    private class ChildrenLoadCallback(private val result: Result<List<MediaBrowserCompat.MediaItem>>,
                                       private val service: MediaService, private val parentId: String) : MusicProvider.MusicLoadListener {
        override fun onMusicCatalogReady(success: Boolean) {
            result.sendResult(service.musicProvider?.getChildren(parentId, service.resources))
        }

    }

    /**
     * The weak reference keeps a queued stop message from holding a destroyed service in memory;
     * if the service is gone, the message does nothing.
     */
    private class DelayedStopHandler(service: MediaService) : Handler() {
        private val serviceRef: WeakReference<MediaService> = WeakReference(service)

        override fun handleMessage(msg: Message) {
            val service = serviceRef.get()
            if (service != null && service.playbackManager!!.playback != null) {
                val state = service.playbackManager?.playback?.state
                if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED) {
                    Logger.debug(TAG, "Ignoring delayed stop since the media player is in use.")
                    return
                }
                Logger.debug(TAG, "Stopping service with delay handler.")
                service.stopSelf()
            }
        }
    }

    /**
     * Every caller gets the same root, whatever its package or uid.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): MediaBrowserServiceCompat.BrowserRoot? {
        return BrowserRoot(MediaIdCodec.getRoot(), null)
    }

    /**
     * Handles three cases: the empty root gets an empty list, a loaded catalog answers at once,
     * and otherwise the result is detached and answered later by ChildrenLoadCallback.
     */
    override fun onLoadChildren(parentId: String, result: Result<List<MediaBrowserCompat.MediaItem>>) {
        Logger.debug(TAG, "OnLoadChildren: parentMediaId=", parentId)
        if (MediaIdCodec.getEmptyRoot() == parentId) {
            result.sendResult(ArrayList<MediaBrowserCompat.MediaItem>())
        } else if (musicProvider!!.isInitialized()) {
            result.sendResult(musicProvider?.getChildren(parentId, resources))
        } else {
            // detach must come before returning so that sendResult may be called later from the
            // load listener.
            result.detach()
            musicProvider?.retrieveMediaAsync(ChildrenLoadCallback(result, this, parentId))
        }
    }


    private var musicProvider: MusicProvider? = null
    override fun onCreate() {
        super.onCreate()
        musicProvider = MusicProvider()
        // Starts loading the catalog with no listener, so a later browse request may find it
        // already initialized.
        musicProvider?.retrieveMediaAsync(null)
        // Forwards QueueManager events to the session and the PlaybackManager.
        val listener = object : QueueManager.QueueListener {
            override fun onMetadataMissing() {
                playbackManager?.updatePlaybackState(getString(R.string.error_no_metadata))

            }

            override fun onCurrentIndexChanged(index: Int) {

                // A change of track index starts playback first, then publishes the new index
                // under QUEUE_INDEX_KEY.
                playbackManager?.handlePlayRequest()
                val extras = Bundle()
                extras.putInt(getQueueIndexKey(), index)

                mediaSession?.setExtras(extras)

            }

            override fun onQueueChanged(title: String, newQueue: List<MediaSessionCompat.QueueItem>) {


                mediaSession?.setQueue(newQueue)

                mediaSession?.setQueueTitle(title)
            }

            override fun onMetadataChanged(metadata: MediaMetadataCompat) {
                val coverUrl = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)
                // Attach the cached cover bitmap to the metadata and publish it.
                mediaSession?.setMetadata(MediaMetadataCompat.Builder(metadata)
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ART,
                                AlbumArtCache.instance.getBitmap(coverUrl ?: "")
                        ).build())
            }


        }
        // Construction order matters: the queue and playback need the provider, the
        // PlaybackManager needs both, and the session's callback can only be set once the
        // PlaybackManager exists.
        val queueManager = QueueManager(musicProvider!!, resources, listener)
        val playback = AliAudioPlayback(this, musicProvider!!)
        playbackManager = PlaybackManager(this, resources, musicProvider,
                queueManager, playback)
        mediaSession = MediaSessionCompat(this, "MediaService")
        // The browser service hands this token to connecting clients, so it has to be set during
        // onCreate.
        setSessionToken(mediaSession!!.sessionToken)
        try {
            notificationManager = MediaNotificationManager(this)
        } catch (e: RemoteException) {
            // A RemoteException becomes an unchecked error, so onCreate fails rather than
            // continuing without a notification manager.
            throw IllegalStateException("Could not create a MediaNotificationManager", e)
        }
        mediaSession?.setCallback(playbackManager?.mediaSessionCallback)
        // Lets the session receive hardware media buttons and transport controls.
        mediaSession?.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        val context = applicationContext
        val activityClass = try {
            PlayMainActivity::class.java
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            null
        }
        val intent = Intent(context, activityClass)
        // Builds the activity that the session's clients can launch; FLAG_UPDATE_CURRENT lets a
        // pending intent with request code 99 take this intent's extras.
        val pi = PendingIntent.getActivity(context, 99, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        mediaSession?.setSessionActivity(pi)
        // Publishes an initial playback state before any track has been requested.
        playbackManager?.updatePlaybackState(null)

    }

    override fun onDestroy() {
        Logger.debug(TAG, "onDestroy")
        // Playback stops before the notification is hidden and the handler is cleared; the session
        // is released last, after nothing else reports to it.
        playbackManager?.handleStopRequest(null)
        notificationManager?.hideNotification()
        delayedStopHandler.removeCallbacksAndMessages(null)
        mediaSession?.release()
    }

    /**
     * (non-Javadoc)
     * @see android.app.Service.onStartCommand
     */
    override fun onStartCommand(startIntent: Intent?, flags: Int, startId: Int): Int {

        // Media button intents that are delivered as start commands get dispatched to the
        // session's callback.
        if (startIntent != null) {
            //从Intent中获取一个MediaSession响应的button事件，如果是取到为null
            MediaButtonReceiver.handleIntent(mediaSession, startIntent)
        }
        delayedStopHandler.removeCallbacksAndMessages(null)
        // Every start restarts the 50 s idle countdown, and START_STICKY asks the system to
        // recreate the service if it is killed.
        delayedStopHandler.sendEmptyMessageDelayed(0, STOP_DELAY_MS.toLong())
        return Service.START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent) {

        super.onTaskRemoved(rootIntent)
        // When the task is removed, the service stops at once instead of waiting for the delayed
        // stop.
        stopSelf()

    }

    companion object {
        private val TAG = Logger.makeLogTag(MediaService::class.java)
        /**
         * Idle delay in milliseconds, 50 000 ms or 50 s, converted to Long where it is scheduled.
         */
        private val STOP_DELAY_MS: Int = 50000
        private val ACTION_CMD = "com.midero.mediaplayer.ACTION_CMD"
        private val CMD_NAME_KEY = "CMD_NAME"
        private val CMD_PAUSE_KEY = "CMD_PAUSE"
        private val CAST_NAME_KEY = "com.midero.mediaplayer.CAST_NAME"
        private val QUEUE_INDEX_KEY = "QUEUE_CURRENT_INDEX"
        private val SEEK_POSITION_KEY = "SEEK_POSITION"
        private val LAST_COMPLETION_KEY = "LAST_COMPLETION"

        fun getActionCmd(): String {
            return ACTION_CMD
        }

        fun getCmdNameKey(): String {
            return CMD_NAME_KEY
        }

        fun getCmdPauseKey(): String {
            return CMD_PAUSE_KEY
        }

        fun getCastNameKey(): String {
            return CAST_NAME_KEY
        }

        fun getQueueIndexKey(): String {
            return QUEUE_INDEX_KEY
        }
    }

}
