/*
 * Tests purchases started from a web page and settled on the board against the test server. The
 * cases cover paying with coins, an Alipay failure and success, a third-party payment already
 * covered, the WeChat pay entry, the coupon lists, and coupon and directory choices on the board.
 * Helpers log in a grade-7 user, open a page from the discovery tab and have it ask for a product
 * through bridge code 50. They also read the board's total and inspect the server's orders,
 * purchases and coins. pageResult pauses and resumes the page to read the result passed to its
 * callback 7.
 */
package com.midero.homeschool.pay

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.alibaba.android.arouter.launcher.ARouter
import com.alipay.sdk.app.PayTask
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.midero.homeschool.TestServer
import com.midero.homeschool.coupon.activity.InvalidCouponActivity
import com.midero.homeschool.coupon.activity.MyCouponActivity
import com.midero.homeschool.main.ui.activity.MainActivity
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.paycenter.ui.activity.SettlementBoardActivity
import com.midero.homeschool.paycenter.ui.activity.ThirdpartyPayActivity
import com.midero.homeschool.paycenter.ui.fragment.SettlementCompletedFragment
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.clickText
import com.midero.homeschool.user.logOutQuietly
import com.midero.homeschool.user.nextAppActivity
import com.midero.homeschool.user.server
import com.midero.homeschool.visibleTexts
import com.midero.homeschool.waitUntil
import com.midero.homeschool.web.RecordingWebView
import com.midero.homeschool.web.bridge
import com.midero.homeschool.web.discoveryTab
import com.midero.homeschool.web.lastCallback
import com.midero.homeschool.web.loggedInGrade7
import com.midero.homeschool.web.started
import com.midero.homeschool.web.startedIntent
import com.midero.homeschool.web.webViewIn
import net.yiqijiao.zxb.R
import net.yiqijiao.zxb.wxapi.WXPayEntryActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Returns the texts currently visible anywhere in the activity's window.
 */
fun Activity.shownTexts() = visibleTexts(window.decorView)

/**
 * Returns the id of the signed-in user, and fails if there is no user or no id.
 */
fun userId(): String = UserBiz.getInstance().getCurrentUserInfo()!!.userId!!

/** A logged-in grade-7 user holding [coins], on a page the discovery tab opened. */
fun userPage(coins: Int = 0): ActivityController<WebViewActivity> {
    // Coins are added on the server only after login, because the user id must exist first.
    val main: MainActivity = loggedInGrade7()
    server().state().addCoins(userId(), coins)
    // Bridge code 99 with the home URL makes the discovery tab start a WebViewActivity. That
    // activity is then built from the captured intent.
    bridge(discoveryTab(main).requireView().findViewById(R.id.webContent), 99, """{"url":"${AppConfig.getHomeUrl()}"}""")
    return Robolectric.buildActivity(WebViewActivity::class.java, startedIntent(WebViewActivity::class.java)).setup()
}

/** The page asks to buy [productId] (code 50); the board that opens, once it shows the amount to pay. */
fun openBoard(web: WebView, productId: String): SettlementBoardActivity {
    // Asks for the whole product with sourcePoint 1 and an empty salesPacks list.
    bridge(web, 50, """{"sourcePoint":1,"productId":"$productId","salesPacks":[]}""")
    val board = started(SettlementBoardActivity::class.java)
    // The board is returned only once its total line is shown, which means the price has loaded.
    waitUntil { board.shownTexts().any { it.startsWith("合计：") } }
    return board
}

/**
 * Takes the text after the full-width colon and trims it, giving for example ¥ 14.90.
 */
fun toPay(board: Activity): String = board.shownTexts().first { it.startsWith("合计：") }.substringAfter("：").trim()

/** Picks [name] on the board's payment-method page. */
fun choosePayment(board: SettlementBoardActivity, name: String) {
    // Opens the payment-method list and waits until it shows the wanted method.
    board.findViewById<View>(R.id.item_pay_way_view).performClick()
    waitUntil { board.findViewById<View>(R.id.payment_method_list_view)?.isShown == true }
    waitUntil { name in visibleTexts(board.findViewById(R.id.payment_method_list_view)) }
    clickText(board.findViewById(R.id.payment_method_list_view), name)
    // The list leaving the view tree marks the choice as applied.
    waitUntil { board.findViewById<View>(R.id.payment_method_list_view) == null }
}

/**
 * Throws if the server holds no order with this uuid.
 */
fun order(uuid: String): JsonObject = server().state().table("orders")[uuid]!!

fun ordersOf(userId: String) = server().state().table("orders").values.filter { it.get("userId").asString == userId }

/**
 * Purchases are keyed as userId/productId.
 */
fun bought(userId: String, productId: String) = server().state().table("purchases").containsKey("$userId/$productId")

/** What the page hears back after the board: the settlement result handed to its call 7 on resume. */
fun pageResult(page: ActivityController<WebViewActivity>): Boolean {
    // Pausing and resuming the page is what prompts it to hand the settlement result to the web
    // page.
    page.pause().resume()
    val web = page.get().webViewIn()
    // Waits until the last callback is call 7 with a JSON object, then reads paySuccess from the
    // text after the first colon.
    waitUntil { lastCallback(web)?.startsWith("7:{") == true }
    return JsonParser.parseString(lastCallback(web)!!.substringAfter(":")).asJsonObject.get("paySuccess").asBoolean
}

/** A pre-settlement as a page sends it itself, with the logged-in user's session. */
fun pagePreSettle(productId: String): JsonObject {
    val body = """{"productId":"$productId","salesPacks":[{"salesPackType":1,"catalogIds":[]}]}"""
    // Posts directly with OkHttp using the signed-in user's session id and JWT, both of which must
    // exist.
    val request = Request.Builder().url(AppConfig.preSettlementUrl())
        .header("YQJ-APP-USER-SESSION-ID", UserBiz.getInstance().getSessionId()!!)
        .header("Authorization", UserBiz.getInstance().getJwtToken()!!)
        .header("X-Yqj-Service", "go-discovery")
        .post(body.toRequestBody("application/json".toMediaType())).build()
    OkHttpClient().newCall(request).execute().use {
        // Returns the data object of the reply, which includes fields such as completed and
        // orderUUId.
        return JsonParser.parseString(it.body!!.string()).asJsonObject.getAsJsonObject("data")
    }
}

/**
 * Every test here runs on a 400dp by 2000dp screen with the RecordingWebView shadow.
 */
@Config(qualifiers = "w400dp-h2000dp", shadows = [RecordingWebView::class])
@RunWith(RobolectricTestRunner::class)
class PayJobsTest {
    @Before
    fun setUp() {
        TestServer.start()
        // The Alipay answer is reset before and after each test, so no test sees another test's
        // answer.
        PayTask.setAnswerForTest(null, null)
    }

    @After
    fun tearDown() {
        PayTask.setAnswerForTest(null, null)
        logOutQuietly()
    }

    @Test
    fun coinsCoveringTheOrderCompleteItOnTheBoard() {
        // 5000 coins cover the 14.90 price, which costs 1490 coins and leaves 3510. The order
        // completes on the board itself.
        val page = userPage(coins = 5000)
        val board = openBoard(page.get().webViewIn(), "p-101")
        assertTrue(board.shownTexts().toString(), "全书" in board.shownTexts())
        assertEquals("¥ 14.90", toPay(board))
        board.findViewById<View>(R.id.btnPayView).performClick()
        waitUntil { board.supportFragmentManager.fragments.any { it is SettlementCompletedFragment } }
        waitUntil { board.isFinishing }
        val me = userId()
        assertTrue(bought(me, "p-101"))
        assertEquals(5000 - 1490, server().state().coins(me))
        assertEquals("completed", ordersOf(me).single().get("status").asString)
        assertTrue(pageResult(page))
    }

    @Test
    fun alipayAnswersUnpaidSoTheOrderIsCancelledAndNothingIsBought() {
        val page = userPage()
        val board = openBoard(page.get().webViewIn(), "p-103")
        board.findViewById<View>(R.id.btnPayView).performClick()
        // Pressing pay with the default method shows the expected toast and leaves a single unpaid
        // order.
        waitUntil { ShadowToast.getTextOfLatestToast() == "请先安装微信" }
        val me = userId()
        assertEquals("unpaid", ordersOf(me).single().get("status").asString)

        choosePayment(board, "支付宝")
        Thread.sleep(1100)
        board.findViewById<View>(R.id.btnPayView).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue("支付失败" in visibleTexts(dialog.window!!.decorView))
        // A second order may now exist, so the one with the highest number after the ord prefix is
        // taken; ord12 beats ord9.
        val order = ordersOf(me).maxByOrNull { it.get("uuid").asString.removePrefix("ord").toLong() }!!
        // Polls this order until it is cancelled, then checks the recorded failure text.
        waitUntil { order.get("status").asString == "cancelled" }
        assertEquals("取消支付", order.get("failure").asString)
        clickText(dialog.window!!.decorView, "我知道了")
        waitUntil { !dialog.isShowing }
        // Dismissing the failure dialog leaves the board open, with nothing bought and paySuccess
        // false for the page.
        assertFalse(board.isFinishing)
        assertFalse(bought(me, "p-103"))
        assertFalse(pageResult(page))
    }

    @Test
    fun alipayPaidByTheTestCompletesTheOrderAndSpendsTheCoinsItUsed() {
        val page = userPage(coins = 1000)
        val board = openBoard(page.get().webViewIn(), "p-103")
        assertEquals("¥ 14.90", toPay(board))
        choosePayment(board, "支付宝")
        // The Alipay answer 9000 is set just before paying. The 1000 coins are used in full,
        // leaving 0, and the order ends paid.
        PayTask.setAnswerForTest("9000", "")
        board.findViewById<View>(R.id.btnPayView).performClick()
        waitUntil { board.supportFragmentManager.fragments.any { it is SettlementCompletedFragment } }
        val me = userId()
        assertEquals("paid", ordersOf(me).single().get("status").asString)
        assertTrue(bought(me, "p-103"))
        assertEquals(0, server().state().coins(me))
        assertTrue(pageResult(page))
    }

    @Test
    fun thirdpartyPayOfAnOrderAlreadyBoughtSkipsPaymentAndReportsSuccess() {
        val page = userPage()
        // The first pre-settlement is made with no coins, so it is not completed. After 5000 coins
        // are added, a fresh one comes back completed.
        val open = pagePreSettle("p-103")
        assertFalse(open.get("completed").asBoolean)
        server().state().addCoins(userId(), 5000)
        assertTrue(pagePreSettle("p-103").get("completed").asBoolean)

        // The first, uncompleted pre-settlement is passed to bridge code 76, which opens
        // ThirdpartyPayActivity.
        bridge(page.get().webViewIn(), 76, open.toString())
        val pay = started(ThirdpartyPayActivity::class.java)
        assertEquals(View.GONE, pay.findViewById<View>(R.id.itemQQPay).visibility)
        pay.findViewById<View>(R.id.itemAliPay).performClick()
        waitUntil { pay.isFinishing }
        // Choosing Alipay finishes the screen without paying. The order becomes applied, and the
        // coins drop by 2990 to 2010.
        assertEquals("applied", order(open.get("orderUUId").asString).get("status").asString)
        assertEquals(5000 - 2990, server().state().coins(userId()))
        assertTrue(pageResult(page))
    }

    @Test
    fun weChatFindsThePayEntryUnderTheAppPackage() {
        val app = RuntimeEnvironment.getApplication()
        // Looks up the entry by a class name under the app's package and requires it to resolve.
        val entry = Intent().setClassName(app.packageName, app.packageName + ".wxapi.WXPayEntryActivity")
        assertTrue(app.packageManager.resolveActivity(entry, 0) != null)
        val shown = Robolectric.buildActivity(WXPayEntryActivity::class.java, entry).setup().get()
        // The entry screen is expected to finish right after setup.
        assertTrue(shown.isFinishing)
    }

    @Test
    fun myCouponsListTheUsableOnesAndTheInvalidOnesApart() {
        loggedInGrade7()
        // Opens the coupon list through its ARouter path and takes the activity that it starts.
        ARouter.getInstance().build("/needLogin/myCoupon").navigation()
        val mine = nextAppActivity<MyCouponActivity>()
        // Each coupon name must appear on only one of the two lists.
        waitUntil { "新用户立减券" in mine.shownTexts() }
        assertTrue("阅读专享券" in mine.shownTexts())
        assertFalse("限时体验券" in mine.shownTexts())
        mine.findViewById<View>(R.id.btnSeeInvalidCoupon).performClick()
        val invalid = nextAppActivity<InvalidCouponActivity>()
        waitUntil { "限时体验券" in invalid.shownTexts() }
        assertFalse("新用户立减券" in invalid.shownTexts())
    }

    @Test
    fun choosingACouponOnTheBoardChangesThePrice() {
        val page = userPage()
        val board = openBoard(page.get().webViewIn(), "p-101")
        assertEquals("¥ 14.90", toPay(board))
        // Opens the coupon list and waits until it shows the named coupon.
        fun openCoupons() {
            board.findViewById<View>(R.id.item_coupon_view).performClick()
            waitUntil { board.findViewById<View>(R.id.coupon_list_view)?.let { "阅读专享券" in visibleTexts(it) } == true }
        }
        openCoupons()
        clickText(board.findViewById(R.id.coupon_list_view), "阅读专享券")
        // With that coupon the total is 16.90, and with no coupon it is 19.90. So the starting
        // total of 14.90 is 5.00 off, and this coupon takes 3.00 off.
        waitUntil { board.findViewById<View>(R.id.coupon_list_view) == null && toPay(board) == "¥ 16.90" }
        openCoupons()
        clickText(board.window.decorView, "不使用")
        waitUntil { board.findViewById<View>(R.id.coupon_list_view) == null && toPay(board) == "¥ 19.90" }
    }

    @Test
    fun theDirectoryChoiceDecidesWhatTheCoinsBuy() {
        val page = userPage(coins = 1000)
        // Sends sourcePoint 3 and a type-1 sales pack with no catalogs; the type is a string here.
        bridge(page.get().webViewIn(), 50, """{"sourcePoint":3,"productId":"p-102","salesPacks":[{"salesPackType":"1","catalogIds":[]}]}""")
        val board = started(SettlementBoardActivity::class.java)
        waitUntil { board.shownTexts().any { it.startsWith("合计：") } }
        assertEquals("¥ 7.00", toPay(board))
        board.findViewById<View>(R.id.purchase_item_content_layout).performClick()
        waitUntil { board.findViewById<View>(R.id.list_view)?.let { "第一单元 有理数" in visibleTexts(it) } == true }
        clickText(board.findViewById(R.id.list_view), "第一单元 有理数")
        board.findViewById<View>(R.id.btnConfirmView).performClick()
        // Choosing one unit and confirming lowers the total from 7.00 to 5.00.
        waitUntil { board.findViewById<View>(R.id.list_view) == null && toPay(board) == "¥ 5.00" }
        board.findViewById<View>(R.id.btnPayView).performClick()
        waitUntil { board.supportFragmentManager.fragments.any { it is SettlementCompletedFragment } }
        val bought = server().state().table("purchases")["${userId()}/p-102"]!!
        // The purchase records only that unit's catalog id, and 1000 coins minus 500 leaves 500.
        assertEquals("[\"p102-u2-1\"]", bought.getAsJsonArray("catalogIds").toString())
        assertEquals(500, server().state().coins(userId()))
    }
}
