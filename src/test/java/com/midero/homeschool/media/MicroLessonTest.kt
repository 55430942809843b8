/*
 * Drives bridge call 51, which opens MicroLessonActivity from lesson JSON. A playable lesson must
 * move its player past half a second and lead the server to record the product and sales pack
 * used. A lesson with canPlay false must show a dialog with text and leave the player at position
 * zero, even after two seconds of looper time.
 */
package com.midero.homeschool.media

import com.midero.homeschool.TestServer
import com.midero.homeschool.launchApp
import com.midero.homeschool.mediaplayer.activity.MicroLessonActivity
import com.midero.homeschool.nextActivity
import com.midero.homeschool.visibleTexts
import com.midero.homeschool.waitUntil
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MicroLessonTest {
    @Before
    fun setUp() {
        TestServer.start()
    }

    @Test
    fun bridgeCall51PlaysTheLessonAndReportsTheProductUsed() {
        val url = TestServer.server.baseUrl() + "/static/video/v-poem-1.wav"
        deviceKnows(url)
        val main = launchApp()
        bridgeOf(main).passDataToApp(51, """{"_id":"v-poem-1","name":"古诗微课一","url":"$url",
            "catalogId":"c-spring","productId":"p-poems","canPlay":true,"salesPackType":1}""")
        val lesson = nextActivity<MicroLessonActivity>(main)
        // A position above 500 ms shows that playback actually began.
        waitUntil { lesson.vBinding.playerView.currentPosition > 500 }
        val used = TestServer.server.state().table("used_products")
        // Polls the server's used_products rows until one names p-poems with pack type 1. Both
        // values are compared as strings, so the number 1 in the JSON matches "1".
        waitUntil { used.values.any { it.get("productId").asString == "p-poems" && it.get("salesPackType").asString == "1" } }
    }

    @Test
    fun aLockedLessonAsksForVipInsteadOfPlaying() {
        val url = TestServer.server.baseUrl() + "/static/video/v-poem-2.wav"
        deviceKnows(url)
        val main = launchApp()
        bridgeOf(main).passDataToApp(51, """{"_id":"v-poem-2","name":"古诗微课二","url":"$url",
            "productId":"p-poems","canPlay":false,"salesPackType":1}""")
        val lesson = nextActivity<MicroLessonActivity>(main)
        // Waits for the latest dialog to be showing before its texts are inspected.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView).isNotEmpty())
        // Two seconds of looper time give playback, had it started, time to move past zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(0, lesson.vBinding.playerView.currentPosition)
    }
}
