/*
 * Checks the my-account screen against orders written straight into the stub's orders table. The
 * three orders are paid with coins only, paid by alipay only, and left unpaid mixing both, at one
 * minute ago, half a minute ago and now. The test checks the balance, which orders each history
 * tab lists, and the detail screen that a row on the second tab opens.
 */
package com.midero.homeschool.user

import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.midero.homeschool.TestServer
import com.midero.homeschool.user.ui.activity.ConsumeDealDetailAct
import com.midero.homeschool.user.ui.activity.MyAccountActivity
import com.midero.homeschool.visibleTexts
import com.midero.homeschool.waitUntil
import net.yiqijiao.zxb.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyAccountTest {
    @Before
    fun setUp() {
        TestServer.start()
        logOutQuietly()
    }

    @After
    fun tearDown() = logOutQuietly()

    /** An order as the pay routes keep it: [coins] spent and [price] paid by [method]. */
    private fun order(userId: String, content: String, coins: Int, price: Int, method: String, status: String, at: Long) {
        // The same new id serves as the table key, the uuid and part of the product id.
        val id = server().state().nextId("ord")
        server().state().table("orders")[id] = JsonObject().apply {
            addProperty("uuid", id)
            addProperty("userId", userId)
            addProperty("productId", "p-$id")
            addProperty("content", content)
            addProperty("coins", coins)
            addProperty("price", price)
            // total is coins plus price, so the unpaid order has 100 + 300 = 400.
            addProperty("total", coins + price)
            addProperty("method", method)
            addProperty("status", status)
            addProperty("created_at", at)
            addProperty("paid_at", at)
        }
    }

    @Test
    fun balanceHistoriesAndADealDetailShown() {
        val phone = newPhone()
        val user = server().state().createUser(phone, "pass1234")
        // 1234 coins must show as 12.34, so the balance is shown divided by 100.
        server().state().addCoins(user.id, 1234)
        val now = System.currentTimeMillis()
        order(user.id, "古诗朗读", 500, 0, "coins", "completed", now - 60_000)
        order(user.id, "口算练习", 0, 990, "alipay", "paid", now - 30_000)
        // Unpaid, so its title must not appear on the first tab.
        order(user.id, "单词卡片", 100, 300, "alipay", "unpaid", now)
        loggedInMain(phone)
        // The screen is opened by its ARouter path, after logging in.
        ARouter.getInstance().build("/needLogin/myAccount").navigation()
        val page = nextAppActivity<MyAccountActivity>()
        waitUntil { page.findViewById<TextView>(R.id.myAccountBalanceView).text.toString() == "12.34" }
        // A price of 990 shows as ￥9.90 on the first tab, again divided by 100.
        waitUntil { visibleTexts(page.window.decorView).containsAll(listOf("口算练习", "￥9.90")) }
        assertTrue(!visibleTexts(page.window.decorView).contains("单词卡片"))

        val pager = page.findViewById<androidx.viewpager.widget.ViewPager>(R.id.dealHistoryVpView)
        // The second page lists coin spending, where 500 coins show as -5.00.
        pager.currentItem = 1
        waitUntil { visibleTexts(page.window.decorView).containsAll(listOf("购买 古诗朗读", "-5.00")) }
        clickText(page.window.decorView, "购买 古诗朗读")
        val detail = nextAppActivity<ConsumeDealDetailAct>()
        // The detail screen is expected to show the amount, the content and the 余额 line.
        assertTrue(visibleTexts(detail.window.decorView).containsAll(listOf("5.00", "古诗朗读", "余额 5.00")))
    }
}
