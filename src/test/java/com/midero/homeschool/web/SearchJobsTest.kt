package com.midero.homeschool.web

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.midero.homeschool.TestServer
import com.midero.homeschool.launchApp
import com.midero.homeschool.main.ui.activity.AssortSearchBookActivity
import com.midero.homeschool.main.ui.activity.ExperimentActivity
import com.midero.homeschool.main.ui.activity.SearchBookAct
import com.midero.homeschool.main.ui.activity.WebViewActivity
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

fun Activity.texts() = visibleTexts(window.decorView)

/** Taps the row that shows [text]: the nearest view up from it that takes clicks. */
fun Activity.tapText(text: String) {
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
        pickGrade(main)
        discoveryTab(main).requireView().findViewById<View>(R.id.llSearch).performClick()
        return started(SearchBookAct::class.java)
    }

    @Test
    fun bookSearchShowsCategoriesOpensBooksAndMore() {
        val search = openSearch()
        waitUntil { "口算" in search.texts() }
        search.tapText("语文")
        waitUntil { "同步阅读" in search.texts() }
        assertTrue(search.texts().containsAll(listOf("试卷", "七年级语文同步阅读", "七年级语文期中试卷")))
        assertFalse("三年级语文阅读写作" in search.texts())

        search.tapText("七年级语文同步阅读")
        assertEquals(String.format(AppConfig.productDetailUrl(), "p-101"), openedUrl())

        val more = search.texts().first { it.contains("4") && it != "七年级语文同步阅读" }
        search.tapText(more)
        started(AssortSearchBookActivity::class.java)
    }

    @Test
    fun developerScreenOpensTheH5TestPageFromTheBaseAddress() {
        launchApp()
        val lab = Robolectric.buildActivity(ExperimentActivity::class.java).setup().get()
        drainStarted()
        lab.tapText("测试H5")
        assertEquals(AppConfig.h5TestUrl(), openedUrl())
    }

    @Test
    fun anEmptyQueryFindsNothing() {
        val search = openSearch()
        search.findViewById<EditText>(R.id.etSearch).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        waitUntil { search.findViewById<View>(R.id.emptyView).isShown }
        assertFalse(search.findViewById<View>(R.id.swipeRefreshLayout).isShown)
    }
}
