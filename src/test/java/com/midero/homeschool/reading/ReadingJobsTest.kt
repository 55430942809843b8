/*
 * Exercises the text reading screens end to end: the reading list, model reading playback,
 * recording and scoring, the result screen, and others' readings. Speaker feeds synthetic 16-bit
 * audio into Robolectric's shadow AudioRecord. settle and pause advance the main looper's clock
 * alongside wall-clock sleeps, so the engine's own threads keep pace. recordWith, settledStart and
 * readAndScore chain a recording through to its result screen. openReadList logs in a VIP user and
 * opens a list expected to hold two texts. Server tables such as reading_marks, reading_best and
 * reading_likes are seeded or read directly to check what the app sent.
 */
package com.midero.homeschool.reading

import android.Manifest
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.midero.homeschool.main.ui.view.OperationFragmentDialog
import com.midero.homeschool.reading.ui.activity.ReadLikeListActivity
import org.robolectric.shadows.ShadowToast
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.midero.homeschool.main.ui.activity.MainActivity
import com.midero.homeschool.main.ui.fragment.RewardGotDialogFragment
import com.midero.homeschool.media.bridgeOf
import com.midero.homeschool.media.deviceKnows
import com.midero.homeschool.reading.ui.activity.ReadListActivity
import com.midero.homeschool.reading.ui.activity.ReadMainActivity
import com.midero.homeschool.reading.ui.activity.ReadResultActivity
import com.midero.homeschool.reading.ui.activity.SampleReadActivity
import com.midero.homeschool.reading.ui.fragment.ReadCompleteDialogFragment
import com.midero.homeschool.reading.viewmodel.ReadingViewModel
import com.midero.homeschool.study.openStudyItem
import com.midero.homeschool.study.startedActivity
import com.midero.homeschool.study.vipUserMain
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.clickText
import com.midero.homeschool.user.logOutQuietly
import com.midero.homeschool.user.pastThrottle
import com.midero.homeschool.user.server
import com.midero.homeschool.visibleTexts
import com.midero.homeschool.waitUntil
import net.yiqijiao.zxb.R
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import kotlin.math.PI
import kotlin.math.sin

/**
 * What the microphone hears: after [leadMs] of room noise, [syllables] spoken syllables of
 * [syllableMs] each with [gapMs] pauses, then room noise again.
 */
class Speaker(
    private val syllables: Int, private val syllableMs: Int = 250, private val gapMs: Int = 100,
    private val leadMs: Int = 300,
) : ShadowAudioRecord.AudioRecordSource {
    /**
     * Counts the 16-bit samples handed out so far. It is Volatile because readInByteArray may run
     * on a recorder thread while the test polls millis.
     */
    @Volatile var samples = 0L
        private set

    /**
     * Converts samples to milliseconds at 16000 samples per second; for example, 8000 samples are
     * 500 ms.
     */
    val millis get() = samples * 1000 / 16000
    /**
     * The end of the lead-in, every syllable and its gap, plus 200 ms of trailing noise.
     * Speaker(6) with the defaults gives 300 + 6 × 350 + 200 = 2600 ms.
     */
    val doneMs get() = leadMs + syllables * (syllableMs + gapMs) + 200L

    /**
     * Fills the buffer with 16-bit samples, low byte first. It returns size even when an odd last
     * byte is left unwritten.
     */
    override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
        var i = offset
        // Stops before an odd last byte, so a sample never straddles the end of the buffer.
        while (i + 1 < offset + size) {
            // t is the time into the utterance in ms; it is negative during the lead-in noise.
            val t = samples * 1000 / 16000 - leadMs
            val period = syllableMs + gapMs
            // A sample is voiced only in the first syllableMs of each period and only within the
            // first syllables periods. For example, t = 400 with the defaults gives period 350,
            // 400 / 350 = 1 < 6, and 400 % 350 = 50 < 250, so it is voiced.
            val voiced = t >= 0 && t / period < syllables && t % period < syllableMs
            // Voiced samples are a 220 Hz sine at amplitude 6000. Other samples are a repeatable
            // low noise between -60 and 60, derived from the sample count.
            val v = if (voiced) (6000 * sin(2 * PI * 220 * samples / 16000)).toInt() else ((samples * 7919) % 121 - 60).toInt()
            data[i] = v.toByte()
            data[i + 1] = (v shr 8).toByte()
            i += 2
            samples++
        }
        // Reporting size means every read fills the request, whatever isBlocking says.
        return size
    }
}

/** Runs the main looper with its clock moving about as fast as real time, while the engine's threads work. */
fun settle(timeoutMs: Long = 20_000, done: () -> Boolean) {
    // Each round idles 50 ms of looper time and sleeps 40 ms of real time. The deadline is
    // wall-clock, so after timeoutMs without done() the check throws IllegalStateException "timed
    // out".
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(40)
    }
}

/** Lets about [ms] pass on the main looper's clock and in real time. */
fun pause(ms: Long) = repeat((ms / 50).toInt()) {
    // Runs ms / 50 rounds, so pause(300) idles 6 × 50 ms and sleeps about 240 ms. Any ms below 50
    // does nothing.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    Thread.sleep(40)
}

/** Settles until [from] has started a screen of class [cls], passing over others it started, and shows it. */
fun <T : Activity> settledStart(from: Activity, cls: Class<T>): T {
    settle(30_000) {
        // Peeks first and discards only intents for other classes, so the loop ends with the
        // wanted intent still at the head of the queue.
        var next = shadowOf(from).peekNextStartedActivity()
        while (next != null && next.component?.className != cls.name) {
            shadowOf(from).nextStartedActivity
            next = shadowOf(from).peekNextStartedActivity()
        }
        next != null
    }
    // The wanted intent is still queued here, so startedActivity can take it and build the screen.
    return startedActivity(from, cls)
}

fun grantMicrophone() =
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)

/** Records [speaker] from the first tap of [button] until it has been heard, then taps again. */
fun recordWith(activity: Activity, button: View, speaker: Speaker) {
    // The source is set before the first tap, so the recorder reads from this speaker from the
    // moment recording starts.
    ShadowAudioRecord.setSource(speaker)
    button.performClick()
    // Waits until the speaker has produced doneMs of audio, including the trailing noise, before
    // the second tap stops recording.
    settle { speaker.millis >= speaker.doneMs }
    button.performClick()
}

/**
 * Returns only the rows the list has laid out, which may be fewer than its adapter holds; it waits
 * for at least one.
 */
fun rows(list: RecyclerView): List<View> {
    waitUntil { list.childCount > 0 }
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/**
 * ARouter keeps the first test's Application, and a Handler on that test's main looper, to start
 * screens from (after its interceptors run on a pool thread); point both at this test's.
 */
fun routeFromThisApp() {
    val router = Class.forName("com.alibaba.android.arouter.launcher._ARouter")
    router.getDeclaredField("mContext").apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
    // The new Handler is bound to this test's main looper, so routed starts run when settle, pause
    // or waitUntil drive that looper.
    router.getDeclaredField("mHandler").apply { isAccessible = true }.set(null, Handler(Looper.getMainLooper()))
}

/** Android destroys a finished screen; Robolectric leaves that to the test. */
fun close(activity: Activity) {
    // Reads the shadow's private controller field and drives the screen through pause, stop and
    // destroy, in that order.
    val controller = ShadowActivity::class.java.getDeclaredField("controller").apply { isAccessible = true }
    (controller.get(shadowOf(activity)) as ActivityController<*>).pause().stop().destroy()
}

/**
 * Looks up the server id of the logged-in user by the session's phone; the !! throws if no user is
 * logged in.
 */
fun userId(): String = server().state().userByPhone(UserBiz.getInstance().getCurrentUserInfo()!!.phone).id

/** A VIP user's reading list, opened from the "课文朗读" item on the VIP study tab. */
fun openReadList(): Pair<MainActivity, ReadListActivity> {
    val main = vipUserMain()
    openStudyItem(main, "textReading")
    val list = startedActivity(main, ReadListActivity::class.java)
    // Waiting for exactly two rows means the list's data has arrived; every test here relies on
    // those two texts.
    waitUntil { list.binding.lvContent.childCount == 2 }
    return main to list
}

/**
 * Taps read on the given row, records the speaker, and returns the result screen. The isFinishing
 * check shows the reading screen hands over instead of staying underneath.
 */
fun readAndScore(list: ReadListActivity, row: Int, speaker: Speaker): ReadResultActivity {
    grantMicrophone()
    rows(list.binding.lvContent)[row].findViewById<View>(R.id.llRead).performClick()
    val reading = startedActivity(list, ReadMainActivity::class.java)
    recordWith(reading, reading.binding.rlStarOrEnd, speaker)
    // Other screens may be started before the result screen, and settledStart passes over them.
    val result = settledStart(reading, ReadResultActivity::class.java)
    assertTrue(reading.isFinishing)
    return result
}

/** The reading tests' set-up: routes from this app, the microphone granted; no recording source or session after. */
abstract class ReadingTest {
    /**
     * Routing is fixed before any tap starts a screen, and the microphone is granted before any
     * recording screen opens.
     */
    @Before
    fun setUp() {
        routeFromThisApp()
        grantMicrophone()
    }

    @After
    fun tearDown() {
        // Clears the shared audio source so no later test's recorder reads this test's speaker.
        ShadowAudioRecord.clearSource()
        logOutQuietly()
    }
}

/**
 * Each test starts from a fresh VIP user and its reading list, and leaves through ReadingTest's
 * tearDown.
 */
@RunWith(RobolectricTestRunner::class)
class ReadingJobsTest : ReadingTest() {
    @Test
    fun readingListShowsTextsThenRewardsWhenAllAreRead() {
        val (main, list) = openReadList()
        val texts = visibleTexts(list.binding.lvContent)
        assertTrue(texts.toString(), texts.containsAll(listOf("天地人", "金木水火土")))
        // With texts still unread, the medal progress shows and no reward dialog is open.
        assertEquals(View.VISIBLE, list.binding.progressMedal.visibility)
        assertTrue(list.supportFragmentManager.fragments.none { it is RewardGotDialogFragment })

        val share = ReadingViewModel.getShare()
        for (id in listOf("t-tiandiren", "t-jinmushui")) {
            // Marks both texts read on the server under user id / learning list / content / text
            // id, so the reopened list finds every text read.
            server().state().table("reading_marks")["${userId()}/${share.learningListId}/${share.contentId}/$id"] = JsonObject()
        }
        pastThrottle()
        openStudyItem(main, "textReading")
        val again = startedActivity(main, ReadListActivity::class.java)
        // With every text marked, the reopened list shows the reward dialog and makes the medal
        // progress INVISIBLE rather than GONE.
        waitUntil { again.supportFragmentManager.fragments.any { it is RewardGotDialogFragment } }
        assertEquals(View.INVISIBLE, again.binding.progressMedal.visibility)
        // Finishing the content must also add its id to finishContentIds in the user's studyStatus
        // row for "ls-yw-bb".
        waitUntil {
            server().state().table("studyStatus")["${userId()}:ls-yw-bb"]
                ?.getAsJsonArray("finishContentIds")?.any { it.asString == share.contentId } == true
        }
    }

    @Test
    fun modelReadingPlaysTheTextThenMarksItReadAndOffersTheNext() {
        val (_, list) = openReadList()
        rows(list.binding.lvContent)[0].findViewById<View>(R.id.llListen).performClick()
        // Nothing is read from the shared view model until the listen tap has started a screen.
        waitUntil { shadowOf(list).peekNextStartedActivity() != null }
        val bean = ReadingViewModel.getShare().readBean!!
        assertEquals("t-tiandiren", bean.id)
        deviceKnows(bean.media!!.url!!)
        val sample = startedActivity(list, SampleReadActivity::class.java)
        // Sends the bridge call a page would send, carrying the text's title, into the sample
        // screen; the player is then expected to start.
        bridgeOf(sample).passDataToApp(28, """{"title":"天地人"}""")
        waitUntil { sample.aliVodPlayerHelper.isPlaying() }
        // The longer 20 s wait lets playback run through to the completion dialog.
        waitUntil(20_000) { sample.supportFragmentManager.fragments.any { it is ReadCompleteDialogFragment } }
        val marks = server().state().table("reading_marks").keys
        // The mark key starts with the user id and ends with the text id.
        assertTrue(marks.toString(), marks.any { it.startsWith(userId() + "/") && it.endsWith("/t-tiandiren") })
        // the next unread text is now the one shown
        assertEquals("t-jinmushui", ReadingViewModel.getShare().readBean!!.id)
    }

    @Test
    fun readingIsRecordedScoredAndShownOnTheResultScreen() {
        val (_, list) = openReadList()
        // "tiān dì rén / nǐ wǒ tā": six syllables, all spoken at an even pace
        val result = readAndScore(list, 0, Speaker(6))
        val mine = ReadingViewModel.getShare().userReadResult!!
        val score = mine.result!!.get("score").asFloat
        // Six evenly spoken syllables must score at least 90.
        assertTrue("score $score", score >= 90f)
        // The result holds two lines, one per line of the text.
        assertEquals(2, mine.result!!.getAsJsonArray("lines").size())
        assertTrue(mine.usedTime > 0)
        waitUntil { result.socialInfo != null }
        val best = server().state().table("reading_best").entries.single { it.key.startsWith(userId() + "/") }.value
        // reading_best stores the score times ten as an Int; for example, 95.5 becomes 955.
        assertEquals((score * 10).toInt(), best.get("score").asInt)
        assertEquals(mine.resultUrl, best.get("audioUrl").asString)
        // A score of at least 90 gives three stars, the band ReadingRulesTest checks.
        assertEquals(3f, result.binding.ratingInfoBar.rating)
        // No location here: the fallback label is sent and shown as the city.
        waitUntil { result.binding.tvRatingText.text.startsWith("读得真棒!排在未知地区第") }
        assertEquals("未知地区", best.get("city").asString)
    }

    @Test
    fun backWhileReadingAsksThenCancelsWithoutAResult() {
        val (_, list) = openReadList()
        grantMicrophone()
        rows(list.binding.lvContent)[0].findViewById<View>(R.id.llRead).performClick()
        val reading = startedActivity(list, ReadMainActivity::class.java)
        val speaker = Speaker(6)
        ShadowAudioRecord.setSource(speaker)
        reading.binding.rlStarOrEnd.performClick()
        // Waits for 600 ms of audio, so recording is under way when back is pressed.
        settle { speaker.millis > 600 }
        // Back is sent through onKeyDown, which must raise a confirmation dialog instead of
        // leaving at once.
        reading.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(visibleTexts(dialog.window!!.decorView).contains("退出后本次朗读将不会保存，确定要退出吗？"))
        clickText(dialog.window!!.decorView, "退出")
        assertTrue(reading.isFinishing)
        // the microphone is let go: nothing more is read from it
        pause(300)
        val heard = speaker.samples
        pause(1000)
        assertEquals(heard, speaker.samples)
        // Drains every intent the reading screen started; none may be the result screen.
        assertTrue(generateSequence { shadowOf(reading).nextStartedActivity }.none { it.component?.className == ReadResultActivity::class.java.name })

    }

    @Test
    fun resultScreenLikesPlaysAndSharesTheReading() {
        val (_, list) = openReadList()
        val result = readAndScore(list, 0, Speaker(6))
        // Waits for the rating text to end with its rank suffix before using socialInfo.
        waitUntil { result.binding.tvRatingText.text.endsWith("名!") }
        val readingId = result.socialInfo!!.readingId!!
        result.binding.lottieLikeLayout.performClick()
        // The like is stored under user id / reading id, and the reading's zan count becomes 1.
        waitUntil { server().state().table("reading_likes").containsKey(userId() + "/" + readingId) }
        assertEquals(1, server().state().table("reading_ids")[readingId]!!.get("zan").asInt)
        waitUntil { result.binding.tvAudioLength.text.toString() == "1" }

        deviceKnows(result.audioUrl!!)
        result.binding.btnPlayRecord.performClick()
        waitUntil { result.audioController.isPlaying }

        // The share tap must open the share dialog, which is then checked for its three targets.
        result.binding.shareLayout1.performClick()
        waitUntil { result.supportFragmentManager.fragments.any { it is OperationFragmentDialog } }
        val share = result.supportFragmentManager.fragments.first { it is OperationFragmentDialog } as OperationFragmentDialog
        waitUntil { share.dialog?.isShowing == true }
        for (id in listOf(R.id.share_to_wechat, R.id.share_to_wechat_zone, R.id.share_to_qq)) {
            assertEquals(View.VISIBLE, share.findContentView<View>(id).visibility)
        }
    }

    @Test
    fun aWorseReadingIsNotStoredAndSeeAgainShowsTheBestOne() {
        val (_, list) = openReadList()
        val first = readAndScore(list, 0, Speaker(6))
        waitUntil { first.socialInfo != null }
        // Keeps the first reading's stored score to compare the later, worse one against.
        val best = first.socialInfo!!.score
        // Back leads to the list. close destroys the result screen, because Robolectric would
        // leave it alive.
        first.handleBack()
        close(first)
        val list2 = startedActivity(first, ReadListActivity::class.java)
        // The list must show the stored best score on its first entry before the second reading
        // starts.
        waitUntil { list2.binding.lvContent.childCount == 2 && ReadingViewModel.getShare().readList.firstOrNull()?.score == best }
        // two of the six syllables
        val second = readAndScore(list2, 0, Speaker(2))
        waitUntil { ShadowToast.getTextOfLatestToast() == "朗读得没有之前好哦，不会覆盖之前的记录" }
        waitUntil { second.binding.tvRatingText.text.toString() == "这次没有之前读得好，要加油哦~" }
        // The server's best row for the first reading keeps its score after the worse attempt.
        val kept = server().state().table("reading_best").values.filter { it.get("readingId").asString == first.socialInfo!!.readingId }
        assertEquals(best, kept.single().get("score").asInt)

        second.handleBack()
        close(second)
        val list3 = startedActivity(second, ReadListActivity::class.java)
        waitUntil { list3.binding.lvContent.childCount == 2 }
        pastThrottle()
        // Once the rating view shows on the first row, tapping it reopens the stored best result,
        // with its score and three stars.
        val rating = rows(list3.binding.lvContent)[0].findViewById<View>(R.id.rlRating)
        waitUntil { rating.visibility == View.VISIBLE }
        rating.performClick()
        val again = startedActivity(list3, ReadResultActivity::class.java)
        waitUntil { again.binding.tvRatingText.text.startsWith("我在") }
        assertEquals(best, again.socialInfo!!.score)
        assertEquals(3f, again.binding.ratingInfoBar.rating)
    }

    @Test
    fun othersReadingsPlayTakeLikesAndChangeInBatches() {
        val (_, list) = openReadList()
        rows(list.binding.lvContent)[0].findViewById<View>(R.id.llOthers).performClick()
        val others = startedActivity(list, ReadLikeListActivity::class.java)
        // Reads the name from each laid-out row.
        fun names() = rows(others.listView).map { it.findViewById<TextView>(R.id.tvName).text.toString() }
        // Each batch holds three readings.
        waitUntil { others.listView.childCount == 3 }
        val firstBatch = names()
        fun likes() = rows(others.listView)[0].findViewById<TextView>(R.id.tvLikeCount).text.toString()
        val before = likes().toInt()
        val like = rows(others.listView)[0].findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.ivLike)
        waitUntil { like.composition != null }
        like.performClick()
        // The first row's like count must rise by exactly one, and the server must store a like
        // keyed by the user and a "t-tiandiren-" reading.
        waitUntil { likes() == "${before + 1}" }
        assertTrue(server().state().table("reading_likes").keys.any { it.startsWith(userId() + "/t-tiandiren-") })

        val audio = others.adapter.getItems()[1].audioUrl!!
        deviceKnows(audio)
        rows(others.listView)[1].findViewById<View>(R.id.btnPlayAudio).performClick()
        waitUntil { others.audioController.isPlaying }

        others.vBinding.change.performClick()
        waitUntil { others.listView.childCount == 3 && names() != firstBatch }
        // The new batch must share no name with the first one.
        assertTrue(names().intersect(firstBatch.toSet()).isEmpty())

        // The read button finishes this list and starts the reading screen.
        others.vBinding.read.performClick()
        assertTrue(others.isFinishing)
        startedActivity(others, ReadMainActivity::class.java)
    }
}
