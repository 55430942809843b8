package com.midero.homeschool

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.midero.homeschool.main.ui.activity.WelcomeActivity
import com.midero.homeschool.main.ui.fragment.PrivacyFragment
import net.yiqijiao.zxb.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start on its host, Robolectric: boots the manifest's Application, starts the backend
 * stand-in, launches the launcher activity and prints the screen it reaches. With
 * -Dconsent=agree it ticks and confirms the privacy dialog as a person would.
 * Run: mvn -B test -Dtest=StartApp -Dconsent=agree
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        println("backend stand-in at ${TestServer.start().start()}")
        var activity: Activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        runCatching { waitUntil(5_000) { shadowOf(activity).peekNextStartedActivity() != null || privacy(activity) != null } }
        val dialog = privacy(activity)
        if (dialog != null) {
            print(activity, dialog.requireView())
            if (System.getProperty("consent") != "agree") return
            dialog.requireView().findViewById<android.view.View>(R.id.cbAgreeAgreementBtn).performClick()
            dialog.requireView().findViewById<android.view.View>(R.id.btnOk).performClick()
            waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        }
        val next = shadowOf(activity).nextStartedActivity ?: return print(activity, activity.window.decorView)
        activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        runCatching { waitUntil(3_000) { false } }
        print(activity, activity.window.decorView)
    }

    private fun privacy(activity: Activity) = (activity as FragmentActivity).supportFragmentManager.fragments
        .filterIsInstance<PrivacyFragment>().firstOrNull()

    private fun print(activity: Activity, root: android.view.View) {
        println("== screen: ${activity.javaClass.name}")
        visibleTexts(root).forEach { println("   $it") }
    }
}
