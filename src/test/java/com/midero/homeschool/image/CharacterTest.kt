/*
 * Follows the Chinese-character study from the personal tab. A user is made on the server, with or
 * without a valid VIP row, and logged in. The tests open the study screen, pick grade, term and
 * edition, and check the filter is stored and restored on the next open. They then open a chapter
 * and its writing page; without a VIP, the card dialog appears instead. The stored filter is
 * blanked before each test so the picker shows again, and the user is signed out before and after.
 */
package com.midero.homeschool.image

import com.midero.homeschool.web.startedIntent
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonObject
import com.midero.homeschool.TestServer
import com.midero.homeschool.main.KeyValueStore
import com.midero.homeschool.main.ui.activity.MainActivity
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.ui.fragment.TabPersonalFragment
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.studytool.ui.ChineseCharacterChapterActivity
import com.midero.homeschool.studytool.ui.ChineseCharacterDirActivity
import com.midero.homeschool.studytool.ui.view.CCSetView
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.user.clickText
import com.midero.homeschool.user.loggedInMain
import com.midero.homeschool.user.newPhone
import com.midero.homeschool.user.pastThrottle
import com.midero.homeschool.user.nextAppActivity
import com.midero.homeschool.user.server
import com.midero.homeschool.user.ui.fragment.VipGetCardDialogFragment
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
import org.robolectric.RuntimeEnvironment
import kotlin.concurrent.thread

/** The Chinese-character study from the personal tab: VIP check, filter picker, catalogue, chapter. */
@RunWith(RobolectricTestRunner::class)
class CharacterTest {
    @Before
    fun setUp() {
        TestServer.start()
        signOut()
        // Blanked on another thread, as savedFilter does, so every test starts with the filter
        // picker.
        thread { KeyValueStore.saveString(RuntimeEnvironment.getApplication(), "KEY_CC_FILTER_SET", "") }.join()
    }

    @After
    fun tearDown() = signOut()

    private fun userMain(chineseVip: Boolean): MainActivity {
        val phone = newPhone()
        val user = server().state().createUser(phone, "pass1234")
        // The VIP row is keyed "<userId>:1" with style 1 and runs 30 days from now (30 × 86 400
        // 000 ms). Without it the user has no valid VIP.
        if (chineseVip) server().state().table("vips")[user.id + ":1"] = JsonObject().apply {
            addProperty("_id", "vip-$phone")
            addProperty("style", 1)
            addProperty("validTill", System.currentTimeMillis() + 30 * 86_400_000L)
        }
        return loggedInMain(phone)
    }

    private fun openStudy(main: MainActivity): ChineseCharacterDirActivity {
        pastThrottle()
        // The tab's view must exist before its button can be found.
        waitUntil { main.supportFragmentManager.fragments.any { it is TabPersonalFragment && it.view != null } }
        val tab = main.supportFragmentManager.fragments.filterIsInstance<TabPersonalFragment>().first { it.view != null }
        tab.requireView().findViewById<View>(R.id.toChineseCharacter).performClick()
        return nextAppActivity()
    }

    private fun pick(dir: ChineseCharacterDirActivity, vararg options: String) {
        waitUntil { dir.supportFragmentManager.fragments.any { it is CCSetView } }
        val picker = dir.supportFragmentManager.fragments.filterIsInstance<CCSetView>().first()
        // Waits for the first option to appear; the others are clicked in the order given.
        waitUntil { options[0] in visibleTexts(picker.rootView) }
        options.forEach { clickText(picker.rootView, it) }
        // Checked before the click, after every option has been picked.
        assertTrue(picker.okBtn.isEnabled)
        picker.okBtn.performClick()
    }

    /** What the app stored as the last filter (read off the main thread, as Room requires). */
    private fun savedFilter(): String {
        var saved = ""
        thread { saved = KeyValueStore.loadString(RuntimeEnvironment.getApplication(), "KEY_CC_FILTER_SET", "") }.join()
        return saved
    }

    @Test
    fun theFilterIsRestoredNextTimeAndAChapterOpensItsWritingPage() {
        val main = userMain(chineseVip = true)
        val first = openStudy(main)
        pick(first, "四年级", "上册", "北师大版")
        // Both the catalogue and the stored filter (containing cc-4a-bs) must show, so the next
        // open has something to restore.
        waitUntil { "1 秋天的雨" in first.shownTexts() && "cc-4a-bs" in savedFilter() }
        first.finish()

        val dir = openStudy(main)
        waitUntil { "1 秋天的雨" in dir.shownTexts() }
        // The second open restores the filter, so no picker appears and the label shows grade and
        // term only.
        assertFalse(dir.supportFragmentManager.fragments.any { it is CCSetView })
        assertEquals("四年级·上册", dir.vBinding.tvSelContentInfo.text.toString())

        dir.tap("1 秋天的雨")
        val chapter = nextAppActivity<ChineseCharacterChapterActivity>()
        assertTrue(chapter.shownTexts().containsAll(listOf("1 秋天的雨", "会认的字", "7个字", "会写的字", "11个字")))
        val cards = chapter.findViewById<ViewGroup>(R.id.cardListView)
        // The second card (index 1) opens the writing page for catalog c-421, with the title bar
        // hidden.
        cards.getChildAt(1).findViewById<View>(R.id.btnStart).performClick()
        val page = startedIntent(WebViewActivity::class.java).getParcelableExtra<WebViewContract.OpenNewWebPage>("_DATA")!!
        assertEquals(AppConfig.webBaseUrl() + "/characters/write?catalogId=c-421", page.url)
        assertFalse(page.titleBarVisible)
    }

    @Test
    fun withoutAValidVipTheCardDialogLeadsToTheVipPage() {
        val dir = openStudy(userMain(chineseVip = false))
        // A user without the VIP row gets the card dialog, and the filter picker is not shown.
        waitUntil { dir.supportFragmentManager.fragments.any { it is VipGetCardDialogFragment && it.view != null } }
        val card = dir.supportFragmentManager.fragments.filterIsInstance<VipGetCardDialogFragment>().first()
        assertFalse(dir.supportFragmentManager.fragments.any { it is CCSetView })
        card.vgcBinding.okText.performClick()
        val page = startedIntent(WebViewActivity::class.java).getParcelableExtra<WebViewContract.OpenNewWebPage>("_DATA")!!
        // Confirming leads to a page under the H5 base URL.
        assertTrue(page.url!!.startsWith(AppConfig.getH5Url()))
    }
}
