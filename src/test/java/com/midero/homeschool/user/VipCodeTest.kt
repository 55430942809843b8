/*
 * Robolectric tests of VIP redemption against the local test server: a redeem code typed on the
 * use-code screen, a seven-day experience card claimed through a web bridge call, and the
 * red-envelope dialog shown from the experiment screen. issueCode seeds codes straight into the
 * server's vip_codes table, and redeem drives the code fragment the way a user would. Results are
 * read back as the latest toast, as the VIP status the app fetches and from the server's tables.
 */
package com.midero.homeschool.user

import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.midero.homeschool.TestServer
import com.midero.homeschool.main.ui.activity.ExperimentActivity
import com.midero.homeschool.user.bean.VipStatus
import com.midero.homeschool.user.ui.activity.UseVipCodeActivity
import com.midero.homeschool.user.ui.fragment.RedEnvelopeFragment
import com.midero.homeschool.user.ui.fragment.VipCodeSpreeFragment
import com.midero.homeschool.user.ui.fragment.VipGetCardDialogFragment
import com.midero.homeschool.web.bridge
import com.midero.homeschool.web.discoveryTab
import com.midero.homeschool.waitUntil
import net.yiqijiao.zxb.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VipCodeTest {
    @Before
    fun setUp() {
        TestServer.start()
        logOutQuietly()
    }

    @After
    fun tearDown() = logOutQuietly()

    /**
     * Seeds a code under [key]; these fields are what the server reads on redemption, and a
     * redeemed entry later gains used_by.
     */
    private fun issueCode(key: String, kind: String, style: Int, days: Int) {
        server().state().table("vip_codes")[key] = JsonObject().apply {
            addProperty("kind", kind)
            addProperty("style", style)
            addProperty("days", days)
        }
    }

    private fun redeem(page: UseVipCodeActivity, key: String) {
        // The code field belongs to a VipCodeSpreeFragment, so its view can be looked up only once
        // that fragment is resumed.
        waitUntil { page.supportFragmentManager.fragments.any { it is VipCodeSpreeFragment && it.isResumed } }
        val root = page.supportFragmentManager.fragments.first { it is VipCodeSpreeFragment }.requireView()
        waitUntil { root.findViewById<View>(R.id.tvOk).hasOnClickListeners() }
        root.findViewById<EditText>(R.id.etCode).setText(key)
        // Called before each tap, so that several redeem calls in one test are not taken as a
        // double tap of the same button.
        pastThrottle()
        root.findViewById<View>(R.id.tvOk).performClick()
    }

    @Test
    fun spreeCodeGivesVipOnceAndAWrongCodeShowsTheServerMessage() {
        val phone = newPhone()
        // Derived from the phone so each test gets its own code: for example, a phone ending
        // 1234567 gives SPREE1234567.
        val key = "SPREE" + phone.takeLast(7)
        issueCode(key, "spree", 1, 30)
        loggedInMain(phone)
        ARouter.getInstance().build("/needLogin/useVipCode").navigation()
        val page = nextAppActivity<UseVipCodeActivity>()

        // An unknown code comes first, and the toast must carry the server's own message for it.
        redeem(page, "NOSUCHCODE00")
        waitUntil { ShadowToast.getTextOfLatestToast() == "兑换码不存在" }
        redeem(page, key)
        waitUntil { ShadowToast.getTextOfLatestToast() == "兑换成功，获得语文VIP会员30天" }

        var status: VipStatus? = null
        // checkVipStatus answers through a callback, and the local var captures the answer for the
        // wait below.
        UserBiz.getInstance().checkVipStatus(RuntimeEnvironment.getApplication()) { status = it }
        waitUntil { status != null }
        // Style 1 is the style the code was issued with in issueCode above.
        val chinese = status!!.learningVips!!.first { it.style == 1 }
        assertTrue(chinese.valid)
        // 30 days were granted, so expiry must lie more than 29 days ahead; the one-day margin
        // absorbs the time that has passed since redemption.
        assertTrue(chinese.validTill > System.currentTimeMillis() + 29L * 86_400_000L)

        // Redeeming the same code again must be refused as already used, and used_by must hold the
        // id of the first user who redeemed it.
        redeem(page, key)
        waitUntil { ShadowToast.getTextOfLatestToast() == "兑换码已被使用" }
        assertEquals(server().state().userByPhone(phone).id,
            server().state().table("vip_codes")[key]!!.get("used_by").asString)
    }

    @Test
    fun experienceCardFromAPageGivesSevenDaysOnce() {
        val phone = newPhone()
        val main = loggedInMain(phone)
        val web = discoveryTab(main).requireView().findViewById<android.webkit.WebView>(R.id.webContent)
        // Bridge code 75 with these learning ids asks for an experience card; the dialog fragment
        // it opens is clicked below.
        bridge(web, 75, """{"learningListId":"g3","learningServerId":"2"}""")
        waitUntil { main.supportFragmentManager.fragments.any { it is VipGetCardDialogFragment && it.isResumed } }
        val card = main.supportFragmentManager.fragments.first { it is VipGetCardDialogFragment } as VipGetCardDialogFragment
        card.vgcBinding.okText.performClick()
        val userId = server().state().userByPhone(phone).id
        // Style 2 is the style the card grants, read from the app's live VIP status.
        waitUntil { UserBiz.getInstance().getVipStatusLiveData().value?.learningVips?.any { it.style == 2 && it.valid } == true }
        // The vips table is keyed as userId:style.
        val till = server().state().table("vips")["$userId:2"]!!.get("validTill").asLong
        // The expiry must lie between 6 and 7 days ahead, because the card was granted shortly
        // before now.
        assertTrue(till in System.currentTimeMillis() + 6L * 86_400_000L..System.currentTimeMillis() + 7L * 86_400_000L)

        // A second claim of the same card must be refused with a toast and not grant the card
        // again.
        bridge(web, 75, """{"learningListId":"g3","learningServerId":"2"}""")
        waitUntil { ShadowToast.getTextOfLatestToast() == "你已领取过数学体验卡" }
    }

    @Test
    fun redEnvelopeFromTheTestScreenShowsTheAmountInYuan() {
        val screen = Robolectric.buildActivity(ExperimentActivity::class.java).setup().get()
        // Taps the experiment screen's popup button, which shows the red envelope.
        clickText(screen.window.decorView, "弹窗")
        waitUntil { screen.supportFragmentManager.fragments.any { it is RedEnvelopeFragment && it.isResumed } }
        val card = screen.supportFragmentManager.fragments.first { it is RedEnvelopeFragment } as RedEnvelopeFragment
        val message = card.mainView.findViewById<TextView>(R.id.messageView).text as Spanned
        // The amount shows two decimals followed by the unit.
        assertEquals("2.00元奖学金", message.toString())
        // single() requires exactly one size span, and it must cover only the number, so only the
        // amount is enlarged.
        val big = message.getSpans(0, message.length, AbsoluteSizeSpan::class.java).single()
        assertEquals("2.00", message.substring(message.getSpanStart(big), message.getSpanEnd(big)))
        card.vBinding.closeImage.performClick()
        // Closing must remove the fragment from the manager, not just hide it.
        waitUntil { screen.supportFragmentManager.fragments.none { it is RedEnvelopeFragment } }
    }
}
