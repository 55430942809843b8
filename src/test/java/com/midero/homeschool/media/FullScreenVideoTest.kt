/*
 * Checks that web bridge call 47 with a URL opens VideoPlayerActivity on that URL. Once playback
 * ends, the activity must finish and the sticky VideoPlayCompletedEvent must carry the same URL.
 */
package com.midero.homeschool.media

import com.midero.homeschool.TestServer
import com.midero.homeschool.launchApp
import com.midero.homeschool.mediaplayer.activity.VideoPlayerActivity
import com.midero.homeschool.nextActivity
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.waitUntil
import event.VideoPlayCompletedEvent
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FullScreenVideoTest {
    @Before
    fun setUp() {
        TestServer.start()
    }

    @Test
    fun bridgeCall47PlaysTheVideoAndReportsItsEnd() {
        val url = TestServer.server.baseUrl() + "/static/video/v-poem-1.wav"
        // Registers the WAV's duration so that the shadow player has a length to play to its end.
        deviceKnows(url)
        val main = launchApp()
        bridgeOf(main).passDataToApp(47, """{"url":"$url"}""")
        val video = nextActivity<VideoPlayerActivity>(main)
        assertEquals(url, video.url)
        // The completion event is read only after the player screen finishes, so it is checked
        // once the screen has closed.
        waitUntil { video.isFinishing }
        assertEquals(url, EventBusHelper.getStickyEvent(VideoPlayCompletedEvent::class.java)?.url)
    }
}
