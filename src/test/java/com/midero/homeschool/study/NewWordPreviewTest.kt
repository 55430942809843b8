/*
 * Drives the new-word preview end to end for a VIP user. The card opens the preview screen, and
 * its read button opens a web page for the first content. Then both the read and the write parts
 * are marked finished in the server's stored status. The preview, on resuming, shows the reward
 * dialog and the whole content counts as finished. Server state is set and read directly through
 * its tables rather than through the app.
 */
package com.midero.homeschool.study

import android.view.View
import com.midero.homeschool.main.ui.activity.NewWordPreviewActivity
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.ui.fragment.RewardGotDialogFragment
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.user.newPhone
import com.midero.homeschool.user.server
import com.midero.homeschool.visibleTexts
import com.midero.homeschool.waitUntil
import net.yiqijiao.zxb.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A class of its own (its own JVM): after other tests' main screens it waited on the VIP cards past its time. */
@RunWith(RobolectricTestRunner::class)
class NewWordPreviewTest : StudyTest() {
    @Test
    fun newWordPreviewCountsOpensItsPagesAndRewardsWhenBothAreDone() {
        val phone = newPhone()
        val main = vipUserMain(phone)
        openStudyItem(main, "wordPreview")
        val preview = startedController(main, NewWordPreviewActivity::class.java)
        val root = preview.get().window.decorView
        // The two counts come from the loaded preview data, so their texts show the screen is
        // ready to be tapped.
        waitUntil(LOAD_WAIT) { visibleTexts(root).any { it.endsWith("6个字") } && visibleTexts(root).any { it.endsWith("3个字") } }
        preview.get().findViewById<View>(R.id.btnReadView).performClick()
        val page = startedController(preview.get(), WebViewActivity::class.java).get()
        val url = page.intent.getParcelableExtra<WebViewContract.OpenNewWebPage>("_DATA")!!.url!!
        assertTrue(url, url.contains("study/words/1?") && url.contains("contentId=ls-yw-bb.1.1.0"))
        // The study pages record both parts as the user finishes them.
        val key = server().state().userByPhone(phone).id + ":ls-yw-bb"
        // The status entry only exists once a study page has saved progress, so it is awaited
        // before being edited.
        waitUntil(LOAD_WAIT) { server().state().table("studyStatus")[key] != null }
        val status = server().state().table("studyStatus")[key]!!
        // Appending to the array the server keeps marks both parts finished without driving the
        // pages themselves.
        status.getAsJsonArray("finishContentIds").apply { add("ls-yw-bb.1.1.0:read"); add("ls-yw-bb.1.1.0:write") }
        // Pausing and resuming sends the preview through resume again, after which the reward
        // dialog is expected.
        preview.pause().resume()
        waitUntil(LOAD_WAIT) { preview.get().supportFragmentManager.fragments.any { it is RewardGotDialogFragment } }
        // The array is the message, so a failure shows which ids were recorded.
        assertTrue(status.getAsJsonArray("finishContentIds").toString(), status.getAsJsonArray("finishContentIds").any { it.asString == "ls-yw-bb.1.1.0" })
    }
}
