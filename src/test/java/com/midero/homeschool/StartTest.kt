/*
 * Robolectric tests of the first launch against the test backend. Agreeing in the privacy dialog
 * moves WelcomeActivity on to MainActivity with its tabs, and a later WelcomeActivity then skips
 * the dialog. Pressing OK without ticking the agreement box finishes WelcomeActivity without
 * starting anything.
 */
package com.midero.homeschool

import android.content.Context
import androidx.fragment.app.DialogFragment
import org.robolectric.RuntimeEnvironment
import com.midero.homeschool.main.ui.activity.MainActivity
import com.midero.homeschool.main.ui.activity.WelcomeActivity
import com.midero.homeschool.main.ui.fragment.PrivacyFragment
import net.yiqijiao.zxb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Points AppConfig.baseUrl at the started backend before each test's activities are built.
        TestServer.start()
    }

    private fun privacyDialog(activity: WelcomeActivity): DialogFragment? =
        activity.supportFragmentManager.fragments.filterIsInstance<PrivacyFragment>().firstOrNull()

    @Test
    fun consentLeadsToMainActivityWithItsTabs() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // The privacy dialog is added asynchronously, so the test waits for its fragment before
        // reading its view.
        waitUntil { privacyDialog(welcome) != null }
        val dialog = privacyDialog(welcome)!!.requireView()
        dialog.findViewById<android.view.View>(R.id.cbAgreeAgreementBtn).performClick()
        dialog.findViewById<android.view.View>(R.id.btnOk).performClick()

        waitUntil { shadowOf(welcome).peekNextStartedActivity() != null }
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // WelcomeActivity finishes itself once it has started MainActivity.
        assertTrue(welcome.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Waits for the tab labels to appear, because MainActivity shows them only after its
        // start-up work has run.
        waitUntil { visibleTexts(main.window.decorView).containsAll(tabNames()) }

        // Consent stored during this test lasts across activities, so a second WelcomeActivity
        // goes straight on and no privacy dialog appears.
        val again = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitUntil { shadowOf(again).peekNextStartedActivity() != null }
        assertNull(privacyDialog(again))
    }

    @Test
    fun decliningClosesTheApp() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitUntil { privacyDialog(welcome) != null }
        // Pressing OK without ticking cbAgreeAgreementBtn is the decline path.
        privacyDialog(welcome)!!.requireView().findViewById<android.view.View>(R.id.btnOk).performClick()
        waitUntil { welcome.isFinishing }
        // A declined start finishes the screen without starting any other activity.
        assertNull(shadowOf(welcome).peekNextStartedActivity())
    }

    // The VIP tab shows only for a grade that has it; a new user has none yet.
    private fun tabNames() = listOf(R.string.discovery, R.string.wrong_book1, R.string.my)
        .map { context.getString(it) }
}
