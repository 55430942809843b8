/*
 * Drives the pen and VIP-code screens through their real UI against the test server, then checks
 * what the server stored in its tables and user records. Every test logs in a fresh user, so tests
 * share only the server and Robolectric's Bluetooth adapter. The helpers must be called in order:
 * myDevice gives the page that openScan needs, and openScan gives the scan dialog that penRow
 * searches. bind goes straight through BluetoothPenViewModel.bindPen, so a test can set up a bound
 * pen without using the scan dialog.
 */
package com.midero.homeschool.pen

import com.google.gson.JsonObject
import com.midero.homeschool.TestServer
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.midero.homeschool.bluetoothpen.ui.fragment.BluetoothScanDialogFragment
import com.midero.homeschool.bluetoothpen.ui.fragment.UserInfoDialogFragment
import com.midero.homeschool.main.ui.view.CustomDialog2
import com.midero.homeschool.user.clickText
import com.midero.homeschool.view.BottomSheetDialog
import java.security.MessageDigest
import com.midero.homeschool.bluetoothpen.ui.activity.MyDeviceActivity
import com.midero.homeschool.bluetoothpen.ui.activity.VipCodeActivity
import com.midero.homeschool.bluetoothpen.viewmodel.BluetoothPenViewModel
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.user.loggedInMain
import com.midero.homeschool.user.logOutQuietly
import com.midero.homeschool.user.newPhone
import com.midero.homeschool.user.nextAppActivity
import com.midero.homeschool.user.pastThrottle
import com.midero.homeschool.user.server
import com.midero.homeschool.user.ui.fragment.VipGetCardDialogFragment
import com.midero.homeschool.visibleTexts
import com.midero.homeschool.waitUntil
import com.midero.homeschool.web.bridge
import com.midero.homeschool.web.discoveryTab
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PenJobsTest {
    @Before
    fun setUp() {
        TestServer.start()
        logOutQuietly()
    }

    @After
    fun tearDown() {
        // Undoes any BLE registration the test's screens made before logging out, so the next test
        // starts with no user and no registration.
        BluetoothPenViewModel.unregisterBle(RuntimeEnvironment.getApplication())
        logOutQuietly()
    }

    @Test
    fun penVipCodeEnablesAtSixteenAndShowsTheServerAnswer() {
        val phone = newPhone()
        // The key is 3 + 8 + 5 = 16 characters and depends on the phone, so each run gets its own
        // code; for example, a phone ending 12345678 gives "PEN12345678ABCDE".
        val key = "PEN" + phone.takeLast(8) + "ABCDE"
        // A style-2 card worth 365 days; redeeming it should create the "vips" row keyed
        // "<userId>:2" that the test checks at the end.
        server().state().table("vip_codes")[key] = JsonObject().apply {
            addProperty("kind", "study-card")
            addProperty("style", 2)
            addProperty("days", 365)
        }
        val main = loggedInMain(phone)
        // Sends the bridge call 77 with an empty JSON object from the discovery tab's web view, as
        // the page itself would; the test expects VipCodeActivity to open next.
        bridge(discoveryTab(main).requireView().findViewById(R.id.webContent), 77, "{}")
        val page = nextAppActivity<VipCodeActivity>()
        val input = page.vBinding.codeInput
        val ok = page.vBinding.okText

        // With 15 characters the button stays disabled. Any 16 characters enable it, even a code
        // that does not exist, so the length is the only check made before the server is asked.
        input.setText(key.dropLast(1))
        assertFalse(ok.isEnabled)
        input.setText("NOSUCHCODE000000")
        assertTrue(ok.isEnabled)
        ok.performClick()
        // The unknown code is sent to the server, and its refusal comes back as a toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "兑换码不存在" }

        input.setText(key)
        pastThrottle()
        ok.performClick()
        waitUntil { page.supportFragmentManager.fragments.any { it is VipGetCardDialogFragment } }
        val userId = server().state().userByPhone(phone).id
        // 364 days is 31,449,600,000 ms. Checking against one day less than the 365 granted means
        // the assertion holds whatever start time the server used.
        assertTrue(server().state().table("vips")["$userId:2"]!!.get("validTill").asLong >
            System.currentTimeMillis() + 364L * 86_400_000L)
    }

    /** Binds [mac] as [name] for the logged-in user through the app's bind call; returns its result. */
    private fun bind(main: com.midero.homeschool.BaseActivity, name: String, mac: String): NetResultEntity {
        // Stays null until the bind callback fires; waitUntil polls until then, so the !! below
        // cannot throw once the wait has passed.
        var result: NetResultEntity? = null
        ViewModelProvider(main).get(BluetoothPenViewModel::class.java).bindPen(main, name, mac, false) { result = it }
        waitUntil { result != null }
        return result!!
    }

    private fun myDevice(main: com.midero.homeschool.BaseActivity): MyDeviceActivity {
        MyDeviceActivity.start(main)
        return nextAppActivity()
    }

    @Test
    fun myDeviceShowsTheBoundPenAndAPenHeldByAnotherUserIsRefused() {
        val main = loggedInMain()
        // The pen is bound with a lower-case mac here.
        assertEquals(0, bind(main, "示例智能导学笔-a1b2c3", "aa:bb:cc:00:00:01").code)
        val page = myDevice(main)
        val pen = page.findViewById<View>(R.id.llPen)
        waitUntil { pen.visibility == View.VISIBLE }
        assertEquals("示例智能导学笔-a1b2c3", page.findViewById<TextView>(R.id.tvPen).text.toString())
        // The unconnected label shows because no pen connects in this test.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tvUnConnect).visibility)
        // Read before logging out, because the current user changes after that.
        val holder = currentUserId()

        logOutQuietly()
        val other = loggedInMain()
        // Same mac in upper case: expecting code 1 means the server must treat the two macs as one
        // pen, and the refusal's data carries the holder's id under "info".
        val refused = bind(other, "示例智能导学笔-a1b2c3", "AA:BB:CC:00:00:01")
        assertEquals(1, refused.code)
        assertEquals(holder, refused.data!!.asJsonObject.getAsJsonObject("info").get("id").asString)
    }

    /** The phone's Bluetooth, [on] or off, knowing one device: the pen [mac] (Robolectric's Bluetooth shadows). */
    private fun bluetooth(on: Boolean, mac: String) {
        // Replaces the enabled flag and the whole bonded set each time it is called; it does not
        // add to them.
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(on)
        shadowOf(adapter).setBondedDevices(setOf(adapter.getRemoteDevice(mac)))
    }

    /** Taps My device's add row; returns the scan dialog. */
    private fun openScan(page: MyDeviceActivity): BluetoothScanDialogFragment {
        page.findViewById<View>(R.id.rlAdd).performClick()
        // The scan dialog counts as ready only once its view exists; before that, requireView in
        // penRow would throw.
        waitUntil { page.scanFragment?.view != null }
        return page.scanFragment!!
    }

    /** The scan dialog's row for the pen [mac], as it lists it once the pen connects. */
    private fun penRow(scan: BluetoothScanDialogFragment, mac: String): View {
        // The row's name is built from the MD5 of the mac text as lower-case hex, then its first
        // five characters in upper case. If the hex began "3f9a0c…", the name would end "-3F9A0".
        val md5 = MessageDigest.getInstance("MD5").digest(mac.toByteArray()).joinToString("") { "%02x".format(it) }
        val name = "示例智能导学笔-" + md5.take(5).uppercase()
        val list = scan.requireView().findViewById<android.view.ViewGroup>(R.id.llDevices)
        // The row appears only once the scanned pen connects, hence the longer 20-second wait; the
        // next line takes the first row with that name.
        waitUntil(20_000) { (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() == name } }
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvName).text.toString() == name }
    }

    @Test
    fun scanAsksToEnableBluetoothFindsThePenBindsItAndOffersTheVipCard() {
        val phone = newPhone()
        val main = loggedInMain(phone)
        val mac = "AA:BB:CC:00:00:03"
        // Bluetooth starts off so that the scan dialog offers to turn it on.
        bluetooth(false, mac)
        val page = myDevice(main)
        val scan = openScan(page)
        page.findViewById<View>(R.id.rlAdd).performClick()
        clickText(scan.requireView(), "打开")
        // The dialog's button must start the system enable request for a result.
        val request = shadowOf(page).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        // The adapter is switched on before the result arrives, so the page sees Bluetooth on when
        // it handles RESULT_OK and goes on to scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, null)

        clickText(penRow(scan, mac), "绑定")
        // The test waits for the card's view as well, because vgcBinding is used to press its OK
        // button.
        waitUntil { page.supportFragmentManager.fragments.any { it is VipGetCardDialogFragment && it.view != null } }
        // The server keeps the mac exactly as the pen was bound, in upper case.
        assertEquals(mac, server().state().userByPhone(phone).penMac)
        val card = page.supportFragmentManager.fragments.first { it is VipGetCardDialogFragment } as VipGetCardDialogFragment
        card.vgcBinding.okText.performClick()
        nextAppActivity<VipCodeActivity>()
    }

    @Test
    fun replacingThePenAsksFirstAndAPenAnotherUserHoldsShowsItsHolder() {
        val holderPhone = newPhone()
        // The holder is written straight into server state: a device row and the user's penMac
        // together mark the pen as taken.
        val holder = server().state().createUser(holderPhone, "pass1234")
        val taken = "AA:BB:CC:00:00:04"
        server().state().table("pen_devices")[taken] = JsonObject().apply {
            addProperty("mac", taken); addProperty("name", "示例智能导学笔-4"); addProperty("user_id", holder.id)
        }
        holder.penMac = taken
        val phone = newPhone()
        val main = loggedInMain(phone)
        // The new user already has a pen, so binding another one first asks whether to replace it.
        bind(main, "示例智能导学笔-5", "AA:BB:CC:00:00:05")
        bluetooth(true, taken)
        val page = myDevice(main)
        waitUntil { page.findViewById<View>(R.id.llPen).visibility == View.VISIBLE }
        clickText(penRow(openScan(page), taken), "绑定")
        waitUntil { ShadowDialog.getShownDialogs().any { it is CustomDialog2 && it.isShowing } }
        // Takes the last CustomDialog2, because earlier dialogs can remain in the shown list.
        clickText(ShadowDialog.getShownDialogs().last { it is CustomDialog2 }.window!!.decorView, "确定")

        waitUntil { page.supportFragmentManager.fragments.any { it is UserInfoDialogFragment } }
        val shown = (page.supportFragmentManager.fragments.first { it is UserInfoDialogFragment } as DialogFragment).dialog!!
        // The holder's phone appears masked as its first three digits, four stars and its last
        // four; for example, 13812345678 becomes 138****5678.
        assertTrue(visibleTexts(shown.window!!.decorView).any { it.contains(holderPhone.take(3) + "****" + holderPhone.takeLast(4)) })
        // After the refusal, neither user's pen has changed.
        assertEquals("AA:BB:CC:00:00:05", server().state().userByPhone(phone).penMac)
        assertEquals(taken, holder.penMac)
    }

    @Test
    fun longPressUnbindsThePenOnTheServer() {
        val phone = newPhone()
        val main = loggedInMain(phone)
        bind(main, "示例智能导学笔-d4e5f6", "AA:BB:CC:00:00:02")
        val page = myDevice(main)
        val pen = page.findViewById<View>(R.id.llPen)
        waitUntil { pen.visibility == View.VISIBLE }
        pen.performLongClick()
        // The sheet is a DialogFragment that builds only its dialog: it has no fragment view.
        waitUntil { page.supportFragmentManager.fragments.any { it is BottomSheetDialog && it.dialog?.isShowing == true } }
        val sheet = page.supportFragmentManager.fragments.first { it is BottomSheetDialog } as BottomSheetDialog
        // Unbinding takes two steps: the sheet's option, then the confirm dialog's button.
        clickText(sheet.dialog!!.window!!.decorView, "解除绑定")
        waitUntil { ShadowDialog.getLatestDialog() is CustomDialog2 }
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "解除")
        waitUntil { pen.visibility == View.GONE }
        // Unbinding leaves penMac as an empty string, not null, and removes the device's row.
        assertEquals("", server().state().userByPhone(phone).penMac)
        assertTrue(server().state().table("pen_devices")["AA:BB:CC:00:00:02"] == null)
    }

    /**
     * The !! operators throw if no user is logged in or the user has no id.
     */
    private fun currentUserId(): String = com.midero.homeschool.user.UserBiz.getInstance().getCurrentUserInfo()!!.userId!!
}
