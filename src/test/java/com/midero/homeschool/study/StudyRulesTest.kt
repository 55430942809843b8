/*
 * Covers study rules below the screens and how each content type is dispatched. It checks which
 * keyboard an equation asks for, and the practice screen's input cap and single commit. It also
 * checks what a guest may open and how unit navigation stops at both ends. Further checks: a
 * logged-in user's edition lives on the server, and each content type opens a given screen for a
 * VIP while a non-VIP gets the card dialog. Every class resets shared state through StudyTest
 * after each test.
 */
package com.midero.homeschool.study

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonParser
import com.midero.homeschool.launchApp
import com.midero.homeschool.main.bean.StudyChapterContent
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.oralcalculation.model.OcPracticeInfo
import com.midero.homeschool.oralcalculation.model.OcPracticePreInfo
import com.midero.homeschool.oralcalculation.ui.activity.OcPracticeActivity
import com.midero.homeschool.oralcalculation.ui.activity.OcPracticeResultActivity
import com.midero.homeschool.oralcalculation.ui.view.KeyView
import com.midero.homeschool.oralcalculation.ui.view.OcAnswerView
import com.midero.homeschool.waitUntil
import com.midero.homeschool.main.viewmodel.EditionSettingViewModel
import com.midero.homeschool.user.loggedInMain
import com.midero.homeschool.user.newPhone
import com.midero.homeschool.user.server
import preference.PreferenceHelper
import com.midero.homeschool.user.ui.fragment.VipGetCardDialogFragment
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StudyRulesTest : StudyTest() {
    /**
     * Built with Gson from JSON, so only the fields each case names are set.
     */
    private fun equation(json: String): OcPracticeInfo.Equation =
        Gson().fromJson(json, OcPracticeInfo.Equation::class.java)

    @Test
    fun keyboardFollowsTheBlanksTypeThenTheSymbolLevel() {
        // A number or result blank takes the number keyboard whatever the level.
        assertEquals(0, equation("""{"symbolLevel":1,"items":[{"type":"number","isBlank":true},{"type":"symbol","value":"+"}]}""").getKeyboardType())
        assertEquals(0, equation("""{"symbolLevel":0,"items":[{"type":"symbol","value":"="},{"type":"result","isBlank":true}]}""").getKeyboardType())
        // A symbol blank: level 0 takes the simple (> < =) keyboard, others the operator keyboard.
        assertEquals(2, equation("""{"symbolLevel":0,"items":[{"type":"number","value":"3"},{"type":"symbol","isBlank":true}]}""").getKeyboardType())
        assertEquals(1, equation("""{"symbolLevel":2,"items":[{"type":"number","value":"3"},{"type":"symbol","isBlank":true}]}""").getKeyboardType())
        // A number item that is not the blank does not count.
        assertEquals(1, equation("""{"symbolLevel":1,"items":[{"type":"number","value":"3"},{"type":"symbol","isBlank":true},{"type":"result","value":"7"}]}""").getKeyboardType())
    }

    private fun practice(): OcPracticeActivity {
        // The same content ids the card-opened practice in OcPracticeTest uses.
        val info = OcPracticePreInfo().apply {
            learningListId = "ls-yw-bb.1.1"
            contentId = "ls-yw-bb.1.1.3"
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), OcPracticeActivity::class.java).putExtra("__DATA", info)
        // setup() builds and resumes the screen directly, with no main screen and no login.
        return Robolectric.buildActivity(OcPracticeActivity::class.java, intent).setup().get()
    }

    @Test
    fun inputIsCappedAndASecondEndWithinTwoSecondsCommitsOnce() {
        val practice = practice()
        val keys = practice.findViewById<android.view.View>(net.yiqijiao.zxb.R.id.keyView)
        fun key(text: String) = allViews(keys).firstOrNull { it is KeyView && it.text.toString() == text }
        // The number keyboard is ready once a "1" key exists.
        waitOnPractice(practice) { key("1") != null }
        idle(1500)
        // The number keyboard's blank takes at most 5 characters.
        repeat(6) { key("1")!!.performClick() }
        val blank = allViews(practice.window.decorView).first { it is OcAnswerView } as OcAnswerView
        assertEquals("11111", blank.text.toString())
        // Ending twice in a row must still start the result screen only once.
        practice.onPracticeEnd()
        practice.onPracticeEnd()
        val started = mutableListOf<Intent>()
        // Each start is taken off the queue as it is collected, so it is not counted again below.
        waitUntil(LOAD_WAIT) { shadowOf(practice).nextStartedActivity?.let { started.add(it) }; started.isNotEmpty() }
        // A further second runs so a delayed second start would be queued before the rest is
        // drained.
        idle(1000)
        generateSequence { shadowOf(practice).nextStartedActivity }.forEach { started.add(it) }
        // Exactly one start, and it is the result screen.
        assertEquals(listOf(OcPracticeResultActivity::class.java.name), started.map { it.component!!.className })
        // Unanswered blanks are all wrong in the server's verdict.
        val result = started[0].getParcelableExtra<com.midero.homeschool.oralcalculation.model.OcPracticeResultInfo>("__DATA")!!
        assertTrue(result.equations!!.none { it.isRight })
    }

    @Test
    fun guestsOpenOnlyAssistantContentAndNeighbourUnitsStopAtTheEnds() {
        val main = launchApp()
        // The view model is scoped to the main screen, and the callback marks the subject's data
        // as loaded.
        val vm = ViewModelProvider(main)[VipStudyViewModel::class.java]
        var loaded = false
        vm.loadSubjectData("ls-yw-bb") { loaded = true }
        waitUntil(LOAD_WAIT) { loaded }
        // Loaded data sits in the static share, which StudyTest clears after each test.
        val share = VipStudyViewModel.getShare()
        assertEquals(1, share.curSelChapter!!.serialLvl1)
        val contents = share.curSelChapter!!.contentList!!
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Starts queued by the launch are drained so that only starts caused below are seen.
        while (app.nextStartedActivity != null) { }

        // Oral calculation needs a login: the login page opens instead.
        vm.openStudyContent(main, contents.first { it.type == StudyChapterContent.TYPE_ORALCALCULATION })
        // The start's update prompt (from the server's config) may come up meanwhile: passed over.
        fun next(): Intent? = generateSequence { app.nextStartedActivity }.firstOrNull { !it.component!!.className.endsWith("AppUpdateDialogActivity") }
        var login: Intent? = null
        waitUntil(LOAD_WAIT) { login = next(); login != null }
        assertTrue(login.toString(), login!!.component!!.className.endsWith("LoginActivity"))
        // Homework checking (assistant) opens for a guest, as a web page of its product/catalogue.
        vm.openStudyContent(main, contents.first { it.type == StudyChapterContent.TYPE_ASSISTANT })
        var page: Intent? = null
        waitUntil(LOAD_WAIT) { page = next(); page != null }
        assertTrue(page.toString(), page!!.component!!.className.endsWith("WebViewActivity"))
        val url = page!!.getParcelableExtra<com.midero.homeschool.main.webengine.WebViewContract.OpenNewWebPage>("_DATA")!!.url!!
        assertTrue(url, url.contains("contentId=ls-yw-bb.1.1.2"))

        // Two units: forward once reaches the last (1), again says so and stays.
        var edge = 99
        vm.goToNextChapter { edge = it }
        // The callback gets 1 when the move lands on the last unit.
        assertEquals(1, edge)
        assertEquals(2, share.curSelChapter!!.serialLvl1)
        // At the last unit the callback must not run, so edge stays 1, and a toast says so
        // instead.
        vm.goToNextChapter { edge = -99 }
        // The toast is checked only after the looper has run briefly.
        idle(100)
        assertTrue(ShadowToast.showedToast("已是最后一单元"))
        assertEquals(2, share.curSelChapter!!.serialLvl1)
        assertEquals(1, edge)
        vm.prevChapter { edge = it }
        // Going back gives -1 on reaching the first unit.
        assertEquals(-1, edge)
        assertEquals(1, share.curSelChapter!!.serialLvl1)
    }
}

/** The screen-level rules below run in classes of their own (one JVM each): after other tests' main screens, which
 * Robolectric keeps alive and which reload the shared study data, their waits on the VIP tab ran out. */
@RunWith(RobolectricTestRunner::class)
class EditionKeptOnServerTest : StudyTest() {
    @Test
    fun aUsersEditionIsKeptOnTheServerNotOnTheDevice() {
        val phone = newPhone()
        server().state().createUser(phone, "pass1234").grade = 1
        val main = loggedInMain(phone)
        openTab(main, 0)
        pickFirstEdition(main)
        val id = server().state().userByPhone(phone).id
        assertEquals("ls-yw-bb", server().state().table("studyEdition")["$id:语文"]!!.get("learningServerId").asString)
        // Nothing is stored in local preferences for a logged-in user, whereas the guest test
        // expects the edition stored there.
        assertEquals("", PreferenceHelper.get(main, EditionSettingViewModel.subjectReferenceBookKey("语文"), ""))
    }
}

@RunWith(RobolectricTestRunner::class)
class ContentTypeDispatchTest : StudyTest() {
    @Test
    fun eachContentTypeOpensItsScreenForAVipAndANonVipGetsTheCardDialog() {
        val main = vipUserMain()
        openTab(main, 0)
        tabShows(main, "第一单元 识字")
        val share = VipStudyViewModel.getShare()
        // Expected screen for each content type, compared by the class's simple name.
        val screens = mapOf(
            "wordPreview" to "NewWordPreviewActivity", "textReading" to "ReadListActivity",
            "oralCalculation" to "OcPracticeActivity", "textPreview" to "WebViewActivity",
            "exercise" to "WebViewActivity", "wordRead" to "WebViewActivity", "assistant" to "WebViewActivity",
            "textRecite" to "ReciteListActivity", "videoPreview" to "VideoInterestingActivity", "mathPreview" to "MathPrepareActivity")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Starts from the launch and the tab are drained first.
        while (app.nextStartedActivity != null) { }
        // Every content in every chapter is opened in turn, by setting the share's current content
        // and calling the static opener.
        for (content in share.studySubject!!.chapterlist!!.flatMap { it.contentList ?: emptyList() }) {
            share.curSelContent = content
            VipStudyViewModel.openStudyPoint(main)
            // Peeking leaves the start queued, so the next line reads exactly that one.
            waitUntil(LOAD_WAIT) { app.peekNextStartedActivity() != null }
            // The content type is the message, naming the content that opened the wrong screen.
            assertEquals(content.type, screens[content.type], app.nextStartedActivity.component!!.className.substringAfterLast('.'))
        }
        // Without a membership the card dialog shows instead of the content.
        share.vipMemberStatus!!.valid = false
        share.curSelContent = share.curSelChapter!!.contentList!!.first { it.type == StudyChapterContent.TYPE_ORALCALCULATION }
        VipStudyViewModel.openStudyPoint(main, false)
        waitUntil(LOAD_WAIT) { main.supportFragmentManager.fragments.any { it is VipGetCardDialogFragment } }
        // No activity starts alongside the dialog.
        assertNull(app.nextStartedActivity)
    }
}
