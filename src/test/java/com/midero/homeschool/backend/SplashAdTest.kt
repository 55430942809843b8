/*
 * Checks the splash ad on a later start. cacheAds logs in and launches the app once, then waits
 * until both start ads and pop ads are stored in the AD_USER_DATA preferences. splash then builds
 * a WelcomeActivity and waits for the skip countdown. The tests cover skipping, letting the
 * countdown run out, ads without an image, and tapping the ad. The last MainActivity is kept so
 * tearDown can log its user out.
 */
package com.midero.homeschool.backend

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.midero.homeschool.TestServer
import com.midero.homeschool.ad.bean.ADBean
import com.midero.homeschool.launchApp
import com.midero.homeschool.main.ui.activity.ADDetailActivity
import com.midero.homeschool.main.ui.activity.MainActivity
import com.midero.homeschool.main.ui.activity.WelcomeActivity
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.waitUntil
import com.google.gson.reflect.TypeToken
import com.midero.toolkit.util.JsonHelper
import net.yiqijiao.zxb.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import preference.PreferenceHelper

@RunWith(RobolectricTestRunner::class)
class SplashAdTest {
    /**
     * Set by cacheAds. It is null only when cacheAds did not reach launch, and then there is
     * nothing to log out.
     */
    private var last: MainActivity? = null

    @After
    fun tearDown() {
        last?.let { logOut(it) }
    }

    /** Logs in, starts the app once so MainActivity caches the ads, and returns the cached start ads. */
    private fun cacheAds(): List<ADBean> {
        TestServer.start()
        logIn()
        val main = launchApp().also { last = it }
        var ads: List<ADBean>? = null
        waitUntil {
            // Read again on every poll, because MainActivity writes the cache in the background
            // after launch.
            val json = PreferenceHelper.get(main, "ad_start_data", "", "AD_USER_DATA")
            ads = JsonHelper.fromJsonStringToList(json, object : TypeToken<ArrayList<ADBean>>() {})
            // Both caches must be filled before returning, so a splash started later does not race
            // the pop-ad write.
            !ads.isNullOrEmpty() && PreferenceHelper.get(main, "ad_pop_data", "", "AD_USER_DATA").isNotEmpty()
        }
        return ads!!
    }

    private fun splash(): Pair<WelcomeActivity, TextView> {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val skip = welcome.findViewById<TextView>(R.id.tvSkip)
        // The skip button counts as ready only once it is visible and shows a countdown.
        waitUntil { skip.visibility == View.VISIBLE && skip.text.startsWith("跳过 ") }
        return welcome to skip
    }

    @Test
    fun nextStartShowsCachedAdWithCountdownAndSkip() {
        val ads = cacheAds()
        // The server serves three start ads in this order.
        assertEquals(listOf("start-reading", "start-recite", "start-summer"), ads.map { it.id })

        val (welcome, skip) = splash()
        // The countdown starts at 3 and is expected to tick down to 2 before the skip.
        assertEquals("跳过 3", skip.text.toString())
        waitUntil { skip.text.toString() == "跳过 2" }
        skip.performClick()
        // Runs the work the click posted to the main thread before looking for the started
        // activity.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, awaitStarted(welcome, MainActivity::class.java).component!!.className)
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun countdownEndGoesOnToMain() {
        cacheAds()
        val (welcome, _) = splash()
        awaitStarted(welcome, MainActivity::class.java)
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun anAdWithoutAnImageStillCountsDownToMain() {
        val ads = cacheAds()
        ads.forEach { it.adImgUrl = null }
        // The edited ads are written back under the same key, so the splash reads ads with no
        // image URL.
        PreferenceHelper.put(last!!, "ad_start_data", com.google.gson.Gson().toJson(ads), "AD_USER_DATA")
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        awaitStarted(welcome, MainActivity::class.java)
    }

    @Test
    fun clickOnAdOpensItsWhitelistedPage() {
        val ads = cacheAds()
        val (welcome, _) = splash()
        welcome.findViewById<View>(R.id.ivAd).performClick()
        val page = awaitStarted(welcome, ADDetailActivity::class.java)
            .getParcelableExtra<WebViewContract.OpenNewWebPage>("_DATA")!!.url
        // The page must be one of the cached ads' redirect URLs and lie under /web/ads/. The URL
        // is also the failure message.
        assertTrue(page, ads.any { it.redirectUrl == page } && page!!.contains("/web/ads/"))
    }
}
