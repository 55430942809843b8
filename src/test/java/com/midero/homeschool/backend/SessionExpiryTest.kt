/*
 * Logs a user in, expires that user's sessions on the server, and launches the app. It then
 * follows the started SessionOverdueActivity, presses its logout button, and expects MainActivity
 * to start with the user logged out.
 */
package com.midero.homeschool.backend

import com.midero.homeschool.TestServer
import com.midero.homeschool.launchApp
import com.midero.homeschool.main.ui.activity.MainActivity
import com.midero.homeschool.main.ui.activity.SessionOverdueActivity
import com.midero.homeschool.user.UserBiz
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionExpiryTest {
    @Test
    fun expiredSessionOpensOverdueScreenWhoseButtonLogsOut() {
        val server = TestServer.start()
        val phone = freshPhone()
        logIn(phone)
        // The session is expired after login and before launch, so the first requests of the new
        // launch meet it.
        server.state().expireSessions(server.state().userByPhone(phone).id)

        val main = launchApp()
        val overdue = Robolectric.buildActivity(SessionOverdueActivity::class.java,
            awaitStarted(main, SessionOverdueActivity::class.java)).setup().get()
        overdue.binding.logoutButton.performClick()
        awaitStarted(overdue, MainActivity::class.java)
        assertFalse(UserBiz.getInstance().isLoggedIn())
    }
}
