/*
 * Checks the parent lock opened from settings. One test sets a four-digit number, fails to clear
 * it with a wrong one, then clears it with the right one. The other loads a lock stored on the
 * server before login and clears it by SMS code. The server side is the stub's parent_locks table,
 * keyed by user id; the app side is the switch on ParentLockActivity. Set and clear both go
 * through the same lock button, which opens an OperationFragmentDialog.
 */
package com.midero.homeschool.user

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import com.midero.homeschool.TestServer
import com.midero.homeschool.main.ui.activity.MainActivity
import com.midero.homeschool.main.ui.activity.SettingActivity
import com.midero.homeschool.user.ui.activity.ParentLockClearActivity
import com.midero.homeschool.main.ui.view.OperationFragmentDialog
import com.midero.homeschool.user.ui.activity.ParentLockActivity
import com.midero.homeschool.view.CodeInputView
import com.midero.homeschool.waitUntil
import com.google.gson.JsonObject
import net.yiqijiao.zxb.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ParentLockTest {
    @Before
    fun setUp() {
        TestServer.start()
        logOutQuietly()
    }

    @After
    fun tearDown() = logOutQuietly()

    /**
     * Returns the user's lock row, or null when none is stored; clearing the lock removes the row.
     */
    private fun lockOnServer(phone: String) =
        server().state().table("parent_locks")[server().state().userByPhone(phone).id]

    private fun openParentLock(main: MainActivity): ParentLockActivity {
        waitUntil { main.findViewById<View>(R.id.btnSetting)?.let { it.isShown && it.hasOnClickListeners() } == true }
        main.findViewById<View>(R.id.btnSetting).performClick()
        val settings = nextAppActivity<SettingActivity>()
        settings.findViewById<View>(R.id.itemResLockSetting).performClick()
        return nextAppActivity<ParentLockActivity>()
    }

    private fun ParentLockActivity.lockDialog(): OperationFragmentDialog {
        // The dialog is a fragment. Waiting until it is added ensures it is attached, and the last
        // one is taken because set and clear each add another.
        waitUntil { supportFragmentManager.fragments.any { it is OperationFragmentDialog && it.isAdded } }
        return supportFragmentManager.fragments.last { it is OperationFragmentDialog } as OperationFragmentDialog
    }

    private fun ParentLockActivity.switchOn() = findViewById<CompoundButton>(R.id.parentLockSwitchView).isChecked

    @Test
    fun setThenClearWithTheNumber() {
        val phone = newPhone()
        val main = loggedInMain(phone)
        val page = openParentLock(main)
        assertFalse(page.switchOn())
        page.findViewById<View>(R.id.btnLockView).performClick()
        val set = page.lockDialog()
        // No confirm button is tapped: filling both inputs with the same four digits is all it
        // takes to set the lock.
        set.findContentView<CodeInputView>(R.id.codeInputView).setText("2468")
        set.findContentView<CodeInputView>(R.id.codeInputConfirmView).setText("2468")
        waitUntil { page.switchOn() }
        // The server keeps the number as entered.
        assertEquals("2468", lockOnServer(phone)!!.get("parent_lock_number").asString)

        // Waits past the click throttle before tapping the lock button again.
        pastThrottle()
        page.findViewById<View>(R.id.btnLockView).performClick()
        val clear = page.lockDialog()
        // A wrong number shows the error view and leaves the switch on, checked at once without
        // waiting.
        clear.findContentView<CodeInputView>(R.id.codeInputView).setText("1357")
        assertTrue(clear.findContentView<View>(R.id.pwdErrorView).visibility == View.VISIBLE)
        assertTrue(page.switchOn())
        clear.findContentView<CodeInputView>(R.id.codeInputView).setText("2468")
        // The right number clears the lock, turning the switch off and removing the server row.
        waitUntil { !page.switchOn() }
        assertNull(lockOnServer(phone))
    }

    @Test
    fun lockSetEarlierIsLoadedAndClearedBySms() {
        val phone = newPhone()
        server().state().createUser(phone, "pass1234")
        // A row with parent_lock_status 1 and number 9090 stands for a lock that was set before
        // this login.
        server().state().table("parent_locks")[server().state().userByPhone(phone).id] = JsonObject().apply {
            addProperty("parent_lock_status", 1)
            addProperty("parent_lock_number", "9090")
        }
        val main = loggedInMain(phone)
        val page = openParentLock(main)
        waitUntil { page.switchOn() }
        page.findViewById<View>(R.id.btnLockView).performClick()
        // forgetPwdView opens the SMS clear screen instead of asking for the number.
        page.lockDialog().findContentView<View>(R.id.forgetPwdView).performClick()
        val clearPage = nextAppActivity<ParentLockClearActivity>()
        waitUntil { clearPage.findViewById<View>(R.id.btn_verify).hasOnClickListeners() }
        clearPage.findViewById<View>(R.id.btn_verify).performClick()
        // The clear screen's code is read only once its label shows 秒, like the other code forms.
        waitUntil { clearPage.findViewById<android.widget.TextView>(R.id.btn_verify).text.contains("秒") }
        clearPage.findViewById<EditText>(R.id.et_verify_view).setText(StubServer.lastSmsCode(phone))
        waitUntil { clearPage.findViewById<View>(R.id.btnClearPwd).isEnabled }
        clearPage.findViewById<View>(R.id.btnClearPwd).performClick()
        // Once the clear screen finishes, the server row must be gone and the lock page's switch
        // off.
        waitUntil { clearPage.isFinishing }
        assertNull(lockOnServer(phone))
        assertFalse(page.switchOn())
    }
}
