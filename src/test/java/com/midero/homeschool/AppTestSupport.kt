package com.midero.homeschool

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import com.midero.homeschool.main.ui.activity.MainActivity
import com.midero.homeschool.main.ui.activity.WelcomeActivity
import com.midero.homeschool.main.ui.fragment.PrivacyFragment
import com.midero.homeschool.system.AppConfig
import net.yiqijiao.zxb.R
import org.robolectric.Robolectric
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

/**
 * The app's start as a new user makes it: WelcomeActivity, the privacy dialog ticked and agreed
 * (skipped once agreed), the splash, then the MainActivity it opens.
 */
fun launchApp(): MainActivity {
    val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
    fun privacy() = welcome.supportFragmentManager.fragments.filterIsInstance<PrivacyFragment>().firstOrNull()
    waitUntil { privacy() != null || shadowOf(welcome).peekNextStartedActivity() != null }
    privacy()?.requireView()?.let {
        it.findViewById<View>(R.id.cbAgreeAgreementBtn).performClick()
        it.findViewById<View>(R.id.btnOk).performClick()
    }
    waitUntil { shadowOf(welcome).peekNextStartedActivity() != null }
    return Robolectric.buildActivity(MainActivity::class.java, shadowOf(welcome).nextStartedActivity).setup().get()
}

/** Builds and shows the activity that [from] last started, with the intent it used. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> nextActivity(from: Activity): T {
    val intent = shadowOf(from).nextStartedActivity ?: error("nothing started from ${from.javaClass.simpleName}")
    val cls = Class.forName(intent.component!!.className) as Class<T>
    return Robolectric.buildActivity(cls, intent).setup().get()
}
