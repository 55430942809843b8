/*
 * Exercises the personal materials screens: the materials tab, bought list, favourites and
 * footprint. Each test seeds server tables for a new user with own, taps through the UI, and
 * checks where each tap leads and what the server keeps. Rows are keyed "<userId>/<productId>",
 * the key every server check builds with userId. materialsTab must run before a test's taps,
 * because it clears the activities started while the tab loads. loggedInWithGrade and personalTab
 * come from PersonalScreens.
 */
package com.midero.homeschool.personal

import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.midero.homeschool.discovery.ui.activity.ProductFootprintActivity
import com.midero.homeschool.main.ui.activity.BoughtListActivity
import com.midero.homeschool.main.ui.activity.CollectionListActivity
import com.midero.homeschool.main.ui.activity.MainActivity
import com.midero.homeschool.main.ui.fragment.TabMyMaterialFragment
import com.midero.homeschool.mediaplayer.activity.PlayMainActivity
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.user.newPhone
import com.midero.homeschool.user.server
import com.midero.homeschool.visibleTexts
import com.midero.homeschool.waitUntil
import com.midero.homeschool.web.allViews
import com.midero.homeschool.web.drainStarted
import com.midero.homeschool.web.openedUrl
import com.midero.homeschool.web.started
import com.midero.homeschool.web.startedIntent
import com.midero.homeschool.web.tapText
import com.midero.homeschool.web.texts
import net.yiqijiao.zxb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class MaterialsJobsTest : PersonalScreens() {
    private fun userId(phone: String) = server().state().userByPhone(phone).id

    /** Rows the server holds for the user: bought or favourite products, or products used (the first last). */
    private fun own(table: String, phone: String, vararg ids: String) = ids.forEachIndexed { i, id ->
        server().state().table(table)["${userId(phone)}/$id"] = JsonObject().apply {
            addProperty("productId", id)
            addProperty("salesPackType", "1")
            // Each later id is 1000 ms older: for "p-201", "p-104", p-201 gets now and p-104 gets
            // now − 1000, so the first id counts as the most recent.
            addProperty("at", System.currentTimeMillis() - i * 1000L)
        }
    }

    /** The materials tab where MainActivity.createTabFragment makes it (no tab shows it). */
    private fun materialsTab(main: MainActivity): TabMyMaterialFragment {
        // commitNow attaches the tab at once, so the wait below only covers its view.
        val tab = MainActivity.createTabFragment(2) as TabMyMaterialFragment
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        waitUntil { tab.view != null }
        // Clears the activities the tab started while loading, so later checks see only the ones
        // caused by taps.
        drainStarted()
        return tab
    }

    /** Long-presses the row showing [title] and picks [option] on the sheet that opens. */
    private fun longPressAndPick(root: View, title: String, option: String) {
        val row = allViews(root).first { it is TextView && it.isShown && it.text.toString() == title }
        // The row's text view may not be the view that handles the long press, so the code climbs
        // to the first ancestor that does.
        generateSequence(row) { it.parent as? View }.first { it.isLongClickable }.performLongClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        val item = allViews(sheet).first { it is TextView && it.text.toString() == option }
        // It climbs the same way to the view that holds the click listener for the picked option.
        generateSequence(item) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }

    @Test
    fun boughtListOpensEachKindOfItemAndRecordsItsUse() {
        val phone = newPhone()
        val main = loggedInWithGrade(7, phone)
        own("purchases", phone, "p-101", "p-201", "p-301")
        materialsTab(main).requireView().findViewById<View>(R.id.llBought).performClick()
        val bought = started(BoughtListActivity::class.java)
        // Waiting for one title means the list has loaded; the other two are then checked without
        // waiting.
        waitUntil { "三年级数学名师微课" in bought.texts() }
        assertTrue(bought.texts().containsAll(listOf("七年级语文同步阅读", "七年级语文期中试卷")))

        bought.tapText("七年级语文同步阅读")
        assertEquals("p-101", startedIntent(PlayMainActivity::class.java).getStringExtra("product_id"))
        bought.tapText("七年级语文期中试卷")
        // A paper opens its web page with "&from=purchased" added to the formatted URL.
        assertEquals(String.format(AppConfig.paperProductUrl(), "p-201") + "&from=purchased", openedUrl())
        bought.tapText("三年级数学名师微课")
        assertEquals(String.format(AppConfig.thirdpartyVideoUrl(), "p-301"), openedUrl())

        val used = server().state().table("used_products")
        // Only the paper and the video are expected to be recorded as used.
        waitUntil { used.containsKey("${userId(phone)}/p-201") && used.containsKey("${userId(phone)}/p-301") }
    }

    @Test
    fun favouritesOpenShowTheGuideOnceAndALongPressCancelsOne() {
        val phone = newPhone()
        val main = loggedInWithGrade(7, phone)
        own("collections", phone, "p-104", "p-201")
        val tab = materialsTab(main)
        tab.requireView().findViewById<View>(R.id.llCollection).performClick()
        val list = started(CollectionListActivity::class.java)
        waitUntil { "七年级语文古诗阅读" in list.texts() && "七年级语文期中试卷" in list.texts() }
        // The guide shows on the first visit, hides when 知道了 is tapped, and stays hidden when the
        // list is opened again.
        assertTrue(list.findViewById<View>(R.id.rlCancelGuide).isShown)
        list.tapText("知道了")
        assertFalse(list.findViewById<View>(R.id.rlCancelGuide).isShown)

        list.tapText("七年级语文古诗阅读")
        assertEquals(String.format(AppConfig.productDetailUrl(), "p-104"), openedUrl())

        longPressAndPick(list.window.decorView, "七年级语文期中试卷", list.getString(R.string.collection_cancel))
        // The cancelled favourite leaves both the server and the list, while the other one stays.
        waitUntil { !server().state().table("collections").containsKey("${userId(phone)}/p-201") }
        assertFalse("七年级语文期中试卷" in list.texts())
        assertTrue(server().state().table("collections").containsKey("${userId(phone)}/p-104"))

        tab.requireView().findViewById<View>(R.id.llCollection).performClick()
        val again = started(CollectionListActivity::class.java)
        waitUntil { "七年级语文古诗阅读" in again.texts() }
        assertFalse(again.findViewById<View>(R.id.rlCancelGuide).isShown)
    }

    @Test
    fun recentUseShowsInTheGridAndTheFootprintAndALongPressDeletesIt() {
        val phone = newPhone()
        val main = loggedInWithGrade(7, phone)
        own("used_products", phone, "p-201", "p-104")
        val tab = materialsTab(main).requireView()
        waitUntil { visibleTexts(tab).containsAll(listOf("七年级语文期中试卷", "七年级语文古诗阅读")) }

        personalTab(main).findViewById<View>(R.id.myFootprintView).performClick()
        val footprint = started(ProductFootprintActivity::class.java)
        waitUntil { "七年级语文古诗阅读" in footprint.texts() }
        // The footprint lists p-201 first, matching the newer time that own gave it.
        assertTrue(footprint.texts().indexOf("七年级语文期中试卷") < footprint.texts().indexOf("七年级语文古诗阅读"))
        footprint.tapText("七年级语文古诗阅读")
        assertEquals(String.format(AppConfig.productDetailUrl(), "p-104"), openedUrl())

        // Deleting from the tab's grid removes the server row and that tile only.
        longPressAndPick(tab, "七年级语文期中试卷", main.getString(R.string.delete_from_list))
        waitUntil { !server().state().table("used_products").containsKey("${userId(phone)}/p-201") }
        assertFalse("七年级语文期中试卷" in visibleTexts(tab))
        assertTrue("七年级语文古诗阅读" in visibleTexts(tab))
    }
}
