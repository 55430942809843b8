/*
 * Checks three study flows against the test server. First, the update prompt when the stored
 * edition's grade differs from the user's. Second, the one-time VIP study guide with its member
 * count. Third, the edition setting screen opened from a web page through the bridge. Each test
 * prepares server tables directly, drives the screens by taps, and reads back the server entry or
 * preference the flow should change.
 */
package com.midero.homeschool.study

import android.view.View
import com.google.gson.JsonObject
import com.midero.homeschool.launchApp
import com.midero.homeschool.main.ui.activity.NewWordPreviewActivity
import com.midero.homeschool.main.ui.activity.SubjectEditionFragment2
import com.midero.homeschool.main.ui.activity.SubjectEditionGridFragment2
import com.midero.homeschool.main.ui.activity.SubjectEditionSettingActivity
import com.midero.homeschool.web.bridge
import com.midero.homeschool.web.openPageFrom
import com.midero.homeschool.web.started
import com.midero.homeschool.web.webViewIn
import com.midero.homeschool.main.ui.activity.VipStudyGuideActivity
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.ui.fragment.RewardGotDialogFragment
import com.midero.homeschool.main.ui.fragment.UpdateFlowFragment
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.user.loggedInMain
import com.midero.homeschool.user.newPhone
import com.midero.homeschool.user.pastThrottle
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
import preference.PreferenceHelper

@RunWith(RobolectricTestRunner::class)
class StudyJobsTest : StudyTest() {
    @Test
    fun updatePromptNotNowMovesTheEditionToTheCurrentGrade() {
        val phone = newPhone()
        val user = server().state().createUser(phone, "pass1234")
        user.grade = 1
        val edition = JsonObject().apply {
            addProperty("learningServerId", "ls-yw-bb")
            // Grade 2 differs from the user's grade 1, which is what brings up the update prompt.
            addProperty("grade", 2)
        }
        server().state().table("studyEdition")[user.id + ":语文"] = edition
        val main = loggedInMain(phone)
        openTab(main, 0)
        // The tab has loaded the unit before the prompt is awaited.
        tabShows(main, "第一单元 识字")
        waitUntil(LOAD_WAIT) { main.supportFragmentManager.fragments.any { it is UpdateFlowFragment } }
        val prompt = main.supportFragmentManager.fragments.filterIsInstance<UpdateFlowFragment>().first()
        pastThrottle()
        prompt.btnNot.performClick()
        // The wait reads the very object that was stored, so it passes only if the server changes
        // that entry in place, with grade 1 and the dialog gone.
        waitUntil(LOAD_WAIT) { edition.get("grade").asInt == 1 && prompt.dialog?.isShowing != true }
    }

    @Test
    fun vipGuideShowsTheMemberCountAndIsShownOnce() {
        val main = launchApp()
        // One more than 1280 for each distinct user with an edition, the user id being the key's
        // part before ":". For example, editions for two users give 1282.
        val members = 1280 + server().state().table("studyEdition").keys.map { it.substringBefore(":") }.distinct().size
        VipStudyGuideActivity.launch(main, 1)
        val guide = startedActivity(main, VipStudyGuideActivity::class.java)
        waitUntil(LOAD_WAIT) { visibleTexts(guide.window.decorView).contains("${members}人已领先启用导学服务") }
        pastThrottle()
        guide.findViewById<View>(R.id.btnContinueView).performClick()
        waitUntil(LOAD_WAIT) { guide.isFinishing }
        // Continuing sets this flag in the global user settings, and the flag is what marks the
        // guide as already shown.
        assertEquals(true, PreferenceHelper.get(main, "USER_VIP_STUDY_GUIDE", false, "GLOBAL_USER_SETTING"))
    }

    @Test
    fun editionSettingScreenFromAPageSavesTheUsersEdition() {
        val phone = newPhone()
        server().state().createUser(phone, "pass1234").grade = 1
        val main = loggedInMain(phone)
        val page = openPageFrom(main)
        // Bridge call 116 with a subject is expected to open the edition setting screen for that
        // subject.
        bridge(page.webViewIn(), 116, """{"subject":"语文"}""")
        val setting = started(SubjectEditionSettingActivity::class.java)
        fun <T> shown(cls: Class<T>): T? = setting.supportFragmentManager.fragments.filterIsInstance(cls).firstOrNull()
        // Each list is awaited until it has rows, since the fragments fill them after loading.
        waitUntil(LOAD_WAIT) { (shown(SubjectEditionGridFragment2::class.java)?.listView?.childCount ?: 0) > 0 }
        shown(SubjectEditionGridFragment2::class.java)!!.listView.getChildAt(0).performClick()
        waitUntil(LOAD_WAIT) { (shown(SubjectEditionFragment2::class.java)?.detailListView?.childCount ?: 0) > 0 }
        shown(SubjectEditionFragment2::class.java)!!.detailListView.getChildAt(0).performClick()
        waitUntil(LOAD_WAIT) {
            // The loading dialog's Lottie is nudged on every poll, and the screen is expected to
            // finish after it has played.
            playLotties(shown(SubjectEditionFragment2::class.java)?.loadingDialog?.window?.decorView)
            setting.isFinishing
        }
        val id = server().state().userByPhone(phone).id
        // The choice lands on the server under the user id and subject.
        assertEquals("ls-yw-bb", server().state().table("studyEdition")["$id:语文"]!!.get("learningServerId").asString)
    }
}
