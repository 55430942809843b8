/*
 * Holds the shared helpers the user tests use to drive the app, followed by the login tests
 * themselves. The helpers find and tap views by text or id, and build the next started activity
 * from the intent the app recorded. They also log in through the 我的 tab by password, and clear the
 * session both from memory and from KeyValueStore between tests. Phone numbers come from a counter
 * seeded from the clock, so each test works on a number no earlier test in this JVM used.
 * assertLoggedInAs checks that the app, the stub server, the store and the event bus all agree
 * after a login.
 */
package com.midero.homeschool.user

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import chapter.LoginSuccessEvent
import com.midero.homeschool.TestServer
import com.midero.homeschool.launchApp
import com.midero.homeschool.main.KeyValueStore
import com.midero.homeschool.main.ui.activity.MainActivity
import com.midero.homeschool.main.ui.view.TabView
import com.midero.homeschool.main.ui.activity.SettingActivity
import com.midero.homeschool.studytool.ui.ChineseCharacterDirActivity
import com.midero.homeschool.user.ui.activity.LoginActivity
import com.midero.homeschool.user.ui.fragment.AccountForgetPwdFragment
import com.midero.homeschool.user.ui.fragment.AccountLoginCodeFragment
import com.midero.homeschool.user.ui.fragment.AccountLoginPwdFragment
import com.midero.homeschool.user.ui.fragment.AccountPasswordFragment
import com.midero.homeschool.user.ui.fragment.AccountRegistFragment
import com.midero.homeschool.user.ui.fragment.AccountSetPwdFragment
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.visibleTexts
import com.midero.homeschool.waitUntil
import net.yiqijiao.zxb.R
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

/**
 * The seed is the current millisecond count modulo 10,000,000. newPhone adds one and keeps the
 * last 8 digits, zero-padded after 139, so a counter of 1234567 gives 13901234567, always 11
 * digits.
 */
private val phones = AtomicLong(System.currentTimeMillis() % 10_000_000)

/** A phone number no test has used in this JVM. */
fun newPhone(): String = "139" + (phones.incrementAndGet() % 100_000_000).toString().padStart(8, '0')

/** Clicks the nearest clickable view around the shown text [text] under [root]. */
fun clickText(root: View, text: String) {
    // Depth-first search returning the first shown TextView, in child order, whose text equals
    // [text]. A hidden view ends its branch, since nothing under it is shown.
    fun find(v: View): View? = when {
        !v.isShown -> null
        v is TextView && v.text?.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    // On a miss, the error lists the texts that are shown, via visibleTexts.
    var v: View? = find(root) ?: error("no \"$text\" shown; shown: ${visibleTexts(root)}")
    // The label is often a plain TextView inside a clickable row, so this climbs parents until one
    // is clickable. If no ancestor is clickable, v ends up null and the !! throws.
    while (v != null && !v.isClickable) v = v.parent as? View
    v!!.performClick()
}

/** Shows the activity of class [name] the app started last (by ARouter or an activity); others started before it are passed over. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> nextAppActivity(name: String): T {
    // Robolectric records every started intent, and nextStartedActivity hands them out oldest
    // first. Intents for other classes are consumed and dropped here.
    val app = shadowOf(RuntimeEnvironment.getApplication())
    var intent: android.content.Intent? = null
    // Each poll drains recorded intents until one names the class. The break ends a poll when none
    // are left, and waitUntil tries again.
    waitUntil {
        while (intent == null) {
            val next = app.nextStartedActivity ?: break
            if (next.component?.className == name) intent = next
        }
        intent != null
    }
    // setup() takes the new activity through create, start and resume with the recorded intent, so
    // its extras are visible to it.
    return Robolectric.buildActivity(Class.forName(name) as Class<T>, intent).setup().get()
}

/**
 * Matches by the class name of T.
 */
inline fun <reified T : Activity> nextAppActivity(): T = nextAppActivity(T::class.java.name)

/**
 * The fragment added last is the one the login flow shows. The wait ends once it is an F, so this
 * returns the page the flow reached.
 */
inline fun <reified F : Fragment> LoginActivity.shown(): F {
    waitUntil { supportFragmentManager.fragments.lastOrNull() is F }
    return supportFragmentManager.fragments.last() as F
}

/** Taps the bottom tab "我的" (TabView id 3). */
fun clickMyTab(main: MainActivity) {
    // Flattens the whole view tree, with each view before its children.
    fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
    // Looked up again on each call, because the tab may not exist before the wait.
    fun myTab() = views(main.window.decorView).firstOrNull { it is TabView && it.distinctId == 3 }
    waitUntil { myTab() != null }
    (myTab()!!.parent as View).performClick()
}

/** Logs in from the "我的" tab as a user would; returns the main screen and the login screen. */
fun openLoginFromMyTab(): Pair<MainActivity, LoginActivity> {
    val main = launchApp()
    clickMyTab(main)
    // Tapping 我的 while logged out is expected to start LoginActivity.
    return main to nextAppActivity<LoginActivity>()
}

/** Login opened from the "我的" tab with [phone] entered; unless [known] is false the server first holds [phone] with [password]. */
private fun phoneEntered(phone: String, password: String? = "pass1234", known: Boolean = true): Pair<MainActivity, LoginActivity> {
    // The user is created only if the number is new, so a second call keeps the first password. A
    // null password creates a user without one, which leads to the set-password page.
    if (known && server().state().userByPhone(phone) == null) server().state().createUser(phone, password)
    val (main, login) = openLoginFromMyTab()
    enterPhone(login, phone)
    return main to login
}

/** Start screen → phone → number → continue; returns the screen the server's flags lead to. */
fun enterPhone(login: LoginActivity, phone: String) {
    // Each button is tapped only once it has a click listener; a tap before that would have no
    // effect.
    waitUntil { login.findViewById<View>(R.id.btnPhone)?.hasOnClickListeners() == true }
    login.findViewById<View>(R.id.btnPhone).performClick()
    waitUntil { login.findViewById<View>(R.id.btnContinueLayout)?.hasOnClickListeners() == true }
    login.findViewById<EditText>(R.id.phoneNumberView).setText(phone)
    // Continue is tapped only once it is enabled, which the form does after it accepts the number.
    waitUntil { login.findViewById<View>(R.id.btnContinueLayout).isEnabled }
    login.findViewById<View>(R.id.btnContinueLayout).performClick()
}

/**
 * Used by every AccountPasswordFragment page. A null [code] or [pwd] leaves that field untouched;
 * the helper then waits for OK to become enabled and taps it.
 */
fun fillAndSubmit(page: AccountPasswordFragment, code: String?, pwd: String?) {
    val root = page.requireView()
    waitUntil { root.findViewById<View>(R.id.btnOkLayout).hasOnClickListeners() }
    code?.let { root.findViewById<EditText>(R.id.et_verify_view).setText(it) }
    pwd?.let { root.findViewById<EditText>(R.id.etPwdView).setText(it) }
    waitUntil { root.findViewById<View>(R.id.btnOkLayout).isEnabled }
    root.findViewById<View>(R.id.btnOkLayout).performClick()
}

/**
 * Returns the StubServer that TestServer.start() gives.
 */
fun server(): StubServer = TestServer.start()

/** Android pauses [activity] while a screen it opened shows and resumes it when that one finishes; Robolectric leaves it resumed. */
fun returnTo(activity: Activity) {
    // Robolectric keeps the controller in a private field of the shadow, so it is read by
    // reflection in order to call pause and resume.
    val controller = ShadowActivity::class.java.getDeclaredField("controller").apply { isAccessible = true }
    (controller.get(shadowOf(activity)) as ActivityController<*>).pause().resume()
}

/** Lets the app's one-second click throttle (real time) pass before a button is tapped again. */
fun pastThrottle() = Thread.sleep(1100)

/** A user the server holds, logged in through the "我的" tab by password; returns the main screen. */
fun loggedInMain(phone: String = newPhone()): MainActivity {
    val (main, login) = phoneEntered(phone)
    fillAndSubmit(login.shown<AccountLoginPwdFragment>(), null, "pass1234")
    // The login is done only when the login screen is finishing and UserBiz holds this phone.
    waitUntil { login.isFinishing && UserBiz.getInstance().getCurrentUserInfo()?.phone == phone }
    // Without this pause and resume, main never sees the return from login.
    returnTo(main)
    val pager = main.findViewById<ViewPager>(R.id.mainViewLayout)
    // The last pager page is the 我的 tab, which is tapped only if the pager is not already there.
    if (pager.currentItem != pager.adapter!!.count - 1) clickMyTab(main)
    return main
}

/** Forgets the session in memory and in the store (the store outlives a test, so the next start would log in again). */
fun logOutQuietly() {
    val biz = UserBiz.getInstance()
    // Clears the private sessionId and jwtToken fields by reflection while holding the lock on the
    // UserBiz class.
    synchronized(UserBiz::class) {
        val f = UserBiz::class.java.getDeclaredField("sessionId").apply { isAccessible = true }
        f.set(biz, null)
        UserBiz::class.java.getDeclaredField("jwtToken").apply { isAccessible = true }.set(biz, null)
    }
    val app = RuntimeEnvironment.getApplication()
    // The store writes run on a separate thread, and get() blocks until both are done.
    Executors.newSingleThreadExecutor().submit {
        // Empty strings are written rather than removing the keys. After logout the app's own
        // stored session also reads as an empty string.
        KeyValueStore.saveString(app, "KEY_SESSION_ID", "")
        KeyValueStore.saveString(app, "KEY_JWT_TOKEN", "")
    }.get()
    // Otherwise sticky events such as LoginSuccessEvent would still be there for the next test.
    EventBus.getDefault().removeAllStickyEvents()
}

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before
    fun setUp() {
        TestServer.start()
        logOutQuietly()
    }

    @After
    fun tearDown() = logOutQuietly()

    /**
     * Reads KEY_SESSION_ID on a one-off thread, the same way logOutQuietly writes it.
     */
    private fun storedSession(): String = Executors.newSingleThreadExecutor().submit<String> {
        KeyValueStore.loadString(RuntimeEnvironment.getApplication(), "KEY_SESSION_ID")
    }.get()

    /**
     * Checks a single login on every layer: the login screen finishing, UserBiz holding the phone,
     * and the stub knowing the session and JWT. It also checks that the store has the session, a
     * sticky LoginSuccessEvent exists, and the server logged a login record. Finally main must be
     * on its last tab, and [password], when given, must equal the server's copy.
     */
    private fun assertLoggedInAs(phone: String, login: LoginActivity, main: MainActivity, password: String? = null) {
        waitUntil { login.isFinishing }
        returnTo(main)
        val biz = UserBiz.getInstance()
        assertTrue(biz.isLoggedIn())
        assertEquals(phone, biz.getCurrentUserInfo()!!.phone)
        assertNotNull(server().state().session(biz.getSessionId(), biz.getJwtToken()))
        assertEquals(biz.getSessionId(), storedSession())
        assertNotNull(EventBusHelper.getStickyEvent(LoginSuccessEvent::class.java))
        val userId = server().state().userByPhone(phone).id
        // The login record may arrive after login finishes, so this waits for one carrying the
        // user's id.
        waitUntil { server().state().table("login_records").values.any { it.get("user_id").asString == userId } }
        val pager = main.findViewById<ViewPager>(R.id.mainViewLayout)
        val myTab = pager.adapter!!.count - 1
        waitUntil { pager.currentItem == myTab }
        password?.let { assertEquals(it, server().state().userByPhone(phone).password) }
    }

    @Test
    fun newPhoneRegistersWithCodeAndPassword() {
        val phone = newPhone()
        // With known = false the stub does not know the number, so the flow leads to the
        // registration page.
        val (main, login) = phoneEntered(phone, known = false)
        val page = login.shown<AccountRegistFragment>()
        // No send button is tapped, so the code read here is one the flow requested by itself.
        fillAndSubmit(page, StubServer.lastSmsCode(phone), "abc12345")
        assertLoggedInAs(phone, login, main, "abc12345")
    }

    @Test
    fun wrongPasswordShowsServerErrorThenRightOneLogsIn() {
        val phone = newPhone()
        val (main, login) = phoneEntered(phone, "right123")
        val page = login.shown<AccountLoginPwdFragment>()
        fillAndSubmit(page, null, "wrong123")
        // The server's error text is shown as a toast, and the login screen stays open.
        waitUntil { ShadowToast.getTextOfLatestToast() == "手机号或密码错误" }
        assertFalse(login.isFinishing)
        assertFalse(UserBiz.getInstance().isLoggedIn())
        // Waits past the one-second click throttle so that the second submit is not dropped.
        pastThrottle()
        fillAndSubmit(page, null, "right123")
        assertLoggedInAs(phone, login, main)
    }

    @Test
    fun userWithoutPasswordSetsOne() {
        val phone = newPhone()
        // A null password leaves the user without one, so the flow leads to the set-password page.
        val (main, login) = phoneEntered(phone, null)
        fillAndSubmit(login.shown<AccountSetPwdFragment>(), StubServer.lastSmsCode(phone), "new12345")
        assertLoggedInAs(phone, login, main, "new12345")
    }

    @Test
    fun codeLoginAsksForAFreshCodeAndRejectsAWrongOne() {
        val phone = newPhone()
        val (main, login) = phoneEntered(phone)
        tapPwdPageLink(login, R.id.subFunTvLeftView)
        val page = login.shown<AccountLoginCodeFragment>()
        waitUntil { page.requireView().findViewById<View>(R.id.btn_verify).hasOnClickListeners() }
        page.requireView().findViewById<View>(R.id.btn_verify).performClick()
        waitUntil { page.requireView().findViewById<TextView>(R.id.btn_verify).text.contains("秒") }
        val code = StubServer.lastSmsCode(phone)
        // The wrong code is the right one plus one, wrapped to 4 digits: 0420 gives 0421, and 9999
        // gives 0000.
        val wrong = ((code.toInt() + 1) % 10_000).toString().padStart(4, '0')
        fillAndSubmit(page, wrong, null)
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误或已失效" }
        assertFalse(login.isFinishing)
        pastThrottle()
        // The right code is sent only after the throttle has passed.
        fillAndSubmit(page, code, null)
        assertLoggedInAs(phone, login, main)
    }

    @Test
    fun forgottenPasswordIsResetByCode() {
        val phone = newPhone()
        val (main, login) = phoneEntered(phone, "old12345")
        tapPwdPageLink(login, R.id.subFunTvRightView)
        fillAndSubmit(login.shown<AccountForgetPwdFragment>(), StubServer.lastSmsCode(phone), "fresh123")
        assertLoggedInAs(phone, login, main, "fresh123")
    }

    @Test
    fun needLoginScreenOpensLoginFirstAndThenItself() {
        val phone = newPhone()
        server().state().createUser(phone, "pass1234")
        launchApp()
        // Opening a screen that needs login is expected to start login first, with the screen's
        // route in the AROUTE_PATH extra.
        ChineseCharacterDirActivity.navigateWithLogin()
        val login = nextAppActivity<LoginActivity>()
        assertEquals("/needLogin/chineseCharacterDir", login.intent.getStringExtra("AROUTE_PATH"))
        enterPhone(login, phone)
        fillAndSubmit(login.shown<AccountLoginPwdFragment>(), null, "pass1234")
        val started = shadowOf(RuntimeEnvironment.getApplication())
        // Pulls recorded starts lazily until ChineseCharacterDirActivity appears. The sequence
        // ends when nextStartedActivity returns null, and the wait then polls again.
        waitUntil { generateSequence { started.nextStartedActivity }.any { it.component?.className == ChineseCharacterDirActivity::class.java.name } }
    }

    /** Taps the link [id] ("code login" left, "forgot password" right) under the password page's button. */
    private fun tapPwdPageLink(login: LoginActivity, id: Int) {
        val root = login.shown<AccountLoginPwdFragment>().requireView()
        waitUntil { root.findViewById<View>(id).isShown }
        val tv = root.findViewById<TextView>(id)
        // The link is a ClickableSpan inside the text, so the test calls the span's onClick
        // directly rather than clicking the view.
        val text = tv.text as android.text.Spanned
        text.getSpans(0, text.length, android.text.style.ClickableSpan::class.java).first().onClick(tv)
    }

    @Test
    fun wechatLoginWithoutWechatSaysSoAndStays() {
        val (_, login) = openLoginFromMyTab()
        waitUntil { login.findViewById<View>(R.id.btnWechat)?.hasOnClickListeners() == true }
        login.findViewById<View>(R.id.btnWechat).performClick()
        // No WeChat app is installed in the test environment, so the app shows its install tip
        // instead of logging in.
        waitUntil { ShadowToast.showedToast(login.getString(R.string.wechat_install_tips)) }
        assertFalse(login.isFinishing)
        assertFalse(UserBiz.getInstance().isLoggedIn())
        assertEquals(null, EventBusHelper.getStickyEvent(LoginSuccessEvent::class.java))
    }

    @Test
    fun logoutFromSettingsClearsTheSession() {
        val main = loggedInMain()
        // The session is captured before logout, so the last assert shows there was a non-empty
        // session to clear.
        val session = UserBiz.getInstance().getSessionId()
        waitUntil { main.findViewById<View>(R.id.btnSetting)?.let { it.isShown && it.hasOnClickListeners() } == true }
        main.findViewById<View>(R.id.btnSetting).performClick()
        val settings = nextAppActivity<SettingActivity>()
        settings.findViewById<View>(R.id.btnLoginOut).performClick()
        assertFalse(UserBiz.getInstance().isLoggedIn())
        // Logging out is expected to start MainActivity again.
        nextAppActivity<MainActivity>()
        assertEquals("", storedSession())
        assertEquals(null, UserBiz.getInstance().getCurrentUserInfo())
        assertTrue(session!!.isNotEmpty())
    }
}
