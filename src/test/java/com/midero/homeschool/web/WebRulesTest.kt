/*
 * Robolectric tests for the edge rules of the web screens: the default share image's resource id,
 * bridge calls with bad data, deep links dispatched by type, and the domain whitelist. They reuse
 * the recording WebView and the bridge and started-screen helpers from WebJobsTest. Every test
 * except the first works on an open page host and clears the queue of started screens before
 * checking that a call opens a given screen or none.
 */
package com.midero.homeschool.web

import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import com.midero.homeschool.TestServer
import com.midero.homeschool.launchApp
import com.midero.homeschool.main.OutsideOpenAppHelper
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.mediaplayer.activity.PlayMainActivity
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.system.SystemConst
import com.midero.homeschool.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import com.midero.homeschool.visibleTexts
import org.junit.Assert.assertTrue
import net.yiqijiao.zxb.R
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@Config(shadows = [RecordingWebView::class])
@RunWith(RobolectricTestRunner::class)
class WebRulesTest {
    @Before
    fun setUp() {
        TestServer.start()
    }

    private fun b64(s: String) = linkData(s)

    @Test
    fun theShareSheetsDefaultImageIdNamesAnImage() {
        // ShareBusiness.loadShareBitmap loads res://packagename/2131558635 when a page gives no image.
        val res = RuntimeEnvironment.getApplication().resources
        // The raw id is pinned here, so if resource ids shift and it stops naming a mipmap bitmap,
        // this test fails.
        assertEquals("mipmap", res.getResourceTypeName(2131558635))
        assertTrue(res.getDrawable(2131558635, null) is BitmapDrawable)
    }

    @Test
    fun badBridgeDataIsIgnored() {
        val page = openPage().get()
        val web = page.webViewIn()
        drainStarted()
        // Malformed JSON, an array where an object is expected, an empty body and an unknown code
        // each give an empty answer; code 97 with no key gives "{}".
        assertEquals("", bridge(web, 1, "{not json"))
        assertEquals("", bridge(web, 99, "[1,2]"))
        assertEquals("", bridge(web, 102, ""))
        assertEquals("{}", bridge(web, 97, "{}"))
        assertEquals("", bridge(web, 4242, "{}"))
        waitUntil(1000) { true }
        // drainStarted cleared earlier starts, so null here means none of the bad calls opened a
        // screen.
        assertNull(startedClass())
        assertFalse(page.isFinishing)
    }

    @Test
    fun deepLinksOpenByTypeAndIgnoreWhatTheyCannotRead() {
        val page = openPage().get()
        drainStarted()
        OutsideOpenAppHelper.handleOutsideUri(page, Uri.parse("yiqijiaoweb://" + b64("""{"type":2,"data":{"productId":"p-poems","audioId":"a-chunxiao"}}""")))
        assertEquals(PlayMainActivity::class.java.name, startedClass())
        OutsideOpenAppHelper.handleOutsideUri(page, Uri.parse("https://school-app.example/a?b=1"))
        val intent = shadowOf(page).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        // A plain https link opens the page host, with the link carried as the url of the
        // OpenNewWebPage in the "_DATA" extra.
        assertEquals("https://school-app.example/a?b=1", intent.getParcelableExtra<WebViewContract.OpenNewWebPage>("_DATA")!!.url)
        // None of these four opens a screen: base64 that is not JSON, a host that is not base64
        // JSON, the unknown type 9, and the ftp scheme.
        OutsideOpenAppHelper.handleOutsideUri(page, Uri.parse("yiqijiaoweb://" + b64("not json")))
        OutsideOpenAppHelper.handleOutsideUri(page, Uri.parse("yiqijiaoweb://abcde"))
        OutsideOpenAppHelper.handleOutsideUri(page, Uri.parse("yiqijiaoweb://" + b64("""{"type":9,"data":{}}""")))
        OutsideOpenAppHelper.handleOutsideUri(page, Uri.parse("ftp://school-app.example/a"))
        assertNull(startedClass())
    }

    @Test
    fun aPageOffTheWhitelistGivesWayToABlankPageAndOneWarning() {
        val page = openPage().get()
        val web = page.webViewIn()
        val client = shadowOf(web).webViewClient
        val before = ShadowDialog.getShownDialogs().size
        client.onPageStarted(web, AppConfig.getHomeUrl(), null)
        // The home URL is on the whitelist, so starting it shows no dialog.
        assertEquals(before, ShadowDialog.getShownDialogs().size)
        client.onPageStarted(web, "https://elsewhere.example/x", null)
        // Two off-list URLs in a row load the blank page but add only one warning dialog, as the
        // count check below shows.
        client.onPageStarted(web, "https://elsewhere.example/y", null)
        waitUntil { SystemConst.blankUrl in loadedUrls(web) }
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size)
        val warning = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(page.getString(R.string.network_unsafe_label_str) in visibleTexts(warning))
    }
}
