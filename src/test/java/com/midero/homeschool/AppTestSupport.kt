package com.midero.homeschool

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import com.midero.homeschool.system.AppConfig
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** One backend stand-in per test JVM; the app's base-URL setting points at it. */
object TestServer {
    val server: StubServer by lazy {
        StubServer().also { AppConfig.baseUrl = it.start() }
    }

    fun start(): StubServer = server.also { AppConfig.baseUrl = it.start() }
}

/**
 * Runs the main looper until [done] holds, moving its clock 100 ms a turn so delayed tasks come
 * due; background work (HTTP on other threads) gets real time to finish in between.
 */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** The texts a person sees: every shown TextView under [view], in layout order. */
fun visibleTexts(view: View): List<String> {
    if (!view.isShown) return emptyList()
    if (view is TextView) return listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    if (view !is ViewGroup) return emptyList()
    return (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
}
