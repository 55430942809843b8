/*
 * Posts one notification for the service's media session: title and subtitle come from the current
 * metadata, and the icon and ongoing flag come from whether playback is playing. Construction
 * needs the service to already have a session token. On Android 8 and later it also creates the
 * low-importance channel, so build it after the token is set.
 */
package com.midero.mediaplayer

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.RemoteException
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.media.MediaBrowserServiceCompat

/**
 * Shows the now-playing notification of a media service, built from its session's metadata and
 * state.
 */
class MediaNotificationManager @Throws(RemoteException::class) constructor(
        private val service: MediaBrowserServiceCompat) {

    private val notificationManager =
            service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        // Without a token there is no session to read, so construction fails with RemoteException.
        if (service.sessionToken == null) {
            throw RemoteException("no session token")
        }
        // Channels exist from Android 8 on; creating one again with the same id keeps the existing
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(
                    CHANNEL_ID, "Media playback", NotificationManager.IMPORTANCE_LOW))
        }
    }

    fun showNotification() {
        val token = service.sessionToken ?: return
        // A new controller on each call reads the session's latest metadata and playback state.
        val controller = MediaControllerCompat(service, token)
        val description = controller.metadata?.description
        // Any state other than STATE_PLAYING, or no state at all, counts as not playing, so the
        // notification can be swiped away.
        val playing = controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING
        val notification = NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(if (playing) android.R.drawable.ic_media_play else android.R.drawable.ic_media_pause)
                .setContentTitle(description?.title)
                .setContentText(description?.subtitle)
                .setOnlyAlertOnce(true)
                .setOngoing(playing)
                .build()
        // The fixed id makes each call replace the previous notification instead of adding one.
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    fun hideNotification() {
        // Removes the notification with that id, whether or not it is shown.
        notificationManager.cancel(NOTIFICATION_ID)
    }

    companion object {
        private const val CHANNEL_ID = "com.midero.mediaplayer.MEDIA_CHANNEL"
        private const val NOTIFICATION_ID = 412
    }
}
