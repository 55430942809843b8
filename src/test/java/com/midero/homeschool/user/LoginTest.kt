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
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

private val phones = AtomicLong(System.currentTimeMillis() % 10_000_000)

/** A phone number no test has used in this JVM. */
fun newPhone(): String = "139" + (phones.incrementAndGet() % 100_000_000).toString().padStart(8, '0')

/** Clicks the nearest clickable view around the shown text [text] under [root]. */
fun clickText(root: View, text: String) {
    fun find(v: View): View? = when {
        !v.isShown -> null
        v is TextView && v.text?.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    var v: View? = find(root) ?: error("no \"$text\" shown; shown: ${visibleTexts(root)}")
    while (v != null && !v.isClickable) v = v.parent as? View
    v!!.performClick()
}

/** Shows the activity of class [name] the app started last (by ARouter or an activity); others started before it are passed over. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> nextAppActivity(name: String): T {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    var intent: android.content.Intent? = null
    waitUntil {
        while (intent == null) {
            val next = app.nextStartedActivity ?: break
            if (next.component?.className == name) intent = next
        }
        intent != null
    }
    return Robolectric.buildActivity(Class.forName(name) as Class<T>, intent).setup().get()
}

inline fun <reified T : Activity> nextAppActivity(): T = nextAppActivity(T::class.java.name)

inline fun <reified F : Fragment> LoginActivity.shown(): F {
    waitUntil { supportFragmentManager.fragments.lastOrNull() is F }
    return supportFragmentManager.fragments.last() as F
}

/** Taps the bottom tab "我的" (TabView id 3). */
fun clickMyTab(main: MainActivity) {
    fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
    fun myTab() = views(main.window.decorView).firstOrNull { it is TabView && it.distinctId == 3 }
    waitUntil { myTab() != null }
    (myTab()!!.parent as View).performClick()
}

/** Logs in from the "我的" tab as a user would; returns the main screen and the login screen. */
fun openLoginFromMyTab(): Pair<MainActivity, LoginActivity> {
    val main = launchApp()
    clickMyTab(main)
    return main to nextAppActivity<LoginActivity>()
}

/** Start screen → phone → number → continue; returns the screen the server's flags lead to. */
fun enterPhone(login: LoginActivity, phone: String) {
    waitUntil { login.findViewById<View>(R.id.btnPhone)?.hasOnClickListeners() == true }
    login.findViewById<View>(R.id.btnPhone).performClick()
    waitUntil { login.findViewById<View>(R.id.btnContinueLayout)?.hasOnClickListeners() == true }
    login.findViewById<EditText>(R.id.phoneNumberView).setText(phone)
    waitUntil { login.findViewById<View>(R.id.btnContinueLayout).isEnabled }
    login.findViewById<View>(R.id.btnContinueLayout).performClick()
}

fun fillAndSubmit(page: AccountPasswordFragment, code: String?, pwd: String?) {
    val root = page.requireView()
    waitUntil { root.findViewById<View>(R.id.btnOkLayout).hasOnClickListeners() }
    code?.let { root.findViewById<EditText>(R.id.et_verify_view).setText(it) }
    pwd?.let { root.findViewById<EditText>(R.id.etPwdView).setText(it) }
    waitUntil { root.findViewById<View>(R.id.btnOkLayout).isEnabled }
    root.findViewById<View>(R.id.btnOkLayout).performClick()
}

fun server(): StubServer = TestServer.start()

/** Lets the app's one-second click throttle (real time) pass before a button is tapped again. */
fun pastThrottle() = Thread.sleep(1100)

/** A user the server holds, logged in through the "我的" tab by password; returns the main screen. */
fun loggedInMain(phone: String = newPhone()): MainActivity {
    if (server().state().userByPhone(phone) == null) server().state().createUser(phone, "pass1234")
    val (main, login) = openLoginFromMyTab()
    enterPhone(login, phone)
    fillAndSubmit(login.shown<AccountLoginPwdFragment>(), null, "pass1234")
    waitUntil { login.isFinishing && UserBiz.getInstance().getCurrentUserInfo()?.phone == phone }
    val pager = main.findViewById<ViewPager>(R.id.mainViewLayout)
    if (pager.currentItem != pager.adapter!!.count - 1) clickMyTab(main)
    return main
}

fun logOutQuietly() {
    val biz = UserBiz.getInstance()
    synchronized(UserBiz::class) {
        val f = UserBiz::class.java.getDeclaredField("sessionId").apply { isAccessible = true }
        f.set(biz, null)
        UserBiz::class.java.getDeclaredField("jwtToken").apply { isAccessible = true }.set(biz, null)
    }
    EventBus.getDefault().removeAllStickyEvents()
}
