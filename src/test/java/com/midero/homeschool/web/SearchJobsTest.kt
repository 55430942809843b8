/*
 * Robolectric tests of book search: category browsing, the per-category list with its paging
 * footer, reminders, past issues, the developer screen's test links and an empty query. Each
 * search test starts from a guest with a grade who taps search on the discovery tab. Lists are
 * read as the visible texts of the window. texts and tapText are shared helpers, and openedUrl
 * reads the address that a screen passed to WebViewActivity.
 */
package com.midero.homeschool.web

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.midero.homeschool.TestServer
import com.midero.homeschool.launchApp
import com.midero.homeschool.main.ui.activity.AssortSearchBookActivity
import com.midero.homeschool.main.ui.activity.ExperimentActivity
import com.midero.homeschool.main.ui.activity.PastProductListActivity
import com.midero.homeschool.main.ui.activity.SearchBookAct
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.ui.fragment.PrintDialogFragment
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.visibleTexts
import com.midero.homeschool.waitUntil
import net.yiqijiao.zxb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The visible texts of the whole window, in the order that visibleTexts returns them.
 */
fun Activity.texts() = visibleTexts(window.decorView)

/** Taps the row that shows [text]: the nearest view up from it that takes clicks. */
fun Activity.tapText(text: String) {
    // Matches only shown TextViews whose text equals [text] exactly; first throws when none
    // exists, so callers wait for the text before tapping it.
    val label = allViews(window.decorView).first { it is TextView && it.isShown && it.text.toString() == text }
    generateSequence(label) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
}

/** The address of the next page a screen opened. */
fun openedUrl(): String =
    startedIntent(WebViewActivity::class.java).getParcelableExtra<WebViewContract.OpenNewWebPage>("_DATA")!!.url!!

// A tall screen, so every row of a result list is laid out.
@Config(qualifiers = "w400dp-h2000dp", shadows = [RecordingWebView::class])
@RunWith(RobolectricTestRunner::class)
class SearchJobsTest {
    @Before
    fun setUp() {
        TestServer.start()
    }

    private fun openSearch(): SearchBookAct {
        val main = launchApp()
        // A grade is picked before searching, so the results are filtered for it.
        pickGrade(main)
        discoveryTab(main).requireView().findViewById<View>(R.id.llSearch).performClick()
        return started(SearchBookAct::class.java)
    }

    @Test
    fun bookSearchShowsCategoriesOpensBooksMorePastIssuesAndReminds() {
        // Removes any remind for p-105 left by an earlier test, so the reminder flow below starts
        // from the not-reminded state.
        TestServer.start().state().table("reminds").keys.removeIf { it.endsWith("/p-105") }
        val search = openSearch()
        waitUntil { "口算" in search.texts() }
        search.tapText("语文")
        waitUntil { "同步阅读" in search.texts() }
        assertTrue(search.texts().containsAll(listOf("试卷", "七年级语文同步阅读", "七年级语文期中试卷")))
        // A grade-3 title must not appear for this grade-7 search.
        assertFalse("三年级语文阅读写作" in search.texts())

        search.tapText("七年级语文同步阅读")
        // Tapping a book opens the product page for p-101.
        assertEquals(String.format(AppConfig.productDetailUrl(), "p-101"), openedUrl())

        // The "more" row is taken as the first visible text that contains the digit 4 and is not
        // the book's title.
        val more = search.texts().first { it.contains("4") && it != "七年级语文同步阅读" }
        search.tapText(more)
        val assort = started(AssortSearchBookActivity::class.java)
        waitUntil { "三年级语文阅读写作" in assort.texts() }
        val rows = assort.texts()
        assertTrue(rows.containsAll(listOf("七年级语文同步阅读", "七年级语文古诗阅读", "七年级语文课外阅读（上）")))
        // Grade-7 books are listed before the grade-3 one.
        assertTrue(rows.indexOf("七年级语文古诗阅读") < rows.indexOf("三年级语文阅读写作"))
        // Past issues are kept off the category list and appear on their own screen below.
        assertFalse("七年级语文暑假阅读（往期）" in rows)

        assort.tapText("提醒我")
        // Confirming the dialog sends the reminder, after which the row reads as reminded.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive).performClick()
        waitUntil { "已提醒" in assort.texts() }
        assertTrue(TestServer.start().state().table("reminds").keys.any { it.endsWith("/p-105") })

        // The row label is formatted with a past count of 1.
        assort.tapText(assort.getString(R.string.past_count_str, 1))
        val past = started(PastProductListActivity::class.java)
        waitUntil { "七年级语文暑假阅读（往期）" in past.texts() }
        assertFalse("七年级语文同步阅读" in past.texts())
    }

    @Test
    fun aCategoryPageEndsWithOneFooterAfterTheLastPage() {
        // Built straight from an intent that carries the keyword, category id and name, without
        // going through the search screen.
        val assort = Robolectric.buildActivity(AssortSearchBookActivity::class.java,
            Intent().putExtra("search_key", "语文").putExtra("category_id", "c-read").putExtra("category", "同步阅读")).setup().get()
        waitUntil { "三年级语文阅读写作" in assort.texts() }
        val footer = assort.getString(R.string.search_not_found_hint_str)
        // 4 items at first; each loadMore past the last page must leave 5, so the footer is added
        // once and not again.
        assertEquals(4, assort.adapter!!.itemCount)
        repeat(2) {
            // tvCount is cleared before each load, so the wait below ends only when this load has
            // written it.
            assort.binding.tvCount.text = ""
            assort.onLoadMore(assort.binding.swipeRefreshLayout)
            waitUntil { assort.binding.tvCount.text.isNotEmpty() }
            assertEquals(5, assort.adapter!!.itemCount)
        }
        // One footer and no duplicated rows after the two extra loads.
        assertEquals(1, assort.texts().count { it == footer })
        assertEquals(1, assort.texts().count { it == "七年级语文同步阅读" })
    }

    @Test
    fun developerScreenOpensTheH5TestPageFromTheBaseAddress() {
        launchApp()
        val lab = Robolectric.buildActivity(ExperimentActivity::class.java).setup().get()
        drainStarted()
        lab.tapText("测试H5")
        // The H5 test link must open in the web screen.
        assertEquals(AppConfig.h5TestUrl(), openedUrl())
        lab.tapText("wait/notify")
        // The wait/notify button reports through a toast that starts with "notified: ".
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("notified: ") == true }
        lab.tapText("打印")
        waitUntil { lab.supportFragmentManager.fragments.any { it is PrintDialogFragment } }
    }

    @Test
    fun anEmptyQueryFindsNothing() {
        val search = openSearch()
        // Enter on the empty field submits the query.
        search.findViewById<EditText>(R.id.etSearch).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        waitUntil { search.findViewById<View>(R.id.emptyView).isShown }
        // The result list stays hidden while the empty view shows.
        assertFalse(search.findViewById<View>(R.id.swipeRefreshLayout).isShown)
    }
}
