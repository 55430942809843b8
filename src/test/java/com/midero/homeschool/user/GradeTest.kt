/*
 * Checks how the app gets the user's grade. A guest picks one on the first-start grade screen, and
 * a logged-in user whose server grade is 0 is asked again on the next launch. Both tests check the
 * value stored under USER_SEL_GRADE in the GLOBAL_USER_SETTING preferences, and the grade UserBiz
 * reports.
 */
package com.midero.homeschool.user

import android.view.View
import com.midero.homeschool.TestServer
import com.midero.homeschool.launchApp
import com.midero.homeschool.main.ui.activity.SetNotLoginGradeActivity
import com.midero.homeschool.waitUntil
import net.yiqijiao.zxb.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import preference.PreferenceHelper

@RunWith(RobolectricTestRunner::class)
class GradeTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.start()
        logOutQuietly()
    }

    @After
    fun tearDown() = logOutQuietly()

    /**
     * Reads USER_SEL_GRADE with 0 as the default. Casting through Number accepts whichever numeric
     * type the helper returns.
     */
    private fun storedGrade() = (PreferenceHelper.get(app, "USER_SEL_GRADE", 0, "GLOBAL_USER_SETTING") as Number).toInt()

    @Test
    fun guestPicksAGradeAtTheStart() {
        launchApp()
        val page = nextAppActivity<SetNotLoginGradeActivity>()
        // Picking 四年级 is expected to store 4.
        clickText(page.window.decorView, "四年级")
        page.findViewById<View>(R.id.btnContinueView).performClick()
        waitUntil { page.isFinishing }
        assertEquals(4, storedGrade())
        assertEquals(4, UserBiz.getInstance().getGrade(app))
    }

    /** A logged-in user whose server grade is unsupported is asked again on the next start (GradeOptHelper). */
    @Test
    fun userWithoutGradeIsAskedOnTheNextStart() {
        val phone = newPhone()
        loggedInMain(phone)
        // Precondition: a user created through this login has grade 0 on the server.
        assertEquals(0, server().state().userByPhone(phone).grade)
        val main = launchApp()
        waitUntil { UserBiz.getInstance().isLoggedIn() }
        pickOption(main, "五年级")
        // The pick must reach the server as 5 and also be stored locally as 5; these are checked
        // separately.
        waitUntil { server().state().userByPhone(phone).grade == 5 }
        waitUntil { storedGrade() == 5 }
        assertTrue(UserBiz.getInstance().getGrade(app) == 5)
    }
}
