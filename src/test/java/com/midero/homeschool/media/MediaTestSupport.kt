package com.midero.homeschool.media

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.ISession
import android.media.session.ISessionCallback
import android.media.session.ISessionController
import android.media.session.ISessionControllerCallback
import android.media.session.ISessionManager
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Binder
import android.os.Bundle
import android.os.IInterface
import android.os.Process
import androidx.media.MediaBrowserServiceCompat
import com.midero.mediaplayer.MusicService
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers
import android.view.View
import android.view.ViewGroup
import com.midero.homeschool.main.ui.view.CustomWebView
import com.midero.homeschool.main.webengine.WebViewContract
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.net.URL

/** The `app` bridge of the first web page shown under [activity], as the page calls it. */
fun bridgeOf(activity: Activity): WebViewContract.BridgeOfH5AndApp {
    fun find(v: View): CustomWebView? = when (v) {
        is CustomWebView -> v
        is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }
    val web = find(activity.window.decorView) ?: error("no web page shown")
    return shadowOf(web as android.webkit.WebView).getJavascriptInterface("app") as WebViewContract.BridgeOfH5AndApp
}

/**
 * The device's decoder reads a served WAV's length from its header; Robolectric's MediaPlayer
 * learns it through its data-source hook.
 */
fun deviceKnows(url: String) {
    val bytes = URL(url).readBytes()
    val buf = java.nio.ByteBuffer.wrap(bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN)
    val byteRate = buf.getInt(28)
    val dataSize = buf.getInt(40)
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
        ShadowMediaPlayer.MediaInfo((dataSize * 1000L / byteRate).toInt(), 50))
}

/**
 * The framework MediaController as it runs on a device: it talks to its session through the
 * session's binder instead of Robolectric's recorded values.
 */
@Implements(MediaController::class)
class LiveMediaController

/**
 * What the system's media-session service does between a session and its controllers (Robolectric
 * leaves it out): a controller's commands reach the session's callback, and the session's
 * metadata, state and extras reach every registered controller.
 */
fun systemMediaSessions() {
    val manager = local<ISessionManager> { m, a ->
        if (m.name == "createSession") SystemSession(a[1] as ISessionCallback, a[0] as String, a[2] as String).session else null
    }
    ShadowServiceManager.addBinderService(Context.MEDIA_SESSION_SERVICE, ISessionManager::class.java, manager)
    // the app's context may already hold its manager, bound to Robolectric's empty service
    ReflectionHelpers.setField(RuntimeEnvironment.getApplication().getSystemService(MediaSessionManager::class.java), "mService", manager)
}

private class SystemSession(val callback: ISessionCallback, val pkg: String, val tag: String) {
    val controllers = CopyOnWriteArrayList<ISessionControllerCallback>()
    var metadata: MediaMetadata? = null
    var state: PlaybackState? = null
    var extras: Bundle? = null

    val controller: ISessionController = local { m, a ->
        when (m.name) {
            "registerCallback" -> controllers.add(a[1] as ISessionControllerCallback).let { null }
            "unregisterCallback" -> controllers.removeAll { it.asBinder() == (a[0] as IInterface).asBinder() }.let { null }
            "getMetadata" -> metadata
            "getPlaybackState" -> state
            "getExtras" -> extras
            "getPackageName" -> pkg
            "getTag" -> tag
            else -> toSession(m, a)
        }
    }

    val session: ISession = local { m, a ->
        when (m.name) {
            "getController" -> controller
            "setMetadata" -> (a[0] as MediaMetadata?).also { metadata = it; controllers.forEach { c -> c.onMetadataChanged(it) } }.let { null }
            "setPlaybackState" -> (a[0] as PlaybackState?).also { state = it; controllers.forEach { c -> c.onPlaybackStateChanged(it) } }.let { null }
            "setExtras" -> (a[0] as Bundle?).also { extras = it; controllers.forEach { c -> c.onExtrasChanged(it) } }.let { null }
            "sendEvent" -> controllers.forEach { it.onEvent(a[0] as String, a[1] as Bundle?) }.let { null }
            "destroySession" -> controllers.forEach { it.onSessionDestroyed() }.let { null }
            else -> null
        }
    }

    /** play(pkg) -> onPlay(pkg, pid, uid), playFromUri(pkg, uri, extras) -> onPlayFromUri(pkg, pid, uid, uri, extras), ... */
    fun toSession(m: Method, a: Array<Any?>): Any? {
        val name = when (m.name) {
            "sendCustomAction" -> "onCustomAction"
            "sendCommand" -> "onCommand"
            "skipToQueueItem" -> "onSkipToTrack"
            else -> "on" + m.name.replaceFirstChar { it.uppercase() }
        }
        val target = ISessionCallback::class.java.methods.firstOrNull { it.name == name && it.parameterCount == a.size + 2 }
            ?: return null
        target.invoke(callback, a[0], Process.myPid(), Process.myUid(), *a.copyOfRange(1, a.size))
        return null
    }
}

/** A binder of interface [T] living in this process, answering through [handle] (null: the type's default). */
private inline fun <reified T : IInterface> local(crossinline handle: (Method, Array<Any?>) -> Any?): T {
    val binder = Binder()
    val self = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, m, args ->
        val a: Array<Any?> = args ?: emptyArray()
        when (m.name) {
            "asBinder" -> binder
            "equals" -> proxy === a[0]
            "hashCode" -> System.identityHashCode(proxy)
            "toString" -> T::class.java.simpleName
            else -> handle(m, a) ?: when (m.returnType) {
                java.lang.Boolean.TYPE -> false
                java.lang.Integer.TYPE -> 0
                java.lang.Long.TYPE -> 0L
                java.lang.Float.TYPE -> 0f
                else -> null
            }
        }
    } as T
    binder.attachInterface(self, T::class.java.name)
    return self
}

/**
 * The MusicService the system runs when the app binds it: created once, its browser binder handed
 * to every bindService of the app.
 */
fun musicServiceBound(): MusicService {
    systemMediaSessions()
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).setPackagesForUid(Process.myUid(), app.packageName)
    val intent = Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)
    val service = Robolectric.buildService(MusicService::class.java, intent).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MusicService::class.java), service.onBind(intent))
    return service
}
