package com.midero.homeschool.study

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import androidx.lifecycle.ViewModelProvider
import com.midero.homeschool.TestServer
import com.midero.homeschool.launchApp
import com.midero.homeschool.main.bean.StudyChapterContent
import com.midero.homeschool.main.ui.activity.MainActivity
import com.midero.homeschool.main.ui.activity.NewWordPreviewActivity
import com.midero.homeschool.main.ui.activity.SetNotLoginGradeActivity
import com.midero.homeschool.main.ui.activity.StudyDirListSelActivity
import com.midero.homeschool.main.ui.fragment.SubjectEditionFragment
import com.midero.homeschool.main.ui.fragment.SubjectEditionGridFragment
import com.midero.homeschool.main.ui.fragment.TabVipStudyFragment
import com.midero.homeschool.main.ui.view.TabView
import com.midero.homeschool.main.viewmodel.EditionSettingViewModel
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import preference.PreferenceHelper
import com.midero.homeschool.user.clickText
import com.midero.homeschool.user.logOutQuietly
import com.midero.homeschool.visibleTexts
import com.midero.homeschool.waitUntil
import net.yiqijiao.zxb.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The started activity of [from] whose class is [cls] (others started before it are passed over), built and resumed. */
fun <T : Activity> startedController(from: Activity, cls: Class<T>): ActivityController<T> {
    var intent: Intent?
    waitUntil(LOAD_WAIT) {
        intent = shadowOf(from).peekNextStartedActivity()
        while (intent != null && intent!!.component?.className != cls.name) {
            shadowOf(from).nextStartedActivity
            intent = shadowOf(from).peekNextStartedActivity()
        }
        intent != null
    }
    return Robolectric.buildActivity(cls, shadowOf(from).nextStartedActivity).setup()
}

fun <T : Activity> startedActivity(from: Activity, cls: Class<T>): T = startedController(from, cls).get()

/**
 * The study tests' set-up: the backend stand-in before each test. After it, what the process keeps
 * into the class's next test (same JVM, a new Application) is reset: the session, the study data
 * of VipStudyViewModel's share, and AndroidX's shared view-model factory, which would otherwise
 * hand this test's Application (its preferences and files) to the next test's view models.
 */
abstract class StudyTest {
    @Before
    fun startServer() {
        TestServer.start()
    }

    @After
    fun reset() {
        logOutQuietly()
        VipStudyViewModel.getShare().clearAll()
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }
}

/** A guest picks [gradeBox] on the app's own grade screen; the main screen then offers the VIP tab. */
fun chooseGuestGrade(main: MainActivity, gradeBox: Int = R.id.cbGrade1) {
    val gradeScreen = startedActivity(main, SetNotLoginGradeActivity::class.java)
    (gradeScreen.findViewById<CheckBox>(gradeBox)).performClick()
    gradeScreen.findViewById<View>(R.id.btnContinueView).performClick()
}

/** Taps the bottom tab with [id] (0 = VIP study) once the main screen shows it. */
fun openTab(main: MainActivity, id: Int) {
    fun tab(): View? = allViews(main.window.decorView).firstOrNull { it is TabView && it.distinctId == id }
    waitUntil(LOAD_WAIT) { tab() != null }
    // The tabs' rebuild selects the default tab 300 ms after it; tap after that.
    idle(1000)
    (tab()!!.parent as View).performClick()
}

fun allViews(v: View): List<View> =
    listOf(v) + if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()

fun vipTab(main: MainActivity): TabVipStudyFragment? =
    main.supportFragmentManager.fragments.filterIsInstance<TabVipStudyFragment>().firstOrNull()

/**
 * On the VIP tab's edition grid, picks the first textbook and then its first edition; the picker's
 * done animation ends the pick, and the tab reloads with the edition's first unit.
 */
fun pickFirstEdition(main: MainActivity) {
    waitUntil(LOAD_WAIT) { vipTab(main)?.childFragmentManager?.fragments?.any { it is SubjectEditionGridFragment } == true }
    val tab = vipTab(main)!!
    val grid = tab.childFragmentManager.fragments.filterIsInstance<SubjectEditionGridFragment>().first()
    waitUntil(LOAD_WAIT) { grid.listView.childCount > 0 }
    grid.listView.getChildAt(0).performClick()
    waitUntil(LOAD_WAIT) { tab.childFragmentManager.fragments.any { it is SubjectEditionFragment } }
    val edition = tab.childFragmentManager.fragments.filterIsInstance<SubjectEditionFragment>().first()
    waitUntil(LOAD_WAIT) { edition.detailListView.childCount > 0 }
    edition.detailListView.getChildAt(0).performClick()
    waitUntil(LOAD_WAIT) {
        playLotties(edition.loadingDialog.window?.decorView)
        !edition.loadingDialog.isShowing && tab.childFragmentManager.fragments.none { it is SubjectEditionGridFragment || it is SubjectEditionFragment } &&
            visibleTexts(tab.requireView()).contains("第一单元 识字")
    }
}

/**
 * Robolectric's windows never tell a view's drawable that they are shown, so a Lottie animation
 * under [root] waits for that before it plays: do what a shown window does.
 */
fun playLotties(root: View?) = root?.let { r ->
    allViews(r).filterIsInstance<LottieAnimationView>().forEach { v -> v.drawable?.takeIf { !it.isVisible }?.setVisible(true, false) }
}

/** How long a wait on server data the VIP tab loads may take on a busy machine. */
const val LOAD_WAIT = 60_000L

/** Waits until the VIP tab shows [text]. */
fun tabShows(main: MainActivity, text: String) =
    waitUntil(LOAD_WAIT) { vipTab(main)?.view?.let { visibleTexts(it).contains(text) } == true }

@RunWith(RobolectricTestRunner::class)
class VipStudyTabTest : StudyTest() {
    @Test
    fun guestPicksGradeAndEditionThenSeesChapterCards() {
        val main = launchApp()
        chooseGuestGrade(main)
        openTab(main, 0)
        pickFirstEdition(main)
        val texts = visibleTexts(vipTab(main)!!.cardListView)
        assertTrue(texts.toString(), texts.contains("1 天地人"))
        assertEquals("ls-yw-bb", PreferenceHelper.get(main, EditionSettingViewModel.subjectReferenceBookKey("语文"), ""))
    }

    @Test
    fun aClosedGroupOpensOnATapAndTheOpenOneCloses() {
        val main = vipUserMain()
        openTab(main, 0)
        tabShows(main, "第一单元 识字")
        fun name(label: String) = allViews(vipTab(main)!!.cardListView).first { it.id == R.id.itemNameView && (it as TextView).text.toString() == label }
        fun items(label: String) = (name(label).parent.parent as View).findViewById<View>(R.id.itemListContentView)
        waitUntil(LOAD_WAIT) { items("课后作业").isShown }
        assertEquals(View.GONE, items("课前预习").visibility)
        name("课前预习").performClick()
        assertTrue(items("课前预习").isShown)
        assertEquals(View.GONE, items("课后作业").visibility)
        allViews(items("课前预习")).first { (it.tag as? StudyChapterContent)?.name == "字词预习" }.performClick()
        startedActivity(main, NewWordPreviewActivity::class.java)
    }

    @Test
    fun directoryChoosesTheChapterTheTabShows() {
        val main = vipUserMain()
        openTab(main, 0)
        tabShows(main, "第一单元 识字")
        vipTab(main)!!.studyDirButton.performClick()
        val dir = startedController(main, StudyDirListSelActivity::class.java)
        waitUntil(LOAD_WAIT) { visibleTexts(dir.get().window.decorView).contains("3 小小的船") }
        clickText(dir.get().window.decorView, "3 小小的船")
        tabShows(main, "第二单元 课文")
        assertTrue(dir.get().isFinishing)
        waitUntil(LOAD_WAIT) { visibleTexts(vipTab(main)!!.cardListView).contains("3 小小的船") }
    }
}
