/*
 * Tests feedback sent from a web page through bridge code 62. The page payload gives product,
 * topic and input type. FAQFeedbackActivity lists labels for the category, and tapping a label
 * opens the edit screen. The tests commit text, contact and a picked image, check what the server
 * stored and the thanks dialog, check the length limits and the blank-text refusal, and check that
 * the help page's solved button closes both screens. Each test starts from a running server and a
 * signed-out app.
 */
package com.midero.homeschool.image

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.midero.homeschool.TestServer
import com.midero.homeschool.feedbackcenter.activity.FAQFeedbackActivity
import com.midero.homeschool.feedbackcenter.activity.FAQFeedbackEditActivity
import com.midero.homeschool.feedbackcenter.activity.FAQFeedbackHelpActivity
import com.midero.homeschool.main.ui.activity.DialogActivity
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.view.BottomSheetDialog
import com.midero.homeschool.user.clickText
import com.midero.homeschool.user.loggedInMain
import com.midero.homeschool.user.newPhone
import com.midero.homeschool.user.nextAppActivity
import com.midero.homeschool.user.server
import com.midero.homeschool.web.bridge
import com.midero.homeschool.web.openPageFrom
import com.midero.homeschool.web.started
import com.midero.homeschool.web.startedIntent
import com.midero.homeschool.web.webViewIn
import com.midero.homeschool.waitUntil
import net.yiqijiao.zxb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Feedback from a page (bridge code 62): labels by category, edit, commit, thanks; the rules of the edit screen.
 * Frames come only as the tests' waits move the clock (Choreographer paused), so a screen that keeps asking for
 * frames (the loading spinner) cannot hold a wait.
 */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    @Before
    fun setUp() {
        TestServer.start()
        signOut()
        // Frames now advance only while the tests wait.
        ShadowChoreographer.setPaused(true)
    }

    private fun openLabel(phone: String, label: String): FAQFeedbackEditActivity {
        val web = openPageFrom(loggedInMain(phone))
        // The payload names product p-101 and topic t-7, which the saved feedback is checked
        // against later.
        bridge(web.webViewIn(), 62, """{"input_type":1,"show_type":1,"product_id":"p-101","topic_id":"t-7","topic_number":"3"}""")
        val home = nextAppActivity<FAQFeedbackActivity>()
        waitUntil { label in home.shownTexts() }
        assertTrue(home.shownTexts().containsAll(listOf("内容问题", "答案不对", "其他", "功能建议")))
        // The label list depends on the category: this label is not offered here.
        assertFalse("视频无法播放" in home.shownTexts())
        home.tap(label)
        val edit = started(FAQFeedbackEditActivity::class.java)
        // The commit button only gets its listener once the edit screen has finished setting up,
        // so using it before then would do nothing.
        waitUntil { edit.findViewById<View>(R.id.btn_commit_view).hasOnClickListeners() }
        return edit
    }

    private fun FAQFeedbackEditActivity.commitView() = findViewById<View>(R.id.btn_commit_view)

    @Test
    fun aLabelledFeedbackIsCommittedAndThanked() {
        val phone = newPhone()
        val edit = openLabel(phone, "内容有错误")
        val commit = edit.commitView()
        // Commit stays disabled until text is entered.
        assertFalse(commit.isEnabled)
        edit.findViewById<EditText>(R.id.faq_des_txt_input_view).setText("第3题的答案印错了")
        edit.findViewById<EditText>(R.id.faq_contact_input_view).setText("13900001111")
        assertTrue(commit.isEnabled)
        // Granted so the upload item opens the picker sheet instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        edit.findViewById<View>(R.id.faq_upload_image_item_view).performClick()
        waitUntil { edit.supportFragmentManager.fragments.any { it is BottomSheetDialog } }
        val sheet = edit.supportFragmentManager.fragments.filterIsInstance<BottomSheetDialog>().first()
        clickText(sheet.dialog!!.window!!.decorView, "从相册选择")
        // Takes the album intent the sheet started, so a result can be sent back to it.
        val pick = shadowOf(edit).nextStartedActivityForResult
        val file = File(edit.cacheDir, "shot.jpg")
        file.outputStream().use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
                .compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // Returns a 64 × 48 gray JPEG written to the cache directory as the chosen picture.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        commit.performClick()

        val thanks = startedIntent(DialogActivity::class.java)
        assertEquals("感谢反馈", thanks.getStringExtra("title"))
        // single() also proves exactly one feedback was stored for this phone.
        val saved = server().state().table("feedbacks").values.single { it.get("account").asString == phone }
        // l-11 is the label tapped, and the product name comes from the server for p-101.
        assertEquals("l-11", saved.get("label_id").asString)
        assertEquals("七年级语文同步阅读", saved.get("product_name").asString)
        assertEquals("第3题的答案印错了", saved.get("input_text").asString)
        assertEquals("t-7", saved.get("topic_id").asString)
        val image = saved.get("input_image").asString
        // The stored image URL, with the server base removed, names a file the server kept as a
        // JPEG.
        assertEquals("image/jpeg", server().state().file(image.removePrefix(server().baseUrl())).contentType)
        assertTrue(edit.isFinishing)
    }

    @Test
    fun textAndContactAreCutToTheirLimitsAnEmptyTextIsRefusedAndABlankOneFailsOnTheServer() {
        val edit = openLabel(newPhone(), "内容有错误")
        val text = edit.findViewById<EditText>(R.id.faq_des_txt_input_view)
        text.setText("错".repeat(120))
        // 120 characters are cut to 100, and the counter shows the full limit.
        assertEquals(100, text.text.length)
        assertTrue("100 / 100" in edit.shownTexts())
        val contact = edit.findViewById<EditText>(R.id.faq_contact_input_view)
        contact.setText("1".repeat(25))
        // The contact field keeps 20 of 25 digits.
        assertEquals(20, contact.text.length)
        text.setText("")
        assertFalse(edit.commitView().isEnabled)

        text.setText("   ")
        // Spaces alone enable the button; the refusal comes from the server as a toast.
        assertTrue(edit.commitView().isEnabled)
        edit.commitView().performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "请填写反馈内容" }
        // After the failure the loading dialog is gone, the screen stays open, and nothing was
        // stored.
        assertFalse(edit.loadingDialog.isShowing || edit.isFinishing)
        assertTrue(server().state().table("feedbacks").values.none { it.get("input_text").asString == "   " })
    }

    @Test
    fun theHelpBubbleOpensTheLabelsHelpPageWhereSolvedClosesTheFeedbackScreens() {
        val edit = openLabel(newPhone(), "内容有错误")
        waitUntil { "查看常见问题" in edit.shownTexts() }
        edit.tap("查看常见问题")
        val help = started(FAQFeedbackHelpActivity::class.java)
        // The help page URL carries the label id and service_action=true; the extra key here is
        // "__DATA".
        assertEquals(AppConfig.webBaseUrl() + "/faq/content-error?label=l-11&service_action=true",
            help.intent.getParcelableExtra<WebViewContract.OpenNewWebPage>("__DATA")!!.url)
        waitUntil { help.findViewById<View>(R.id.btn_solve_view) != null }
        help.findViewById<View>(R.id.btn_solve_view).performClick()
        // Solved finishes both the help page and the edit screen.
        assertTrue(help.isFinishing && edit.isFinishing)
    }
}
