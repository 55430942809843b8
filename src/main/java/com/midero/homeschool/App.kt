/*
 * Sets up the app process: it installs a crash handler, resolves directories, starts the image
 * loader and third-party SDKs, then builds a MediaBrowserCompat aimed at MusicService. When that
 * browser connects, connectionCallback subscribes to the root and stores the session token,
 * passing it to whichever SessionTokenCallback is currently set. Activities read playerActive and
 * sessionToken to decide whether to show and bind the floating player. stopPlayback reverses this
 * by broadcasting a stop action, disconnecting, and clearing both fields.
 */
package com.midero.homeschool

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.RemoteException
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import annotation.FieldMarker
import app.customerservice.QiyuInitializer
import app.settlement.BaseSettlementPresenter
import app.startup.RouterInitializer
import com.midero.homeschool.main.bean.AppGpsInfo
import com.midero.homeschool.system.CrashExceptionHandler
import com.midero.homeschool.system.SystemConst
import com.midero.homeschool.thirdparty.UmengHelper
import com.midero.mediaplayer.MusicService
import com.midero.mediaplayer.playback.PlayQueueManager
import com.midero.toolkit.thirdparty.fresco.FrescoLoader
import com.mob.MobSDK
import v4.Initializer

class App : Application() {
    /**
     * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mediaBrowser: MediaBrowserCompat
    /**
     * Non-null from a successful onConnected until stopPlayback; BaseActivity.onResume only binds
     * the floating player while it is set.
     */
    var sessionToken: MediaSessionCompat.Token? = null
    /**
     * Cleared by stopPlayback and by BaseActivity's stop receiver;
     * BaseActivity.updateFloatingDragger hides the player whenever it is false.
     */
    var playerActive = false
    /** Set by the pen's question-audio screen while it is in front. */
    var inForeground = false
    /** Set by the pen's question-explanation page while it shows. */
    var parseQuestionShowing = false
    /**
     * A single slot, so assigning a new listener replaces the previous one.
     */
    var sessionTokenCallback: SessionTokenCallback? = null
    var mediaCallback: BaseSettlementPresenter? = null

    @FieldMarker
    val gpsInfo = AppGpsInfo()

    val playQueueManager = PlayQueueManager()

    var floatX = -1f

    var floatY = -1f
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the Application,
     * which is the main thread.
     */
    val handler = Handler()

    companion object {
        lateinit var appContext: Context
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before the initializers below, so any of them that reads App.appContext finds
        // it set.
        appContext = applicationContext
        CrashExceptionHandler.init(this)
        SystemConst.resolveDirs(this)
        FrescoLoader.initialize(this)
        MobSDK.init(this)
        QiyuInitializer.init(this)
        RouterInitializer.init(this)
        Initializer.init(this)
        UmengHelper.init(this)
        // connectionCallback is declared below but is initialized during construction, before
        // onCreate runs, so it is non-null here.
        mediaBrowser = MediaBrowserCompat(this,
                ComponentName(this, MusicService::class.java), connectionCallback, null)
    }

    private val connectionCallback: MediaBrowserCompat.ConnectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            if (mediaBrowser.isConnected) {
                val mediaId = mediaBrowser.root;
                // Unsubscribing first means a repeated connect does not stack a second
                // subscription on the same root id.
                mediaBrowser.unsubscribe(mediaId)
                mediaBrowser.subscribe(mediaId, subscriptionCallback)
                // onSessionTokenReady is declared to throw RemoteException; any exception from the
                // listener is printed and swallowed, and sessionToken stays stored.
                try {
                    sessionToken = mediaBrowser.sessionToken
                    sessionTokenCallback?.onSessionTokenReady(sessionToken)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onConnectionFailed() {
            super.onConnectionFailed()
        }
    }

    /**
     * Children are ignored; the subscription exists only to keep the root subscribed.
     */
    private val subscriptionCallback: MediaBrowserCompat.SubscriptionCallback = object : MediaBrowserCompat.SubscriptionCallback() {
        override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
        }
    }

    /**
     * Broadcasts stop before disconnecting, then clears the state that BaseActivity checks, so
     * later onResume calls skip session binding.
     */
    fun stopPlayback() {
        val intent = Intent()
        intent.action = "com.midero.mediaplayer.stop"
        sendBroadcast(intent)
        mediaBrowser.disconnect()
        playerActive = false
        sessionToken = null

    }

    interface SessionTokenCallback {
        @Throws(RemoteException::class)
        fun onSessionTokenReady(token: MediaSessionCompat.Token?)
    }
}
