/*
 * Covers recitation end to end: reciting a whole text or chosen paragraphs, scoring, submission to
 * the server's recite_results table, reopening a stored result from the list, and the ten-minute
 * timeout. It reuses the reading helpers: Speaker supplies the audio and recordWith records it.
 * reciteAndScore waits for the result screen's intent, registers its recording URL with
 * deviceKnows, then opens the screen. openReciteList logs in a VIP user and waits for the two
 * catalog entries the tests rely on. Server rows are parsed back to check the lines, paragraphs
 * and pronunciation values the app sent.
 */
package com.midero.homeschool.reading

import android.content.Intent
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.midero.homeschool.main.ui.view.OperationFragmentDialog
import com.midero.homeschool.media.deviceKnows
import com.midero.homeschool.recite.model.ReciteResultBean
import com.midero.homeschool.recite.ui.activity.PartSelectActivity
import com.midero.homeschool.recite.ui.activity.ReciteListActivity
import com.midero.homeschool.recite.ui.activity.ReciteMainActivity
import com.midero.homeschool.recite.ui.activity.ReciteResultActivity
import com.midero.homeschool.recite.viewmodel.ReciteViewModel
import com.midero.homeschool.study.openStudyItem
import com.midero.homeschool.study.startedActivity
import com.midero.homeschool.study.vipUserMain
import com.midero.homeschool.user.clickText
import com.midero.homeschool.user.server
import com.midero.homeschool.visibleTexts
import com.midero.homeschool.waitUntil
import net.yiqijiao.zxb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import java.util.TimerTask

fun openReciteList(): ReciteListActivity {
    val main = vipUserMain()
    openStudyItem(main, "textRecite")
    val list = startedActivity(main, ReciteListActivity::class.java)
    // Exactly two catalog rows means the data has arrived; the tests use row 0 as the whole text
    // and row 1 as the text with paragraphs.
    waitUntil { list.vBinding.lvCatalog.childCount == 2 }
    return list
}

/**
 * Counts only laid-out rows, so i must be a row that is on screen.
 */
fun RecyclerView.row(i: Int): View = rows(this)[i]

/** Recites to [speaker] on the recite screen and opens the result screen it leads to. */
fun reciteAndScore(main: ReciteMainActivity, speaker: Speaker): ReciteResultActivity {
    recordWith(main, main.vBinding.rlStarOrEnd, speaker)
    // Skips other started screens the same way settledStart does, but leaves the result intent
    // queued so its extras can be read first.
    settle(30_000) {
        var next = shadowOf(main).peekNextStartedActivity()
        while (next != null && next.component?.className != ReciteResultActivity::class.java.name) {
            shadowOf(main).nextStartedActivity
            next = shadowOf(main).peekNextStartedActivity()
        }
        next != null
    }
    // The "__DATA" extra holds the ReciteResultBean, whose resultUrl is registered before the
    // result screen plays it.
    val bean = shadowOf(main).peekNextStartedActivity().getParcelableExtra<ReciteResultBean>("__DATA")!!
    deviceKnows(bean.resultUrl!!)
    return startedActivity(main, ReciteResultActivity::class.java)
}

@RunWith(RobolectricTestRunner::class)
class ReciteJobsTest : ReadingTest() {
    @Test
    fun fullTextIsRecitedScoredSubmittedOnceAndShownAgainFromTheList() {
        val list = openReciteList()
        // 天地人 / 你我他 is recited whole
        list.vBinding.lvCatalog.row(0).findViewById<View>(R.id.tvStartRecite).performClick()
        val recite = startedActivity(list, ReciteMainActivity::class.java)
        val result = reciteAndScore(recite, Speaker(6))
        // The guide overlay is gone once reciting has run.
        assertEquals(View.GONE, recite.vBinding.flGuide.visibility)
        val texts = { visibleTexts(result.window.decorView) }
        waitUntil { texts().contains("下一篇") }
        assertTrue(texts().toString(), texts().containsAll(listOf("太棒啦", "100.00%")))
        assertEquals(3f, result.findViewById<RatingBar>(R.id.resultInfoRatingView).rating)
        val stored = server().state().table("recite_results").values.toList()
        // Exactly one stored row must carry this result screen's historyId.
        val mine = stored.single { it.get("historyId").asString == result.historyId }
        // The result is stored as a JSON string, so it is parsed again; it must hold two lines.
        assertEquals(2, JsonParser.parseString(mine.get("result").asString).asJsonObject.getAsJsonArray("lines").size())
        // A whole-text recitation sends no paragraph field.
        assertFalse(mine.has("paragraph"))
        result.findViewById<View>(R.id.btnPlayRecord).performClick()
        waitUntil { result.aliVodPlayerHelper.isPlaying() }
        result.findViewById<View>(R.id.llShare).performClick()
        waitUntil { result.supportFragmentManager.fragments.any { it is OperationFragmentDialog } }

        // the list now shows it recited; its result opens again without being sent again
        result.handleBack()
        val again = startedActivity(result, ReciteListActivity::class.java)
        // A recited row shows its rlResult view.
        waitUntil { again.vBinding.lvCatalog.childCount == 2 && again.vBinding.lvCatalog.row(0).findViewById<View>(R.id.rlResult).visibility == View.VISIBLE }
        deviceKnows(mine.get("resultUrl").asString)
        again.vBinding.lvCatalog.row(0).findViewById<View>(R.id.rlResult).performClick()
        val old = startedActivity(again, ReciteResultActivity::class.java)
        waitUntil { visibleTexts(old.window.decorView).contains("下一篇") }
        assertEquals(mine.get("historyId").asString, old.historyId)
        // Reopening the result must not send it again, so the table keeps its size.
        assertEquals(stored.size, server().state().table("recite_results").size)
        assertTrue(visibleTexts(old.window.decorView).contains("太棒啦"))

        // brought forward for another learning list, the list loads that one, where nothing is recited yet
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(again, Intent(again, ReciteListActivity::class.java)
            .putExtra("learning_list_id", "other-list").putExtra("content_id", "other-content"))
        waitUntil { again.vBinding.lvCatalog.row(0).findViewById<View>(R.id.rlResult).visibility != View.VISIBLE }
    }

    @Test
    fun partTextAsksForParagraphsAndScoresOnlyThose() {
        val list = openReciteList()
        // 金木水火土 has four paragraphs: the user picks the third and the first
        list.vBinding.lvCatalog.row(1).findViewById<View>(R.id.tvStartRecite).performClick()
        val parts = startedActivity(list, PartSelectActivity::class.java)
        val partList = parts.binding.lvContent
        waitUntil { partList.childCount == 4 }
        // OK stays disabled until at least one paragraph is picked.
        assertFalse(parts.binding.tvOk.isEnabled)
        partList.row(2).performClick()
        partList.row(0).performClick()
        assertTrue(parts.binding.tvOk.isEnabled)
        assertEquals("已选2段", parts.binding.tvSelect.text.toString())
        parts.binding.tvOk.performClick()
        // The picks are stored sorted as 0 and 2, whatever the order they were tapped in.
        assertEquals(listOf(0, 2), ReciteViewModel.SHARE.partList.toList())
        val recite = startedActivity(parts, ReciteMainActivity::class.java)
        // "yī èr sān sì wǔ" and "tiān dì fēn shàng xià"; only three of the ten syllables are said
        val result = reciteAndScore(recite, Speaker(3))
        waitUntil { visibleTexts(result.window.decorView).contains("下一篇") }
        val mine = server().state().table("recite_results").values.single { it.get("historyId").asString == result.historyId }
        assertEquals("[0,2]", mine.get("paragraph").toString())
        val lines = JsonParser.parseString(mine.get("result").asString).asJsonObject.getAsJsonArray("lines")
        assertEquals(listOf("yī èr sān sì wǔ", "tiān dì fēn shàng xià"), lines.map { it.asJsonObject.get("text").asString })
        // Three of ten syllables give 30.00% overall. All three fall in the first line of five,
        // which gives 60, and the second line gets 0.
        assertEquals(60.0, lines[0].asJsonObject.get("pronunciation").asDouble, 0.01)
        assertEquals(0.0, lines[1].asJsonObject.get("pronunciation").asDouble, 0.01)
        assertTrue(visibleTexts(result.window.decorView).contains("30.00%"))
        // 30% lands in the lowest recitation text band.
        assertTrue(visibleTexts(result.window.decorView).contains("还要加油哦"))
    }

    @Test
    fun recitingTenMinutesTimesOutAndRetryStartsOver() {
        val list = openReciteList()
        list.vBinding.lvCatalog.row(0).findViewById<View>(R.id.tvStartRecite).performClick()
        val recite = startedActivity(list, ReciteMainActivity::class.java)
        ShadowAudioRecord.setSource(Speaker(6))
        recite.vBinding.rlStarOrEnd.performClick()
        assertEquals("结束背诵", recite.vBinding.tvOption.text.toString())
        // ten minutes of the screen's one-second clock pass
        val tick = ReciteMainActivity::class.java.getDeclaredField("timerTask").apply { isAccessible = true }
        // After 590 ticks, no timeout dialog may be showing yet.
        repeat(590) { (tick.get(recite) as TimerTask).run() }
        pause(200)
        val before = ShadowDialog.getLatestDialog()
        assertTrue(before == null || !visibleTexts(before.window!!.decorView).contains("背诵超时"))
        // Ten more ticks make 600 and must raise the timeout dialog.
        repeat(10) { (tick.get(recite) as TimerTask).run() }
        settle { ShadowDialog.getLatestDialog()?.let { visibleTexts(it.window!!.decorView).contains("背诵超时") } == true }
        // Retry must return the screen to its start state: start label, guide shown, button
        // enabled, screen not finishing.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "重试")
        assertEquals("开始背诵", recite.vBinding.tvOption.text.toString())
        assertEquals(View.VISIBLE, recite.vBinding.flGuide.visibility)
        assertTrue(recite.vBinding.rlStarOrEnd.isEnabled)
        assertFalse(recite.isFinishing)
    }
}
