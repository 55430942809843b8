/*
 * Drives the personal tab and the settings and about screens under Robolectric against the
 * in-process test server. It checks that each link starts the expected screen or opens the
 * expected page. loggedInWithGrade seeds a user, and an optional VIP row, on the server before
 * logging in, so the app reads them back on first load. PersonalScreens starts the server and
 * points ARouter at this test's application before each test, and drops the session after. Before
 * each tap, the tests call drainStarted so that startedIntent, started and openedUrl look at what
 * that tap produced.
 */
package com.midero.homeschool.personal

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.gson.JsonObject
import com.midero.homeschool.TestServer
import com.midero.homeschool.discovery.ui.activity.ProductFootprintActivity
import com.midero.homeschool.helpcenter.HelpActivity
import com.midero.homeschool.main.ui.activity.AboutActivity
import com.midero.homeschool.main.ui.activity.AppUpdateDialogActivity
import com.midero.homeschool.main.ui.activity.CollectionListActivity
import com.midero.homeschool.main.ui.activity.MainActivity
import com.midero.homeschool.main.ui.activity.MessageActivity
import com.midero.homeschool.main.ui.activity.NotificationSettingActivity
import com.midero.homeschool.main.ui.activity.SettingActivity
import com.midero.homeschool.main.ui.fragment.TabPersonalFragment
import com.midero.homeschool.studytool.ui.ChineseCharacterDirActivity
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.user.logOutQuietly
import com.midero.homeschool.user.loggedInMain
import com.midero.homeschool.user.newPhone
import com.midero.homeschool.user.server
import com.midero.homeschool.user.ui.activity.AccountManagerActivity
import com.midero.homeschool.user.ui.activity.LoginActivity
import com.midero.homeschool.user.ui.activity.ParentLockActivity
import com.midero.homeschool.user.ui.activity.PersonInfoActivity
import com.midero.homeschool.visibleTexts
import com.midero.homeschool.waitUntil
import com.midero.homeschool.web.RecordingWebView
import com.midero.homeschool.web.drainStarted
import com.midero.homeschool.web.loadedUrls
import com.midero.homeschool.web.openedUrl
import com.midero.homeschool.web.started
import com.midero.homeschool.web.startedIntent
import com.midero.homeschool.web.tapText
import com.midero.homeschool.web.texts
import com.midero.homeschool.web.webViewIn
import net.yiqijiao.zxb.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A user of [grade] the server holds (Chinese VIP for [vipDays] days if > 0), logged in; the "我的" tab shown. */
fun loggedInWithGrade(grade: Int, phone: String = newPhone(), vipDays: Int = 0): MainActivity {
    // The grade is written to the server's user record before login, so the session the app loads
    // already carries it.
    val user = server().state().createUser(phone, "pass1234").apply { this.grade = grade }
    // The row is keyed by user id plus ":1". The L suffix makes vipDays * 86_400_000L a Long, so
    // 30 days adds 2,592,000,000 ms without Int overflow.
    if (vipDays > 0) server().state().table("vips")["${user.id}:1"] = JsonObject().apply {
        addProperty("_id", "vip-$phone")
        addProperty("validTill", System.currentTimeMillis() + vipDays * 86_400_000L)
    }
    // Login comes last so the first user-info load sees the seeded grade and VIP row.
    return loggedInMain(phone)
}

/**
 * ARouter is set up once per JVM, so it keeps the first test's Application and main-thread Handler (Robolectric makes
 * both anew for each test) and starts screens through them: point it at this test's.
 */
fun routeFromThisApp() = Class.forName("com.alibaba.android.arouter.launcher._ARouter").let { router ->
    router.getDeclaredField("mContext").apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
    // The Handler is built on this test's main looper, so routes posted through it run when this
    // test drives that looper.
    router.getDeclaredField("mHandler").apply { isAccessible = true }.set(null, Handler(Looper.getMainLooper()))
}

/**
 * Returns the root view of the first TabPersonalFragment; requireView throws if that fragment has
 * no view.
 */
fun personalTab(main: MainActivity): View {
    // Waits for a shown view rather than just a fragment, so clicks never land on a fragment whose
    // view is detached or hidden.
    waitUntil { main.supportFragmentManager.fragments.any { it is TabPersonalFragment && it.view?.isShown == true } }
    return main.supportFragmentManager.fragments.filterIsInstance<TabPersonalFragment>().first().requireView()
}

/** What each test of this dir's screens starts and ends with: the server up, ARouter on this test's app, no session left. */
@Config(qualifiers = "w400dp-h2000dp", shadows = [RecordingWebView::class])
@RunWith(RobolectricTestRunner::class)
abstract class PersonalScreens {
    /**
     * Runs before each test, so every login meets a running server and every routed start goes
     * through this test's application.
     */
    @Before
    fun setUp() {
        TestServer.start()
        routeFromThisApp()
    }

    @After
    fun tearDown() = logOutQuietly()
}

/**
 * Each test logs in a grade-7 user and taps through the tab or the screens it leads to, asserting
 * on the started intents and opened URLs.
 */
class PersonalJobsTest : PersonalScreens() {
    /** Taps [id] on the personal tab and returns the screen of class [cls] it started. */
    private fun tapOpens(main: MainActivity, id: Int, cls: Class<*>): Intent {
        // Drains earlier starts first, so the intent returned belongs to this click.
        drainStarted()
        personalTab(main).findViewById<View>(id).performClick()
        return startedIntent(cls)
    }

    @Test
    fun personalTabShowsTheUserAndItsLinksOpenTheirScreens() {
        // The phone is kept so the user's full name can be read back from the server; vipDays = 30
        // seeds the VIP row the badge check needs.
        val phone = newPhone()
        val main = loggedInWithGrade(7, phone, vipDays = 30)
        val tab = personalTab(main)
        val name = server().state().userByPhone(phone).fullname
        // Both the name and the Chinese badge depend on server data, so the test waits for both
        // rather than checking once.
        waitUntil { name in visibleTexts(tab) && tab.findViewById<View>(R.id.ivChinese).isShown }
        // Grade 7 must appear as its label "七年级".
        assertTrue("七年级" in visibleTexts(tab))
        // Only the row keyed ":1" was seeded, so the math badge stays hidden.
        assertFalse(tab.findViewById<View>(R.id.ivMath).isShown)

        // Each pair is a tab link and the screen class it must start.
        for ((id, cls) in listOf(R.id.personInfoView to PersonInfoActivity::class.java, R.id.btnSetting to SettingActivity::class.java,
                R.id.myFavoritesView to CollectionListActivity::class.java, R.id.myFootprintView to ProductFootprintActivity::class.java,
                R.id.toChineseCharacter to ChineseCharacterDirActivity::class.java)) {
            tapOpens(main, id, cls)
        }
        // The bell's intent is used to build a real MessageActivity, so the test checks its
        // content and not just that it started.
        val messages = Robolectric.buildActivity(MessageActivity::class.java, tapOpens(main, R.id.btnBell, MessageActivity::class.java))
        assertTrue("通知" in messages.setup().get().texts())

        drainStarted()
        // The VIP center is a web page, so this tap is checked through the URL it opened rather
        // than a screen class.
        personalTab(main).findViewById<View>(R.id.vipCenterView).performClick()
        val vipPage = openedUrl()
        // The URL must start with the VIP center address plus "?name=" and end with "&grade=7",
        // the user's grade. The URL itself is the failure message.
        assertTrue(vipPage, vipPage.startsWith(AppConfig.VipCenter + "?name=") && vipPage.endsWith("&grade=7"))

        drainStarted()
        personalTab(main).findViewById<View>(R.id.itemHelper).performClick()
        // Help is a screen that hosts a web view. The wait passes once that view has loaded any
        // help center URL that carries a query.
        val help = started(HelpActivity::class.java)
        waitUntil { loadedUrls(help.webViewIn()).any { it.startsWith(AppConfig.getHelpCenterUrl() + "?") } }
    }

    @Test
    fun settingsOpenItsScreensAndAboutItsPagesAndUpdateCheck() {
        val main = loggedInWithGrade(7)
        personalTab(main).findViewById<View>(R.id.btnSetting).performClick()
        val settings = started(SettingActivity::class.java)
        // Each settings item is tapped after a drain, so startedIntent matches the screen this tap
        // opened.
        for ((id, cls) in listOf(R.id.itemResLockSetting to ParentLockActivity::class.java, R.id.itemMyAccountManager to AccountManagerActivity::class.java)) {
            drainStarted()
            settings.findViewById<View>(id).performClick()
            startedIntent(cls)
        }
        settings.findViewById<View>(R.id.itemNotiSetting).performClick()
        assertTrue(settings.getString(R.string.noti_setting) in started(NotificationSettingActivity::class.java).texts())

        drainStarted()
        settings.findViewById<View>(R.id.itemAbout).performClick()
        val about = started(AboutActivity::class.java)
        // The installed versionName must appear inside the about screen's version label.
        val version = about.packageManager.getPackageInfo(about.packageName, 0).versionName!!
        waitUntil { about.getString(R.string.cur_app_version_label_str, version) in about.texts() }
        // The red dot is not shown at once, so the test waits for it.
        waitUntil { about.findViewById<View>(R.id.redDotView).isShown }
        drainStarted()
        // The two links are checked by URL: the agreement exactly, the privacy page only by its
        // path suffix.
        about.tapText("用户协议")
        assertEquals(AppConfig.getUserAgreementUrl(), openedUrl())
        about.tapText("隐私政策")
        assertTrue(openedUrl().endsWith("/privacy.html"))
        drainStarted()
        // The update check item must start the update dialog activity.
        about.findViewById<View>(R.id.itemCheckUpdate).performClick()
        startedIntent(AppUpdateDialogActivity::class.java)
    }

    @Test
    fun aDroppedSessionSendsThePersonalLinksToLogin() {
        val main = loggedInWithGrade(7)
        val tab = personalTab(main)
        // A user-info refresh already on its way stores the session it read again: let it land, then drop the session.
        repeat(20) { waitUntil { true }; Thread.sleep(100) }
        // The session is dropped without rebuilding the tab, so the tab's links are tapped while
        // it still shows the logged-in user.
        logOutQuietly()
        // Each of these three links needs a session, so each must start LoginActivity instead of
        // its own screen.
        for (id in listOf(R.id.btnBell, R.id.btnSetting, R.id.myFootprintView)) {
            drainStarted()
            tab.findViewById<View>(id).performClick()
            val login = startedIntent(LoginActivity::class.java)
            // The login intent carries the route in its AROUTE_PATH extra, and that route must
            // begin with "/needLogin/".
            assertTrue(login.getStringExtra("AROUTE_PATH")!!.startsWith("/needLogin/"))
        }
    }
}
