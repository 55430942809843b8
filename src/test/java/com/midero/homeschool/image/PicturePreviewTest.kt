/*
 * Checks the picture preview that bridge code 70 opens. A page passes three cover image URLs with
 * activeIndex 1, and the test expects a three-page pager starting on page 1, an indicator whose
 * selected dot follows the pager, and a tap on a page that closes the screen.
 */
package com.midero.homeschool.image

import androidx.viewpager.widget.ViewPager
import com.midero.homeschool.TestServer
import com.midero.homeschool.picturepreview.activity.PicturePreviewActivity
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.web.bridge
import com.midero.homeschool.web.openPage
import com.midero.homeschool.web.started
import com.midero.homeschool.web.webViewIn
import net.yiqijiao.zxb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PicturePreviewTest {
    @Test
    fun aPagesPicturesSwipeWithTheDotsAndATapCloses() {
        TestServer.start()
        signOut()
        val page = openPage().get()
        val images = listOf("p-101", "p-102", "p-104").map { "${AppConfig.baseUrl}/static/covers/$it.png" }
        // joinToString's default ", " separator turns the three quoted URLs into a JSON array.
        bridge(page.webViewIn(), 70, """{"images":[${images.joinToString { "\"$it\"" }}],"activeIndex":1}""")
        val preview = started(PicturePreviewActivity::class.java)
        val pager = preview.findViewById<ViewPager>(R.id.vPagerPics)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        assertEquals(1, preview.vBinding.indicatorView.selPointIndex)

        pager.currentItem = 2
        assertEquals(2, preview.vBinding.indicatorView.selPointIndex)
        pager.getChildAt(0).performClick()
        assertTrue(preview.isFinishing)
    }
}
