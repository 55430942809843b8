/*
 * Robolectric tests of the web bridge. A page sends a numbered call with a JSON payload through
 * bridge, and the app answers by starting a screen, showing a dialog or calling the page back.
 * Callbacks are read through lastCallback in the form code:json. openPage sets up a guest with a
 * grade and follows the discovery tab's code-99 call to build the WebViewActivity that call
 * started; openPageFrom does the same from an existing main screen. RecordingWebView is installed
 * as the WebView shadow for every test here, and started screens are checked by class.
 */
package com.midero.homeschool.web

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.google.android.material.tabs.TabLayout
import com.midero.homeschool.activities.activity.ActivityCenterActivity
import webview.WebViewFragment
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonParser
import com.midero.homeschool.TestServer
import com.midero.homeschool.bluetoothpen.ui.activity.VipCodeActivity
import com.midero.homeschool.discovery.ui.activity.DirListSelActivity
import com.midero.homeschool.discovery.ui.activity.MicroLessonPPTActivity
import com.midero.homeschool.discovery.ui.activity.ModifyWrongTopicActivity
import com.midero.homeschool.feedbackcenter.activity.FAQFeedbackActivity
import com.midero.homeschool.launchApp
import com.midero.homeschool.main.ui.activity.MainActivity
import com.midero.homeschool.main.ui.activity.SubjectEditionSettingActivity
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.ui.fragment.DateSelectDialogFragment
import com.midero.homeschool.main.ui.fragment.PrintDialogFragment
import com.midero.homeschool.main.ui.view.OperationFragmentDialog
import com.midero.homeschool.mediaplayer.activity.MicroLessonActivity
import com.midero.homeschool.mediaplayer.activity.PlayMainActivity
import com.midero.homeschool.mediaplayer.activity.VideoPlayerActivity
import com.midero.homeschool.picturepreview.activity.PicturePreviewActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneOffset

/**
 * Flattens a view tree depth-first: the root comes first, then each child's subtree in index
 * order.
 */
fun allViews(v: View): List<View> =
    listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()

/** A page the discovery tab of [main] opened (code 99). */
fun openPageFrom(main: MainActivity, url: String = AppConfig.getHomeUrl()): WebViewActivity {
    // The url is placed into the JSON as it is, so it must not contain quotes or backslashes.
    bridge(discoveryTab(main).requireView().findViewById(R.id.webContent), 99, """{"url":"$url"}""")
    return started(WebViewActivity::class.java)
}

/** A guest with a grade, on a web page the discovery tab opened (code 99). */
fun openPage(url: String = AppConfig.getHomeUrl()): ActivityController<WebViewActivity> {
    // pickGrade runs before the bridge call, so the page opens with a grade already chosen.
    val main = launchApp()
    pickGrade(main)
    bridge(discoveryTab(main).requireView().findViewById(R.id.webContent), 99, """{"url":"$url"}""")
    // Builds a new activity from the started intent instead of taking a ready instance, so the
    // caller gets the controller and can drive the lifecycle, as the catalog test does with pause
    // and resume.
    return Robolectric.buildActivity(WebViewActivity::class.java, startedIntent(WebViewActivity::class.java)).setup()
}

@Config(shadows = [RecordingWebView::class])
@RunWith(RobolectricTestRunner::class)
class BridgeJobsTest {
    @Before
    fun setUp() {
        TestServer.start()
    }

    @Test
    fun bridgeCodesReachTheirScreens() {
        val page = openPage().get()
        val web = page.webViewIn()
        // Clears the screens started while the page was opening, so startedClass below sees only
        // what each bridge call starts.
        drainStarted()
        // Each entry holds a bridge code, its JSON payload and the screen class that code must
        // start.
        val calls = listOf(
            Triple(40, """{"productId":"p-poems","audioId":"a-chunxiao"}""", PlayMainActivity::class.java),
            Triple(47, """{"url":"${AppConfig.baseUrl}/static/v.mp4"}""", VideoPlayerActivity::class.java),
            Triple(51, """{"productId":"p-poems","videoId":"v-poem-1"}""", MicroLessonActivity::class.java),
            Triple(55, """{"url":"${AppConfig.getHomeUrl()}"}""", MicroLessonPPTActivity::class.java),
            Triple(58, """{"activeCatalogId":"c1","catalogs":[]}""", DirListSelActivity::class.java),
            Triple(111, "{}", ScannerActivity::class.java),
        )
        for ((code, json, target) in calls) {
            bridge(web, code, json)
            waitUntil(3000) { true }
            // The code is part of the message, so a failure names the call that reached the wrong
            // screen.
            assertEquals("code $code", target.name, startedClass())
        }
    }

    @Test
    fun catalogPickReachesThePageAndClosesThePanel() {
        val ctl = openPage()
        val page = ctl.get()
        val web = page.webViewIn()
        // Code 58 sends a catalog tree with c1, a non-leaf parent that is currently active, and
        // c2, a leaf child; the panel lists both by name.
        bridge(web, 58, """{"activeCatalogId":"c1","catalogs":[
            {"_id":"c1","name":"第一单元","level":1,"isLeaf":false,"bought":true,"online":1},
            {"_id":"c2","name":"第二单元 春","level":2,"isLeaf":true,"bought":true,"online":1}]}""")
        val panel = started(DirListSelActivity::class.java)
        waitUntil { allViews(panel.window.decorView).any { it is TextView && it.text == "第二单元 春" } }
        val row = allViews(panel.window.decorView).first { it is TextView && it.text == "第二单元 春" }
        // The click listener sits on an ancestor of the label, so the search climbs to the nearest
        // view that has one.
        generateSequence(row) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        waitUntil { panel.isFinishing }
        // The page is paused and resumed as if it were coming back from the panel, and the
        // callback is awaited only after that.
        ctl.pause().resume()
        // Callback 21 carries the newly chosen catalog, so activeCatalogId must now be c2.
        waitUntil { lastCallback(web)?.startsWith("21:") == true }
        assertEquals("c2", JsonParser.parseString(lastCallback(web)!!.substringAfter(":")).asJsonObject.get("activeCatalogId").asString)
    }

    @Test
    fun shareReportsItsResultToThePageAndCopiesTheLink() {
        val page = openPage().get()
        val web = page.webViewIn()
        fun share() {
            // Code 38 opens the share dialog; identifier poem-1 is expected to come back in the
            // result callback.
            bridge(web, 38, """{"title":"分享到","share_title":"春晓","share_url":"${AppConfig.webBaseUrl()}/poem","identifier":"poem-1"}""")
            waitUntil { page.supportFragmentManager.fragments.any { it is OperationFragmentDialog } }
        }
        // Reaches the dialog's root through a view known to be in it, the cancel button.
        fun dialogView() = page.supportFragmentManager.fragments.filterIsInstance<OperationFragmentDialog>().first().findContentView<View>(R.id.cancel_btn).rootView
        share()
        dialogView().findViewById<View>(R.id.share_to_qq).performClick()
        // Callback 6 reports the share result, with status 1 and the same identifier.
        waitUntil { lastCallback(web)?.startsWith("6:") == true }
        val result = JsonParser.parseString(lastCallback(web)!!.substringAfter(":")).asJsonObject
        assertEquals(1, result.get("status").asInt)
        assertEquals("poem-1", result.get("identifier").asString)
        // The dialog must dismiss itself after sharing, so the second share opens a new one.
        waitUntil { page.supportFragmentManager.fragments.none { it is OperationFragmentDialog } }

        share()
        dialogView().findViewById<View>(R.id.copy_url_btn).performClick()
        val clip = page.getSystemService(android.content.ClipboardManager::class.java)
        // Copy-link places share_url itself on the clipboard.
        assertEquals("${AppConfig.webBaseUrl()}/poem", clip.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun activityCenterShowsAllThenJoinedActivities() {
        launchApp()
        val center = Robolectric.buildActivity(ActivityCenterActivity::class.java).setup().get()
        // Collects the URLs loaded by every tab's WebView, so the check passes whichever fragment
        // loaded the page.
        fun pages() = center.supportFragmentManager.fragments.filterIsInstance<WebViewFragment>()
            .mapNotNull { it.view?.findViewById<WebView>(R.id.webContent) }.flatMap { loadedUrls(it) }
        waitUntil { AppConfig.allActivityUrl() in pages() }
        // Tab index 1 is the second tab, and selecting it must load the joined-activities URL.
        center.findViewById<TabLayout>(R.id.tabTitle).getTabAt(1)!!.select()
        waitUntil { AppConfig.joinedActivityUrl() in pages() }
    }

    @Test
    fun dateRangeGoesBackToThePageAsEpochMsAtPlus8() {
        val page = openPage().get()
        val web = page.webViewIn()
        // Code 61 opens the date-range dialog, which answers as callback 13.
        bridge(web, 61, "{}")
        fun dialog() = page.supportFragmentManager.fragments.filterIsInstance<DateSelectDialogFragment>().firstOrNull { it.view != null }
        waitUntil { dialog() != null }
        val root = dialog()!!.requireView()
        fun tap(date: LocalDate) {
            // Day cells are found through the DayViewContainer in their tag, matched on date; the
            // wait covers cells that are not laid out yet.
            fun cell() = allViews(root).firstOrNull { (it.tag as? DateSelectDialogFragment.DayViewContainer)?.day?.date == date }
            waitUntil { cell() != null }
            cell()!!.performClick()
        }
        val today = LocalDate.now()
        val first = today.withDayOfMonth(1)
        // today, then an earlier day (a new start), then today again (the end)
        tap(today)
        tap(first)
        // On the 1st of a month, first equals today and this tap is skipped, which gives a one-day
        // range.
        if (first != today) tap(today)
        // The count is today's day of the month: on the 15th, for example, the range from the 1st
        // to the 15th counts 15 days.
        assertEquals("已选  ${today.dayOfMonth}  天", root.findViewById<TextView>(R.id.tvDateCount).text.toString())
        root.findViewById<View>(R.id.btnOk).performClick()
        waitUntil { lastCallback(web)?.startsWith("13:") == true }
        val range = JsonParser.parseString(lastCallback(web)!!.substringAfter(":")).asJsonObject
        // Both ends are midnight at UTC+8, not in the device zone: the start of the 1st, for
        // example, is 16:00 UTC on the day before.
        assertEquals(first.atStartOfDay(ZoneOffset.ofHours(8)).toInstant().toEpochMilli(), range.get("startAt").asLong)
        assertEquals(today.atStartOfDay(ZoneOffset.ofHours(8)).toInstant().toEpochMilli(), range.get("endAt").asLong)
    }

    @Test
    fun printShowsTheServersLinkAndCopiesIt() {
        val page = openPage().get()
        val web = page.webViewIn()
        fun dialog() = page.supportFragmentManager.fragments.filterIsInstance<PrintDialogFragment>().firstOrNull { it.view != null }
        // Code 39 for product p-104 opens the print dialog, whose link joins the id, catalogId and
        // type into the print path.
        bridge(web, 39, """{"id":"p-104","catalogId":"c1","title":"古诗","type":1}""")
        waitUntil { dialog() != null }
        val url = "${AppConfig.webBaseUrl()}/print/p-104?catalogId=c1&type=1"
        assertEquals("打印链接： $url", dialog()!!.vBinding.urlText.text.toString())
        dialog()!!.vBinding.copyUrlLayout.performClick()
        assertEquals(url, page.getSystemService(android.content.ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
        // The copy also closes the dialog.
        waitUntil { dialog() == null }

        // Code 41 with empty mistakeIds must show no dialog, and its absence is checked after a
        // two-second wait.
        bridge(web, 41, """{"title":"错题","mistakeIds":""}""")
        waitUntil(2000) { true }
        assertEquals(null, dialog())
        bridge(web, 41, """{"title":"错题","intro":"共2题","mistakeIds":"m1,m2","subject":"math","grade":"7"}""")
        waitUntil { dialog() != null }
        assertEquals("共2题", dialog()!!.vBinding.printInfoText.text.toString())
        val link = dialog()!!.vBinding.urlText.text.toString()
        // Only the prefix is checked: the comma between the ids shows URL-encoded as %2C, and the
        // rest of the query is not fixed.
        assertTrue(link, link.startsWith("打印链接： ${AppConfig.webBaseUrl()}/print/mistakes?mistakeIds=m1%2Cm2"))
    }
}
