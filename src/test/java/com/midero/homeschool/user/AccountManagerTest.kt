/*
 * Drives the account manager screen end to end under Robolectric against the StubServer. Each test
 * logs in a new phone number, opens settings and then the account manager, and checks both what
 * the screen shows and what the stub server stored. The password and phone forms are fragments
 * reached by tapping a row; they are filled in and submitted with the SMS code the stub last
 * issued for the number. The QQ test installs QQ client data through Platform.installClient,
 * binds, then unbinds after a confirm dialog. It then seeds a clashing platform row so that a
 * second user's bind is refused.
 */
package com.midero.homeschool.user

import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.sharesdk.framework.Platform
import cn.sharesdk.tencent.qq.QQ
import com.google.gson.JsonObject
import com.midero.homeschool.TestServer
import com.midero.homeschool.main.ui.activity.SettingActivity
import com.midero.homeschool.user.ui.activity.AccountManagerActivity
import com.midero.homeschool.user.ui.fragment.BaseAccountFragment
import com.midero.homeschool.user.ui.fragment.ModifyPasswordFragment
import com.midero.homeschool.user.ui.fragment.ModifyPhoneFragment
import com.midero.homeschool.waitUntil
import net.yiqijiao.zxb.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class AccountManagerTest {
    @Before
    fun setUp() {
        TestServer.start()
        // The session is cleared before each test because the stored session would otherwise log
        // the app straight in on start.
        logOutQuietly()
    }

    @After
    fun tearDown() {
        logOutQuietly()
        // Resets the QQ client data installed by the QQ test so that it does not carry over into
        // other tests.
        Platform.installClient(QQ.NAME, null)
    }

    private fun openAccountManager(phone: String): AccountManagerActivity {
        val main = loggedInMain(phone)
        // The settings button is tapped only once it is both shown and has a click listener. Until
        // then the tap has no effect, and nextAppActivity would wait for a screen that never
        // starts.
        waitUntil { main.findViewById<View>(R.id.btnSetting)?.let { it.isShown && it.hasOnClickListeners() } == true }
        main.findViewById<View>(R.id.btnSetting).performClick()
        // Each following screen is built by nextAppActivity from the intent the app recorded,
        // because Robolectric only records the start.
        nextAppActivity<SettingActivity>().findViewById<View>(R.id.itemMyAccountManager).performClick()
        return nextAppActivity()
    }

    /**
     * Taps [row] and returns the root view of the F fragment it opens. Waiting until the fragment
     * is resumed ensures its view exists, so requireView has one to return.
     */
    private inline fun <reified F : BaseAccountFragment> AccountManagerActivity.form(row: View): View {
        row.performClick()
        waitUntil { supportFragmentManager.fragments.any { it is F && it.isResumed } }
        return supportFragmentManager.fragments.first { it is F }.requireView()
    }

    /** Asks for a code for [phone] and submits the form with it. */
    private fun submitWithCode(root: View, phone: String) {
        root.findViewById<View>(R.id.btnVerify).performClick()
        // A label containing 秒 (seconds) is taken as the sign that the code was sent, so
        // lastSmsCode is read only after the stub has issued one.
        waitUntil { root.findViewById<TextView>(R.id.btnVerify).text.contains("秒") }
        root.findViewById<EditText>(R.id.codeView).setText(StubServer.lastSmsCode(phone))
        // Continue becomes enabled only once the form accepts its input, so the tap waits for
        // that.
        waitUntil { root.findViewById<View>(R.id.btnContinueLayout).isEnabled }
        root.findViewById<View>(R.id.btnContinueLayout).performClick()
    }

    @Test
    fun bindStatusShownAndPasswordChangedWithSmsCode() {
        val phone = newPhone()
        val page = openAccountManager(phone)
        waitUntil { page.vBinding.phoneText.isShown }
        // newPhone always yields 11 digits, so substring(7) is the last four digits (13900001234
        // gives 1234). Only the last four shown characters are compared.
        assertEquals(phone.substring(7), page.vBinding.phoneText.text.takeLast(4).toString())
        assertEquals(View.VISIBLE, page.vBinding.bindQqText.visibility)
        assertEquals(View.VISIBLE, page.vBinding.bindWeChatText.visibility)

        val root = page.form<ModifyPasswordFragment>(page.vBinding.modifyPassText)
        root.findViewById<EditText>(R.id.passwordView).setText("changed99")
        submitWithCode(root, phone)
        waitUntil { ShadowToast.getTextOfLatestToast() == page.getString(R.string.modify_succeed) }
        // Passes only if the stub keeps the password exactly as typed.
        assertEquals("changed99", server().state().userByPhone(phone).password)
    }

    @Test
    fun phoneChangedToANewNumberWithItsCode() {
        val phone = newPhone()
        val page = openAccountManager(phone)
        val root = page.form<ModifyPhoneFragment>(page.vBinding.modifyPhoneText)
        val newNumber = newPhone()
        root.findViewById<EditText>(R.id.phoneNumberView).setText(newNumber)
        submitWithCode(root, newNumber)
        waitUntil { ShadowToast.getTextOfLatestToast() == page.getString(R.string.modify_succeed) }
        // The old number no longer maps to any user, so the change moved the user rather than
        // creating a second one.
        assertNull(server().state().userByPhone(phone))
        // The app's cached user may change after the toast appears, so this waits instead of
        // asserting at once.
        waitUntil { UserBiz.getInstance().getCurrentUserInfo()?.phone == newNumber }
        assertEquals(newNumber.takeLast(4), page.vBinding.phoneText.text.takeLast(4).toString())
    }

    @Test
    fun qqBoundThenUnboundAndAnotherUsersQqRefused() {
        // The union id includes a new phone number so that this binding cannot clash with platform
        // rows left by other tests.
        Platform.installClient(QQ.NAME, mapOf("openId" to "qq-open-1", "unionId" to "qq-union-" + newPhone(), "nickname" to "小Q", "headImage" to ""))
        val owner = newPhone()
        val page = openAccountManager(owner)
        val ownerId = server().state().userByPhone(owner).id
        waitUntil { page.vBinding.bindQqText.isShown }
        page.vBinding.bindQqText.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == page.getString(R.string.bind_success) }
        // Bindings sit in the stub's platforms table under the key "<userId>:qq".
        assertEquals("小Q", server().state().table("platforms")["$ownerId:qq"]!!.get("nickname").asString)
        waitUntil { page.vBinding.unbindQqText.isShown }

        page.vBinding.unbindQqText.performClick()
        // Unbinding asks for confirmation first, so this waits for a showing dialog that offers
        // the OK text before clicking it.
        waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && visibleTextsOf(it).contains(page.getString(R.string.ok_operation)) } == true }
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, page.getString(R.string.ok_operation))
        waitUntil { ShadowToast.getTextOfLatestToast() == page.getString(R.string.unbind_success) }
        assertNull(server().state().table("platforms")["$ownerId:qq"])

        // Seeds a row for the owner with union id qq-shared. The next client uses the same union
        // id, so a different user binding it clashes with an existing owner.
        server().state().table("platforms")["$ownerId:qq"] = JsonObject().apply { addProperty("unionid", "qq-shared") }
        Platform.installClient(QQ.NAME, mapOf("openId" to "qq-open-2", "unionId" to "qq-shared", "nickname" to "小Q", "headImage" to ""))
        // Logs the owner out so that openAccountManager can log in a second, new user.
        logOutQuietly()
        val other = openAccountManager(newPhone())
        waitUntil { other.vBinding.bindQqText.isShown }
        // A bind was tapped earlier in this test, so this waits past the app's one-second click
        // throttle before tapping again.
        pastThrottle()
        other.vBinding.bindQqText.performClick()
        // The refusal is expected as a dialog showing the unable_bind text, not as a toast.
        waitUntil { ShadowDialog.getLatestDialog()?.let { visibleTextsOf(it).contains(other.getString(R.string.unable_bind)) } == true }
    }

    /**
     * A dialog has its own window, so its texts are read from that window's decor view rather than
     * from the activity's.
     */
    private fun visibleTextsOf(dialog: android.app.Dialog) = com.midero.homeschool.visibleTexts(dialog.window!!.decorView)
}
