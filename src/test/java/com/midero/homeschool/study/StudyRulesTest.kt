package com.midero.homeschool.study

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonParser
import com.midero.homeschool.TestServer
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StudyRulesTest {
    @Before
    fun setUp() {
        TestServer.start()
        studyLogOut()
    }

    @After
    fun tearDown() = studyLogOut()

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
        val info = OcPracticePreInfo().apply {
            learningListId = "ls-yw-bb.1.1"
            contentId = "ls-yw-bb.1.1.3"
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), OcPracticeActivity::class.java).putExtra("__DATA", info)
        return Robolectric.buildActivity(OcPracticeActivity::class.java, intent).setup().get()
    }

    @Test
    fun inputIsCappedAndASecondEndWithinTwoSecondsCommitsOnce() {
        val practice = practice()
        val keys = practice.findViewById<android.view.View>(net.yiqijiao.zxb.R.id.keyView)
        fun key(text: String) = allViews(keys).firstOrNull { it is KeyView && it.text.toString() == text }
        waitOnPractice(practice) { key("1") != null }
        idle(1500)
        // The number keyboard's blank takes at most 5 characters.
        repeat(6) { key("1")!!.performClick() }
        val blank = allViews(practice.window.decorView).first { it is OcAnswerView } as OcAnswerView
        assertEquals("11111", blank.text.toString())
        practice.onPracticeEnd()
        practice.onPracticeEnd()
        val started = mutableListOf<Intent>()
        waitUntil { shadowOf(practice).nextStartedActivity?.let { started.add(it) }; started.isNotEmpty() }
        idle(1000)
        generateSequence { shadowOf(practice).nextStartedActivity }.forEach { started.add(it) }
        assertEquals(listOf(OcPracticeResultActivity::class.java.name), started.map { it.component!!.className })
        // Unanswered blanks are all wrong in the server's verdict.
        val result = started[0].getParcelableExtra<com.midero.homeschool.oralcalculation.model.OcPracticeResultInfo>("__DATA")!!
        assertTrue(result.equations!!.none { it.isRight })
    }

    @Test
    fun eachContentTypeOpensItsScreenForAVipAndANonVipGetsTheCardDialog() {
        val main = vipUserMain()
        openTab(main, 0)
        tabShows(main, "第一单元 识字")
        val share = VipStudyViewModel.getShare()
        val screens = mapOf(
            "wordPreview" to "NewWordPreviewActivity", "textReading" to "ReadListActivity",
            "oralCalculation" to "OcPracticeActivity", "textPreview" to "WebViewActivity",
            "exercise" to "WebViewActivity", "wordRead" to "WebViewActivity", "assistant" to "WebViewActivity",
            "textRecite" to "ReciteListActivity", "videoPreview" to "VideoInterestingActivity", "mathPreview" to "MathPrepareActivity")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (app.nextStartedActivity != null) { }
        for (content in share.studySubject!!.chapterlist!!.flatMap { it.contentList ?: emptyList() }) {
            share.curSelContent = content
            VipStudyViewModel.openStudyPoint(main)
            waitUntil { app.peekNextStartedActivity() != null }
            assertEquals(content.type, screens[content.type], app.nextStartedActivity.component!!.className.substringAfterLast('.'))
        }
        // Without a membership the card dialog shows instead of the content.
        share.vipMemberStatus!!.valid = false
        share.curSelContent = share.curSelChapter!!.contentList!!.first { it.type == StudyChapterContent.TYPE_ORALCALCULATION }
        VipStudyViewModel.openStudyPoint(main, false)
        waitUntil { main.supportFragmentManager.fragments.any { it is VipGetCardDialogFragment } }
        assertNull(app.nextStartedActivity)
    }
}
