package com.midero.homeschool.media

import android.app.Activity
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
