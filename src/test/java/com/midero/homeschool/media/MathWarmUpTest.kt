/*
 * Holds playFor, which steps the main looper in line with wall-clock time, and a test of the math
 * warm-up screen opened from a VIP user's study list. The test waits for the expected text and a
 * prepared player, and checks that back first shows the quit prompt. It then plays while the
 * looper follows real time, checking the tutor line, a picture change, the reward dialog and local
 * completion. Finally it checks the server's record and that a later back closes the screen.
 */
package com.midero.homeschool.media

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.aliyun.vodplayer.media.IAliyunVodPlayer
import com.midero.homeschool.TestServer
import com.midero.homeschool.main.ui.fragment.RewardGotDialogFragment
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.prestudy.ui.MathPrepareActivity
import com.midero.homeschool.study.openStudyItem
import com.midero.homeschool.study.vipUserMain
import com.midero.homeschool.user.logOutQuietly
import com.midero.homeschool.visibleTexts
import com.midero.homeschool.waitUntil
import net.yiqijiao.zxb.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** Lets up to [ms] pass on the app's clock as it passes for the player's progress timer (real time). */
fun playFor(ms: Long, done: () -> Boolean = { false }) {
    val start = System.currentTimeMillis()
    var clock = 0L
    // The done check runs before each sleep, so a condition that is already true returns at once.
    while (System.currentTimeMillis() - start < ms && !done()) {
        Thread.sleep(50)
        // Advances the looper only by the time not yet given, so its clock tracks real elapsed
        // time. For example, if sleeps end at 52 ms and 105 ms, it idles 52 ms and then 53 ms.
        val real = System.currentTimeMillis() - start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(real - clock))
        clock = real
    }
}

@RunWith(RobolectricTestRunner::class)
class MathWarmUpTest {
    @Before
    fun setUp() {
        TestServer.start()
    }

    @After
    fun tearDown() = logOutQuietly()

    @Test
    fun mathWarmUpPlaysWithTimedPicturesAndTutorThenRewards() {
        deviceKnows(TestServer.server.baseUrl() + "/static/prestudy/mathPreview.wav")
        val main = vipUserMain()
        openStudyItem(main, "mathPreview")
        val warmUp = startedFrom(main, MathPrepareActivity::class.java).get()
        // On timeout, the plain failure is replaced by one that reports the visible texts, the
        // player state and the loaded preview data.
        runCatching { waitUntil { "新课预热" in visibleTexts(warmUp.window.decorView) && warmUp.aliVodPlayerHelper.playerState == IAliyunVodPlayer.PlayerState.Prepared } }
            .onFailure { error("texts=${visibleTexts(warmUp.window.decorView)} state=${warmUp.aliVodPlayerHelper.playerState} bean=${warmUp.previewBean}") }

        warmUp.pressBack()
        // Back during the warm-up shows the quit prompt. Tapping its continue button keeps the
        // screen open, as the next assertion checks.
        dialogSaying(warmUp.getString(R.string.quit_prepare_tips), warmUp.getString(R.string.continue_prepare))
        assertFalse(warmUp.isFinishing)

        val play = warmUp.findViewById<View>(R.id.llPlay)
        assertTrue(play.isShown)
        // frames now come as the clock passes them, as on a device (Robolectric's default moves the clock a
        // frame on for every frame asked, so the picture fade would run seconds ahead of the player)
        ShadowChoreographer.setPaused(true)
        // Starts playback with frames paused, so that the looper steps in playFor set the pace.
        play.performClick()
        val tutor = warmUp.findViewById<TextView>(R.id.tvTutor)
        val picture = warmUp.findViewById<View>(R.id.ivContent) as com.facebook.drawee.view.DraweeView<*>
        // The controller is compared as text, and a different string later shows that the timed
        // picture has swapped.
        val firstPicture = "${picture.controller}"
        // Plays for up to eight seconds of real time, stopping early once the tutor line is shown.
        playFor(8_000) { tutor.isShown }
        assertEquals("想一想：9加几怎样凑成十？", tutor.text.toString())
        playFor(4_000) { "${picture.controller}" != firstPicture }
        assertTrue("${picture.controller}" != firstPicture)

        // Plays for up to eight more seconds, until a RewardGotDialogFragment is added.
        playFor(8_000) { warmUp.supportFragmentManager.fragments.any { it is RewardGotDialogFragment } }
        assertTrue(VipStudyViewModel.getShare().curSelContent!!.isStudyComplete)
        assertTrue(play.isShown)
        // The server's study status for the unit must come to list this content id among its
        // finished ids.
        waitUntil { "ls-yw-bb.1.1.6" in finishedOnServer() }
        // After completion, a single back press is expected to finish the screen directly.
        warmUp.pressBack()
        assertTrue(warmUp.isFinishing)
    }
}
