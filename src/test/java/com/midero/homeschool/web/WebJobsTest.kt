/*
 * Robolectric tests that drive the app's web screens end to end against TestServer.
 * RecordingWebView logs every URL a WebView loads, and the helpers read that log. They also call
 * the page's `app` JavaScript bridge directly and take started screens from the application's
 * queue of started activities. Each test launches the app and has a guest pick a grade. It then
 * checks that the discovery tab, the page host and a deep link load the expected pages, and that
 * bridge codes give a toast, clipboard text, a title, stored values, a new screen and a finish.
 * drainStarted must clear the queue before any check that reads startedClass.
 */
package com.midero.homeschool.web

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonParser
import com.midero.homeschool.TestServer
import com.midero.homeschool.launchApp
import com.midero.homeschool.main.ui.activity.MainActivity
import com.midero.homeschool.main.ui.activity.SearchBookAct
import com.midero.homeschool.main.ui.activity.SetNotLoginGradeActivity
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.ui.activity.WebViewSlideActivity
import com.midero.homeschool.main.ui.activity.WelcomeActivity
import com.midero.homeschool.main.ui.fragment.TabDiscoveryFragment
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.qrcode.ui.activity.ScannerActivity
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.waitUntil
import net.yiqijiao.zxb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.util.Collections

/** Robolectric's WebView shadow, also keeping every URL loaded, in order. */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    /**
     * The list is synchronized, and loadedUrls reads a copy of it, so a check never iterates the
     * live list while it changes.
     */
    val urls: MutableList<String> = Collections.synchronizedList(ArrayList())

    @Implementation
    override fun loadUrl(url: String?) {
        // A null URL goes on to the shadow but is not recorded.
        url?.let { urls.add(it) }
        super.loadUrl(url)
    }

    @Implementation
    override fun loadUrl(url: String?, additionalHttpHeaders: MutableMap<String, String>?) {
        // The header overload records the same way; the headers themselves stay in the shadow,
        // which is where lastAdditionalHttpHeaders reads them.
        url?.let { urls.add(it) }
        super.loadUrl(url, additionalHttpHeaders)
    }
}

/** The pages the app loads into [web], oldest first. */
fun loadedUrls(web: WebView): List<String> = Shadow.extract<RecordingWebView>(web).urls.toList()

/** Calls the page's `app` bridge as a script in [web] would. */
fun bridge(web: WebView, code: Int, json: String = ""): String =
    (shadowOf(web).getJavascriptInterface("app") as WebViewContract.BridgeOfH5AndApp).passDataToApp(code, json)

/** What the app last sent back to the page through callbackFromApp(id, json), as "id:json". */
fun lastCallback(web: WebView): String? = loadedUrls(web).lastOrNull { it.startsWith("javascript:callbackFromApp(") }
    ?.removePrefix("javascript:callbackFromApp(")?.let { it.substringBefore(",") + ":" + it.substringAfter(",'").removeSuffix("')") }

/** [json] in base64 as a link's host carries it: padded with spaces until no '/' or '+' shows. */
fun linkData(json: String): String = generateSequence(json) { "$it " }
    .map { java.util.Base64.getEncoder().withoutPadding().encodeToString(it.toByteArray()) }
    .first { '/' !in it && '+' !in it }

/**
 * The page host's content view; the cast throws ClassCastException if webContentView is not a
 * WebView.
 */
fun FragmentActivity.webViewIn(): WebView = findViewById<View>(R.id.webContentView) as WebView

/** Forgets the screens started so far, so the next check sees only what comes after. */
fun drainStarted() {
    // Each nextStartedActivity read removes one intent from the queue, so looping until null
    // empties it; Unit is just an empty loop body.
    while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
}

/**
 * Removes and returns only the oldest queued start, or null when none is queued, so without
 * drainStarted first this can name an earlier screen.
 */
fun startedClass(): String? =
    shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

/** The next started screen of class [cls], passing over others started before it. */
fun startedIntent(cls: Class<*>): Intent {
    var found: Intent? = null
    waitUntil {
        // Each waitUntil round takes intents off the queue until one matches or the queue is
        // empty; a later round then sees screens started after. Intents of other classes taken
        // here are dropped for good.
        while (found == null) {
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            if (next.component?.className == cls.name) found = next
        }
        found != null
    }
    return found!!
}

/** Builds and shows the next started screen of class [cls]. */
fun <T : Activity> started(cls: Class<T>): T = Robolectric.buildActivity(cls, startedIntent(cls)).setup().get()

/** A guest picks grade [box] (1-12) on the screen the start opens for a user with no grade. */
fun pickGrade(main: MainActivity, box: Int = 7) {
    // The grade screen must already be queued by launchApp; started builds it from that intent.
    val grade = started(SetNotLoginGradeActivity::class.java)
    // The checkbox id is looked up by field name, so box 7 reads R.id.cbGrade7; a box with no
    // matching field throws NoSuchFieldException.
    val id = R.id::class.java.getField("cbGrade$box").getInt(null)
    grade.findViewById<CheckBox>(id).performClick()
    grade.findViewById<View>(R.id.btnContinueView).performClick()
    // Waits for the grade screen to close so the caller goes on with the main screen.
    waitUntil { grade.isFinishing }
}

fun discoveryTab(main: MainActivity): TabDiscoveryFragment {
    // Waits for the fragment's view as well, because requireView throws until the view exists.
    waitUntil { main.supportFragmentManager.fragments.any { it is TabDiscoveryFragment && it.view != null } }
    return main.supportFragmentManager.fragments.filterIsInstance<TabDiscoveryFragment>().first()
}

/**
 * Shadow.extract in loadedUrls casts to RecordingWebView, so every test class that uses these
 * helpers needs this shadow installed.
 */
@Config(shadows = [RecordingWebView::class])
@RunWith(RobolectricTestRunner::class)
class WebJobsTest {
    private val context: Context get() = org.robolectric.RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.start()
    }

    @Test
    fun pageHostOpensThePageAndAnswersTheBridge() {
        val main = launchApp()
        pickGrade(main)
        val tab = discoveryTab(main)
        val tabWeb = tab.requireView().findViewById<WebView>(R.id.webContent)
        val url = AppConfig.getHelpCenterUrl() + "?from=discovery"
        // Code 99 from the discovery tab's page asks the app to open the given url in
        // WebViewActivity.
        bridge(tabWeb, 99, """{"url":"$url","name":"help"}""")
        val page = started(WebViewActivity::class.java)
        val web = page.webViewIn()
        waitUntil { url in loadedUrls(web) }
        assertTrue(shadowOf(web).lastAdditionalHttpHeaders.isNotEmpty())

        // Code 0 answers at once with the app's base data; grade 7 is pickGrade's default, and
        // is_login is false for a guest.
        val base = JsonParser.parseString(bridge(web, 0)).asJsonObject
        assertEquals(7, base.get("grade").asInt)
        assertEquals(false, base.get("is_login").asBoolean)
        assertEquals("zxb", base.getAsJsonObject("user_agent").get("use_flavor_name").asString)

        bridge(web, 1, """{"message":"已保存"}""")
        waitUntil { ShadowToast.getTextOfLatestToast() == "已保存" }
        bridge(web, 3, """{"url":"http://a.example/x"}""")
        val clip = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("http://a.example/x", clip.primaryClip!!.getItemAt(0).text.toString())
        bridge(web, 28, """{"title":"帮助中心"}""")
        waitUntil { page.findViewById<android.widget.TextView>(R.id.defineTitleView).text.toString() == "帮助中心" }
        // Code 98 stores the value under key, and code 97 gives back the same raw string for that
        // key.
        bridge(web, 98, """{"key":"draft","value":"{\"n\":1}"}""")
        waitUntil { bridge(web, 97, """{"key":"draft"}""") == "{\"n\":1}" }
        // Clears earlier starts so the check after code 102 sees only the screen that call opens.
        drainStarted()
        bridge(web, 102, """{"url":"${AppConfig.getHomeUrl()}"}""")
        assertEquals(WebViewSlideActivity::class.java.name, startedClass())
        // Code 60 closes the page host.
        bridge(web, 60, "{}")
        waitUntil { page.isFinishing }
    }

    @Test
    fun discoveryTabLoadsItsPageWithTheAppDataAndOpensSearchAndScan() {
        val main = launchApp()
        pickGrade(main)
        val tab = discoveryTab(main)
        val web = tab.requireView().findViewById<WebView>(R.id.webContent)
        // lastCallback gives "id:json", so javascript:callbackFromApp(20,'{"grade":7}') becomes
        // 20:{"grade":7}. substringAfter(":") cuts at the first colon, just after the id, and
        // leaves the JSON.
        waitUntil { AppConfig.getDiscoveryUrl() in loadedUrls(web) && lastCallback(web)?.startsWith("20:") == true }
        assertTrue(JsonParser.parseString(lastCallback(web)!!.substringAfter(":")).asJsonObject.has("grade"))

        drainStarted()
        tab.requireView().findViewById<View>(R.id.llSearch).performClick()
        // Each click queues one start and startedClass removes it, so the scan check below sees
        // only the scan screen.
        assertEquals(SearchBookAct::class.java.name, startedClass())
        tab.requireView().findViewById<View>(R.id.llScan).performClick()
        assertEquals(ScannerActivity::class.java.name, startedClass())
    }

    @Test
    fun deepLinkOpensItsPageOnceAGradeIsSet() {
        pickGrade(launchApp())
        val target = AppConfig.webBaseUrl() + "/notice?n=1"
        // linkData pads the JSON with spaces until its base64 has no '/' or '+', and that text
        // becomes the link's host.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("yiqijiaoweb://" + linkData("""{"type":1,"data":{"url":"$target"}}""")))
        drainStarted()
        Robolectric.buildActivity(WelcomeActivity::class.java, link).setup()
        // startedIntent takes the main screen first and then the page, dropping any other start
        // queued between them.
        started(MainActivity::class.java)
        val page = started(WebViewActivity::class.java)
        waitUntil { target in loadedUrls(page.webViewIn()) }
    }
}
