package com.midero.homeschool.pen

import com.google.gson.JsonObject
import com.midero.homeschool.TestServer
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PenJobsTest {
    @Before
    fun setUp() {
        TestServer.start()
        logOutQuietly()
    }

    @After
    fun tearDown() = logOutQuietly()

    @Test
    fun penVipCodeEnablesAtSixteenAndShowsTheServerAnswer() {
        val phone = newPhone()
        val key = "PEN" + phone.takeLast(8) + "ABCDE"
        server().state().table("vip_codes")[key] = JsonObject().apply {
            addProperty("kind", "study-card")
            addProperty("style", 2)
            addProperty("days", 365)
        }
        val main = loggedInMain(phone)
        bridge(discoveryTab(main).requireView().findViewById(R.id.webContent), 77, "{}")
        val page = nextAppActivity<VipCodeActivity>()
        val input = page.vBinding.codeInput
        val ok = page.vBinding.okText

        input.setText(key.dropLast(1))
        assertFalse(ok.isEnabled)
        input.setText("NOSUCHCODE000000")
        assertTrue(ok.isEnabled)
        ok.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "兑换码不存在" }

        input.setText(key)
        pastThrottle()
        ok.performClick()
        waitUntil { page.supportFragmentManager.fragments.any { it is VipGetCardDialogFragment } }
        val userId = server().state().userByPhone(phone).id
        assertTrue(server().state().table("vips")["$userId:2"]!!.get("validTill").asLong >
            System.currentTimeMillis() + 364L * 86_400_000L)
    }

    /** Binds [mac] as [name] for the logged-in user through the app's bind call; returns its result. */
    private fun bind(main: com.midero.homeschool.BaseActivity, name: String, mac: String): NetResultEntity {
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
        assertEquals(0, bind(main, "示例智能导学笔-a1b2c3", "aa:bb:cc:00:00:01").code)
        val page = myDevice(main)
        val pen = page.findViewById<View>(R.id.llPen)
        waitUntil { pen.visibility == View.VISIBLE }
        assertEquals("示例智能导学笔-a1b2c3", page.findViewById<TextView>(R.id.tvPen).text.toString())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tvUnConnect).visibility)
        val holder = currentUserId()

        logOutQuietly()
        val other = loggedInMain()
        val refused = bind(other, "示例智能导学笔-a1b2c3", "AA:BB:CC:00:00:01")
        assertEquals(1, refused.code)
        assertEquals(holder, refused.data!!.asJsonObject.getAsJsonObject("info").get("id").asString)
    }

    private fun currentUserId(): String = com.midero.homeschool.user.UserBiz.getInstance().getCurrentUserInfo()!!.userId!!
}
