/*
 * Provides helpers shared by screen tests and a test of the video preview flow. The helpers find
 * an activity started from another, press back, answer a dialog by its text and read the server's
 * finished contents. The test opens the preview from the study list and starts the player screen,
 * then stops the preview and quits playback through the dialog. It then restarts the preview and
 * expects the reward dialog and the server's completion record.
 */
package com.midero.homeschool.media

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.TestServer
import com.midero.homeschool.main.ui.fragment.RewardGotDialogFragment
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.prestudy.ui.MathPrepareActivity
import com.midero.homeschool.prestudy.ui.VideoInterestingActivity
import com.midero.homeschool.prestudy.ui.VideoInterestingPlayActivity
import com.midero.homeschool.study.openStudyItem
import com.midero.homeschool.study.vipUserMain
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.logOutQuietly
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.visibleTexts
import com.midero.homeschool.waitUntil
import com.aliyun.vodplayer.media.IAliyunVodPlayer
import event.VideoPlayCompletedEvent
import net.yiqijiao.zxb.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The screen of class [cls] that [from] started, passing over others it started before. */
fun <T : Activity> startedFrom(from: Activity, cls: Class<T>): ActivityController<T> {
    var intent: Intent? = null
    waitUntil {
        // Drains from's queue of started intents, discarding those for other classes, until one
        // names cls. Each poll consumes what it reads, so skipped intents are lost for later
        // calls.
        intent = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
        intent != null
    }
    // The matching intent is used to build a new activity instance and take it through setup.
    return Robolectric.buildActivity(cls, intent).setup()
}

/**
 * Sends only a key-down event straight to the activity's onKeyDown, with no key-up.
 */
fun BaseActivity.pressBack() = onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

/** The shown dialog that says [text]; taps its button [button] when given. */
fun dialogSaying(text: String, button: String? = null) {
    // Waits until the latest dialog is showing and has text among its visible texts.
    waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && text in visibleTexts(it.window!!.decorView) } == true }
    if (button != null) {
        // Clicks the first TextView whose text equals button exactly, and throws if there is none.
        com.midero.homeschool.web.allViews(ShadowDialog.getLatestDialog().window!!.decorView)
            .first { it is TextView && it.text.toString() == button }.performClick()
    }
}

/** The study contents the server holds as finished for the signed-in user. */
fun finishedOnServer(): String {
    // Looks up the server's user by the phone of the signed-in user; both the user and the phone
    // must be set.
    val user = TestServer.server.state().userByPhone(UserBiz.getInstance().getCurrentUserInfo()!!.phone!!)
    // Returns the finishContentIds of the user's ls-yw-bb status row as text, or the string "null"
    // when there is no row, so callers test it by substring.
    return TestServer.server.state().table("studyStatus")[user.id + ":ls-yw-bb"]?.get("finishContentIds").toString()
}

@RunWith(RobolectricTestRunner::class)
class VideoPreviewTest {
    @Before
    fun setUp() {
        TestServer.start()
        // Clears any completion event left on the bus, so one posted earlier cannot satisfy this
        // test.
        EventBusHelper.removeStickyEvent(VideoPlayCompletedEvent::class.java)
    }

    @After
    fun tearDown() = logOutQuietly()

    @Test
    fun videoPreviewPlaysAndItsEndGivesTheReward() {
        val url = TestServer.server.baseUrl() + "/static/prestudy/videoPreview.wav"
        deviceKnows(url)
        val main = vipUserMain()
        openStudyItem(main, "videoPreview")
        val ctl = startedFrom(main, VideoInterestingActivity::class.java)
        val preview = ctl.get()
        // Waits for the expected text and for the preview data to load before tapping the content.
        waitUntil { "视频预习" in visibleTexts(preview.window.decorView) && preview.preStudyBean != null }
        preview.findViewById<View>(R.id.ivContent).performClick()
        val play = startedFrom(preview, VideoInterestingPlayActivity::class.java).get()
        assertEquals(url, play.url)
        // Pauses and stops the preview, as it would be while the player screen covers it.
        ctl.pause().stop()

        play.pressBack()
        // The dialog is answered with its continue button, after which the player screen is
        // expected to finish.
        dialogSaying(play.getString(R.string.quit_pre_video_play_message), play.getString(R.string.continue_play_video))
        waitUntil { play.isFinishing }
        // Bringing the preview back to the front is where the reward dialog is then expected.
        ctl.restart().resume()
        waitUntil { preview.supportFragmentManager.fragments.any { it is RewardGotDialogFragment } }
        waitUntil { "ls-yw-bb.1.1.5" in finishedOnServer() }
    }
}
