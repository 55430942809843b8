/*
 * Study-test helpers plus one practice test. A VIP user with a chosen textbook edition is written
 * to the test server before logging in. A card on the VIP tab is tapped by the StudyChapterContent
 * its view carries as a tag. The practice screen is then typed into key by key. The test runs a
 * five-question practice from the card, checks the result screen and the server's record, and
 * takes the repeat button back to the same content. A wait that runs out on the practice screen
 * reports the presenter's private fields, read by reflection.
 */
package com.midero.homeschool.study

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.midero.homeschool.main.bean.StudyChapterContent
import com.midero.homeschool.main.ui.activity.MainActivity
import com.midero.homeschool.oralcalculation.ui.activity.OcPracticeActivity
import com.midero.homeschool.oralcalculation.ui.activity.OcPracticeResultActivity
import com.midero.homeschool.oralcalculation.ui.view.KeyView
import com.midero.homeschool.user.loggedInMain
import com.midero.homeschool.user.newPhone
import com.midero.homeschool.user.server
import com.midero.homeschool.visibleTexts
import com.midero.homeschool.waitUntil
import net.yiqijiao.zxb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A first-grade user with a valid Chinese VIP and the 部编版 edition, logged in through the app. */
fun vipUserMain(phone: String = newPhone()): MainActivity {
    val user = server().state().createUser(phone, "pass1234")
    user.grade = 1
    // The membership is keyed by user id plus ":1" and stays valid for thirty days from now (30 ×
    // 86,400,000 ms).
    server().state().table("vips")[user.id + ":1"] = JsonObject().apply {
        addProperty("_id", "vip-$phone")
        addProperty("style", 1)
        addProperty("validTill", System.currentTimeMillis() + 30 * 86_400_000L)
    }
    // The edition is keyed by user id and subject, and its grade 1 matches the user's grade set
    // above.
    server().state().table("studyEdition")[user.id + ":语文"] = JsonObject().apply {
        addProperty("learningServerId", "ls-yw-bb")
        addProperty("grade", 1)
    }
    // All server data is written before the login, so the app's first loads already see it.
    return loggedInMain(phone)
}

/** Taps the study item of [type] on the VIP tab's cards. */
fun openStudyItem(main: MainActivity, type: String, name: String? = null) {
    openTab(main, 0)
    // Looked up afresh on each call because the tab may rebuild its views during the wait. A view
    // matches when its tag has the type and, if a name is given, that name too.
    fun item() = vipTab(main)?.view?.let { root ->
        allViews(root).firstOrNull { v ->
            (v.tag as? StudyChapterContent)?.let { it.type == type && (name == null || it.name == name) } == true
        }
    }
    waitUntil(LOAD_WAIT) { item() != null }
    item()!!.performClick()
}

/**
 * Advances the main looper's clock by ms, running whatever was posted within that span.
 */
fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** What the practice screen is at, for a failed wait. */
fun practiceState(p: OcPracticeActivity): String {
    // The presenter and its fields are private, so reflection reads them. The resulting string is
    // only used as a failure message.
    val presenter = OcPracticeActivity::class.java.getDeclaredField("presenter").apply { isAccessible = true }.get(p)
    fun f(name: String) = presenter?.javaClass?.getDeclaredField(name)?.apply { isAccessible = true }?.get(presenter)
    val anim = p.findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.startPracticeAnimationView)
    return "info=${f("practiceInfo") != null} state=${f("state")} index=${f("currentIndex")} composition=${anim.composition != null} " +
        "animating=${anim.isAnimating} progress=${anim.progress} layer=${p.findViewById<View>(R.id.startPracticeAnimationLayer).visibility} " +
        "toast=${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()} keys=${(p.findViewById<View>(R.id.keyView) as android.view.ViewGroup).childCount}"
}

/** Waits for [done] on the practice screen, telling its state if it does not come. */
fun waitOnPractice(p: OcPracticeActivity, done: () -> Boolean) =
    runCatching { waitUntil(LOAD_WAIT) { playLotties(p.window.decorView); done() } }.onFailure { throw AssertionError(practiceState(p), it) }

/** Types [answer] on the shown keyboard and presses its done key. */
fun answer(practice: OcPracticeActivity, answer: String) {
    val keys = practice.findViewById<View>(R.id.keyView)
    // Each character must equal a key's label, so an operator is typed as the keyboard shows it
    // (×). first throws when no key matches.
    for (ch in answer) {
        allViews(keys).first { it is KeyView && it.text.toString() == ch.toString() }.performClick()
    }
    keys.findViewById<View>(R.id.define_keyboard_done).performClick()
}

@RunWith(RobolectricTestRunner::class)
class OcPracticeTest : StudyTest() {
    @Test
    fun practiceFromTheCardEndsOnTheServersVerdict() {
        val phone = newPhone()
        val main = vipUserMain(phone)
        openStudyItem(main, "oralCalculation", "口算速练")
        val practice = startedActivity(main, OcPracticeActivity::class.java)
        // Opening the content saved the study progress on the server.
        val userId = server().state().userByPhone(phone).id
        waitUntil(LOAD_WAIT) { server().state().table("studyStatus")[userId + ":ls-yw-bb"]?.get("lastContentId")?.asString == "ls-yw-bb.1.1.3" }
        val progress = practice.findViewById<TextView>(R.id.progressTxtView)
        // 3 + 4 = [7], 9 - [5] = 4, 6 [×] 2 = 12, 12 ÷ 3 = [4], 25 + 17 = [42]; the fourth is answered wrong.
        listOf("7", "5", "×", "5", "42").forEachIndexed { i, a ->
            waitOnPractice(practice) { progress.text.toString() == "${i + 1}" }
            // Lets 1.5 s of posted work run before the keys are pressed.
            idle(1500)
            answer(practice, a)
        }
        val result = startedActivity(practice, OcPracticeResultActivity::class.java)
        waitUntil(LOAD_WAIT) { visibleTexts(result.window.decorView).any { it.contains("错了1题") } }
        // Only this user's records are kept, since the table is shared. Five asked and one wrong
        // gives a single record with 4 right.
        val records = server().state().table("ocRecords").values.filter { it.get("userId").asString == userId }
        assertEquals(listOf(4), records.map { it.get("right").asInt })
        // The wrong answer typed for the fourth question, 5, is expected among the result screen's
        // texts.
        assertTrue(visibleTexts(result.window.decorView).toString(), visibleTexts(result.window.decorView).contains("5"))
        // "再练一次" opens the same practice again.
        result.findViewById<View>(R.id.btnPracticeOneMore).performClick()
        val again = startedActivity(result, OcPracticeActivity::class.java)
        // Repeating finishes the result screen instead of stacking the new practice on top of it.
        assertTrue(result.isFinishing)
        // The new practice is for the same content id the card opened.
        assertEquals("ls-yw-bb.1.1.3", again.intent.getParcelableExtra<com.midero.homeschool.oralcalculation.model.OcPracticePreInfo>("__DATA")!!.contentId)
    }
}
