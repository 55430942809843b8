/*
 * Robolectric tests of web bridge calls, tabs and popups that need a signed-in user.
 * loggedInGrade7 creates a grade-7 account on the test server and logs it in. Each test then
 * drives a page, tab or popup and checks the screen started, the server state or the callback the
 * page received. setUp re-points ARouter's stored Application and Handler at this test through
 * routeFromThisTest, and tearDown runs signOutQuietly. clickTab finds bottom tabs by their TabView
 * id.
 */
package com.midero.homeschool.web

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.midero.homeschool.TestServer
import com.midero.homeschool.bluetoothpen.ui.activity.VipCodeActivity
import com.midero.homeschool.discovery.ui.activity.ModifyWrongTopicActivity
import com.midero.homeschool.discovery.ui.activity.OftenUseBookListActivity
import com.midero.homeschool.feedbackcenter.activity.FAQFeedbackActivity
import com.midero.homeschool.helpcenter.HelpActivity
import com.midero.homeschool.imageprocess.ui.activity.CameraActivity
import com.midero.homeschool.launchApp
import com.midero.homeschool.main.KeyValueStore
import com.midero.homeschool.main.ui.activity.ADDetailActivity
import com.midero.homeschool.main.ui.activity.MainActivity
import com.midero.homeschool.main.ui.activity.SearchBookAct
import com.midero.homeschool.main.ui.activity.SubjectEditionSettingActivity
import com.midero.homeschool.main.ui.fragment.TabPersonalFragment
import com.midero.homeschool.main.ui.fragment.TabWrongBookFragment
import com.midero.homeschool.main.ui.view.TabView
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.paycenter.ui.activity.SettlementBoardActivity
import com.midero.homeschool.paycenter.ui.activity.ThirdpartyPayActivity
import com.midero.homeschool.picturepreview.activity.PicturePreviewActivity
import com.midero.homeschool.system.AppConfig
import androidx.lifecycle.MutableLiveData
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.logOutQuietly
import com.midero.homeschool.user.loggedInMain
import com.midero.homeschool.user.newPhone
import com.midero.homeschool.user.server
import com.midero.homeschool.user.pickOption
import com.google.gson.JsonParser
import com.midero.homeschool.waitUntil
import dialog.DialogAd
import net.yiqijiao.zxb.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import preference.PreferenceHelper

/** A grade-7 user the server holds, logged in through the "我的" tab. */
fun loggedInGrade7(): MainActivity {
    val phone = newPhone()
    // The grade is set on the server's record before login, so the signed-in account already
    // carries grade 7.
    server().state().createUser(phone, "pass1234").grade = 7
    return loggedInMain(phone)
}

/**
 * ARouter keeps the Application and main-thread Handler of its first init, which a later test's
 * Robolectric no longer watches (a route started there is never seen): point both at this test's.
 */
fun routeFromThisTest() {
    // Reflection on ARouter's internal class; both fields are static, hence set(null, ...).
    val router = Class.forName("com.alibaba.android.arouter.launcher._ARouter")
    router.getDeclaredField("mContext").apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
    router.getDeclaredField("mHandler").apply { isAccessible = true }.set(null, Handler(Looper.getMainLooper()))
}

/** Logs out, forgetting the stored session and the user shown, so the next test starts as a guest. */
@Suppress("UNCHECKED_CAST")
fun signOutQuietly() {
    val ctx = RuntimeEnvironment.getApplication()
    // join waits until both keys are blanked, so the writes are done before logOutQuietly runs.
    Thread { listOf("KEY_SESSION_ID", "KEY_JWT_TOKEN").forEach { KeyValueStore.saveString(ctx, it, "") } }.apply { start() }.join()
    // userInfoLiveData is private to UserBiz, so it is reached by reflection and cast unchecked in
    // order to set it to null.
    logOutQuietly()
    (UserBiz::class.java.getDeclaredField("userInfoLiveData").apply { isAccessible = true }
        .get(UserBiz.getInstance()) as MutableLiveData<Any?>).value = null
}

/** Taps the bottom tab whose TabView has [id] (1 discovery, 4 wrong-question book, 3 "我的"). */
fun clickTab(main: MainActivity, id: Int) {
    // TabView is matched on distinctId, and the click goes to its parent, which holds the
    // listener.
    fun tab() = allViews(main.window.decorView).firstOrNull { it is TabView && it.distinctId == id }
    waitUntil { tab() != null }
    (tab()!!.parent as View).performClick()
}

@Config(qualifiers = "w400dp-h2000dp", shadows = [RecordingWebView::class])
@RunWith(RobolectricTestRunner::class)
class LoggedInWebJobsTest {
    @Before
    fun setUp() {
        TestServer.start()
        // Runs before the test starts any route, so every route of this test is started with this
        // test's Application and Handler.
        routeFromThisTest()
    }

    @After
    fun tearDown() = signOutQuietly()

    @Test
    fun bridgeCodesOfSignedInPagesReachTheirScreens() {
        val web = openPageFrom(loggedInGrade7()).webViewIn()
        // Clears the screens started while logging in and opening the page, so startedClass sees
        // only the bridge call's screen.
        drainStarted()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val calls = listOf(
            Triple(50, """{"productId":"p-104"}""", SettlementBoardActivity::class.java),
            Triple(76, """{"orderUUId":"o-1"}""", ThirdpartyPayActivity::class.java),
            Triple(62, """{"productId":"p-104","productName":"七年级语文古诗阅读"}""", FAQFeedbackActivity::class.java),
            Triple(70, """{"images":["${AppConfig.baseUrl}/static/a.png"],"activeIndex":0}""", PicturePreviewActivity::class.java),
            Triple(77, "{}", VipCodeActivity::class.java),
            Triple(115, """{"mistakeId":"m-1"}""", ModifyWrongTopicActivity::class.java),
            Triple(116, """{"subject":"语文"}""", SubjectEditionSettingActivity::class.java),
        )
        for ((code, json, target) in calls) {
            bridge(web, code, json)
            // Waits until some screen start is queued, and startedClass then checks which screen
            // it was.
            waitUntil { app.peekNextStartedActivity() != null }
            assertEquals("code $code", target.name, startedClass())
        }
    }

    @Test
    fun penVipCodeIsSentOnlyWithSixteenCharacters() {
        bridge(openPageFrom(loggedInGrade7()).webViewIn(), 77, "{}")
        val page = started(VipCodeActivity::class.java)
        // OK is enabled only at exactly 16 characters: 15 keep it disabled, and appending one more
        // enables it.
        assertFalse(page.vBinding.okText.isEnabled)
        page.vBinding.codeInput.setText("ABCD1234EFGH567")
        assertFalse(page.vBinding.okText.isEnabled)
        page.vBinding.codeInput.append("8")
        assertTrue(page.vBinding.okText.isEnabled)
    }

    @Test
    fun wrongBookTabLoadsItsPageAndItsCodesOpenTheirScreens() {
        val main = loggedInGrade7()
        // 4 is the wrong-question book tab.
        clickTab(main, 4)
        fun tab() = main.supportFragmentManager.fragments.filterIsInstance<TabWrongBookFragment>().firstOrNull { it.view != null }
        waitUntil { tab() != null }
        val web = tab()!!.requireView().findViewById<WebView>(R.id.webContent)
        // The tab's WebView must have loaded the wrong-question page before its bridge calls are
        // tried.
        waitUntil { AppConfig.getWrongQuesWebUrl() in loadedUrls(web) }
        drainStarted()
        // Codes 110 and 112 are checked straight after each call, with no wait.
        bridge(web, 110, "{}")
        assertEquals(SearchBookAct::class.java.name, startedClass())
        bridge(web, 112, "{}")
        assertEquals(CameraActivity::class.java.name, startedClass())

        bridge(web, 114, "{}")
        val books = started(OftenUseBookListActivity::class.java)
        // The list is filtered to the user's grade: a grade-7 title appears and a grade-3 one does
        // not.
        waitUntil { "七年级语文同步阅读" in books.texts() }
        assertTrue("三年级语文阅读写作" !in books.texts())
        books.tapText("七年级语文古诗阅读")
        // Tapping a book opens its product page, formatted with id p-104.
        assertEquals(String.format(AppConfig.productDetailUrl(), "p-104"), openedUrl())

        bridge(web, 113, "{}")
        // Code 113 shows the grade picker in the main screen's fragment manager, so pickOption
        // searches main and not the tab.
        pickOption(main, "八年级")
        val phone = UserBiz.getInstance().getCurrentUserInfo()!!.phone
        // The pick must reach both the server and the page, which is told of the new grade through
        // callback 50.
        waitUntil { server().state().userByPhone(phone).grade == 8 && lastCallback(web)?.startsWith("50:") == true }
        assertEquals(8, JsonParser.parseString(lastCallback(web)!!.substringAfter(":")).asJsonObject.get("grade").asInt)
    }

    @Test
    fun helpOpensTheHelpCenterPageFromThePersonalTab() {
        val main = loggedInGrade7()
        // Only a shown fragment counts, so a tab that exists but is hidden is not taken.
        fun personal() = main.supportFragmentManager.fragments.filterIsInstance<TabPersonalFragment>().firstOrNull { it.view?.isShown == true }
        waitUntil { personal() != null }
        drainStarted()
        personal()!!.requireView().findViewById<View>(R.id.itemHelper).performClick()
        val help = started(HelpActivity::class.java)
        waitUntil { loadedUrls(help.webViewIn()).any { it.startsWith(AppConfig.getHelpCenterUrl()) } }
    }

    @Test
    fun popUpAdShowsAtMostTwiceADayAndOpensItsPage() {
        // Logs in first, so the second launch starts a main screen with that session.
        loggedInGrade7()
        val main = launchApp()
        // Waits until the ad data is stored under ad_pop_data, before the tab switches that should
        // show it.
        waitUntil { PreferenceHelper.get(main, "ad_pop_data", "", "AD_USER_DATA").isNotEmpty() }
        fun popup() = main.supportFragmentManager.fragments.filterIsInstance<DialogAd>().firstOrNull { it.dialog?.isShowing == true }
        drainStarted()
        var shown = 0
        // Four rounds give the popup up to four chances; runCatching turns each timed-out wait
        // into a round with no popup.
        repeat(4) {
            if (runCatching { waitUntil(1500) { popup() != null } }.isSuccess) {
                val root = popup()!!.requireView() as ViewGroup
                // the first is closed, the second opened
                root.getChildAt(if (shown == 0) 1 else 0).performClick()
                // Counts each popup that appeared, which also picks the child tapped in later
                // rounds.
                shown++
                waitUntil { popup() == null }
            }
            // Going to the personal tab and back to discovery gives the popup another chance to
            // appear.
            clickTab(main, 3)
            clickTab(main, 1)
        }
        // Two popups over four rounds: the daily limit holds back the rest.
        assertEquals(2, shown)
        // The ad screen receives its page in the _DATA extra.
        val page = startedIntent(ADDetailActivity::class.java).getParcelableExtra<WebViewContract.OpenNewWebPage>("_DATA")!!
        assertEquals(AppConfig.webBaseUrl() + "/ads/vip-offer", page.url)
    }
}
