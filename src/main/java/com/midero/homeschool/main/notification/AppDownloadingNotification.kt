/*
 * Shows and updates a single notification for an app update download, shared across the process
 * through getInstance. show must run before any other method: it fetches the NotificationManager,
 * creates a low-importance channel on Android 8.0 and later, builds the reusable builder and posts
 * the first notification. The progress methods then rebuild from that same builder and post under
 * the same id, which replaces the visible notification. Calling them before show fails, because
 * builder is lateinit and the manager is still null.
 */
package com.midero.homeschool.main.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.midero.homeschool.R
import com.midero.homeschool.main.ui.activity.MainActivity

class AppDownloadingNotification private constructor() {

    private val channelId = "yiqijiao_primary_channel_01"
    private val noticationId = 48

    private lateinit var builder: NotificationCompat.Builder
    private lateinit var notification: Notification
    private var mNotificationManager: NotificationManager? = null

    /**
     * Posts a full bar (100 of 100) and then cancels the notification straight away through
     * cancelNotification.
     */
    fun showIndeterminate() {
        builder.setProgress(100, 100, false)
        mNotificationManager!!.notify(noticationId, builder.build())
        cancelNotification()
    }

    /**
     * Both Longs are narrowed with toInt before use; for example, 512 of 1024 fills half the bar.
     */
    fun updateProgress(progress: Long, totalLength: Long) {
        builder.setProgress(totalLength.toInt(), progress.toInt(), false)
        mNotificationManager!!.notify(noticationId, builder.build())
    }

    fun resetProgress() {
        builder.setProgress(100, 0, false)
        mNotificationManager!!.notify(noticationId, builder.build())
    }

    fun cancelNotification() {
        mNotificationManager?.cancel(noticationId)
    }

    fun show(context: Context) {
        // The manager is fetched only once and kept for every later call.
        if (mNotificationManager == null) {
            mNotificationManager = (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        }

        //Android8.0建立Notification Channel渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels only exist from API 26. Creating a channel whose id already exists is
            // allowed, so calling show again is harmless.
            val channel = NotificationChannel(
                channelId,
                context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW
            )
            mNotificationManager!!.createNotificationChannel(channel)
        }
        builder = NotificationCompat.Builder(context, channelId)
        builder.setContentTitle(context.resources.getString(R.string.app_version_update))
        builder.setProgress(100, 0, false)
        builder.setOngoing(false)
        builder.setSmallIcon(R.mipmap.logo)
        val notificationIntent = Intent(context, MainActivity::class.java)
        // Tapping the notification opens MainActivity. FLAG_IMMUTABLE is required for
        // PendingIntents on Android 12 and later.
        val intent =
            PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        builder.setContentIntent(intent)
        notification = builder.build()
        mNotificationManager!!.notify(noticationId, notification)
    }

    companion object {
        /**
         * The SYNCHRONIZED lazy builds exactly one instance, even if several threads ask at once.
         */
        private val instanceLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppDownloadingNotification() }
        fun getInstance(): AppDownloadingNotification = instanceLazy
    }

}
