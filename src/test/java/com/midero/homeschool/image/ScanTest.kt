/*
 * Holds helpers that other test files share: signOut, cameraUser, a view walker with a tap by
 * label, and codePicture, which draws a barcode as a bitmap. It also holds two suites for the code
 * scanner. ScanTest runs the full path: a guest reaches ScannerActivity from the discovery tab,
 * show puts a codePicture sized to the scanner view into DeviceCamera.scene, and the test reads
 * which screen or URL the app opened. ScanDispatchRulesTest skips the camera and feeds raw strings
 * straight to ScannerViewModel's fetchQrResult and handleQrResult.
 */
package com.midero.homeschool.image

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.camera.core.DeviceCamera
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.midero.homeschool.TestServer
import com.midero.homeschool.launchApp
import com.midero.homeschool.main.ui.activity.MainActivity
import com.midero.homeschool.main.ui.activity.SetNotLoginGradeActivity
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.ui.fragment.TabDiscoveryFragment
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.mediaplayer.activity.PlayMainActivity
import com.midero.homeschool.qrcode.ui.activity.EanBarScanResultActivity
import com.midero.homeschool.qrcode.ui.activity.ScannerActivity
import com.midero.homeschool.qrcode.viewmodel.ScannerViewModel
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.user.ui.activity.LoginActivity
import com.midero.homeschool.visibleTexts
import com.midero.homeschool.waitUntil
import com.midero.homeschool.web.started
import com.midero.homeschool.web.startedIntent
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.logOutQuietly
import androidx.lifecycle.MutableLiveData
import net.yiqijiao.zxb.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Logs out as the accounts tests do (logOutQuietly) and also forgets the signed-in user's info and
 * VIP status, which UserBiz keeps across tests: left there, the next test's guest has that user's
 * grade and "我的" shows no login.
 */
fun signOut() {
    logOutQuietly()
    val biz = UserBiz.getInstance()
    // userInfoLiveData is private, so it is reached by reflection and cleared through an unchecked
    // cast to MutableLiveData<Any?>.
    @Suppress("UNCHECKED_CAST")
    (UserBiz::class.java.getDeclaredField("userInfoLiveData").apply { isAccessible = true }.get(biz) as MutableLiveData<Any?>).value = null
    // The VIP status has a public getter, so it is cleared directly.
    biz.getVipStatusLiveData().value = null
}

/** The server up, nobody signed in, the camera allowed. */
fun cameraUser() {
    TestServer.start()
    signOut()
    // CAMERA is granted on the application's shadow, so checks for that permission pass.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
}

fun Activity.shownTexts() = visibleTexts(window.decorView)

/**
 * Lists a view and all its descendants depth-first, each parent before its children.
 */
private fun views(v: View): List<View> =
    listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

fun Activity.tap(text: String) {
    // Takes the first shown TextView whose text equals [text] exactly, in view-tree order; first
    // throws if there is none.
    val label = views(window.decorView).first { it is TextView && it.isShown && it.text.toString() == text }
    // Climbs from the label through its parents to the nearest view with a click listener, so text
    // inside a clickable row taps the row. It throws if no ancestor has a listener.
    generateSequence(label) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
}

/** What the camera sees: [content] encoded as [format] by zxing's writer, black on white, filling [w] x [h]. */
fun codePicture(content: String, format: BarcodeFormat, w: Int = 480, h: Int = 640): Bitmap {
    // The code takes three quarters of the shorter side. With the default 480 x 640, side is 360,
    // so a QR code is requested at 360 x 360 and other formats at 360 x 180.
    val side = minOf(w, h) * 3 / 4
    val matrix = MultiFormatWriter().encode(content, format, side, if (format == BarcodeFormat.QR_CODE) side else side / 2)
    val picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    picture.eraseColor(Color.WHITE)
    // Centres the matrix using the size the writer actually returned; for a 360 x 360 QR code on
    // 480 x 640 that gives left 60 and top 140.
    val left = (w - matrix.width) / 2
    val top = (h - matrix.height) / 2
    for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
        // Only set modules are painted; everything else keeps the white fill.
        if (matrix[x, y]) picture.setPixel(left + x, top + y, Color.BLACK)
    }
    return picture
}

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    @Before
    fun setUp() = cameraUser()

    @After
    fun tearDown() {
        // DeviceCamera.scene is shared, so it is cleared to keep the next test's camera from
        // seeing this test's code.
        DeviceCamera.scene = null
    }

    private fun openScanner(): ScannerActivity {
        val main: MainActivity = launchApp()
        val grade = started(SetNotLoginGradeActivity::class.java)
        // A guest picks grade 7 and continues; the discovery tab's scan entry then opens the
        // scanner.
        grade.findViewById<CheckBox>(R.id.cbGrade7).performClick()
        grade.findViewById<View>(R.id.btnContinueView).performClick()
        waitUntil { main.supportFragmentManager.fragments.any { it is TabDiscoveryFragment && it.view != null } }
        val tab = main.supportFragmentManager.fragments.filterIsInstance<TabDiscoveryFragment>().first()
        tab.requireView().findViewById<View>(R.id.llScan).performClick()
        return started(ScannerActivity::class.java)
    }

    private fun show(scanner: ScannerActivity, content: String, format: BarcodeFormat) {
        val view = scanner.binding.scannerView
        // Waits for layout so the code picture is drawn at the scanner view's own size.
        waitUntil { view.width > 0 && view.height > 0 }
        DeviceCamera.scene = codePicture(content, format, view.width, view.height)
    }

    /** The book list an EAN-13 [code] shown to the camera opens, once it shows [text]. */
    private fun booksOf(code: String, text: String): EanBarScanResultActivity {
        show(openScanner(), code, BarcodeFormat.EAN_13)
        // The book list fills in after the screen starts, so this waits until [text] is among the
        // shown texts.
        return started(EanBarScanResultActivity::class.java).also { books -> waitUntil { text in books.shownTexts() } }
    }

    /**
     * Reads the url of the OpenNewWebPage parcelable stored under _DATA in the started
     * WebViewActivity intent.
     */
    private fun openedUrl(): String =
        startedIntent(WebViewActivity::class.java).getParcelableExtra<WebViewContract.OpenNewWebPage>("_DATA")!!.url!!

    @Test
    fun aQrCodeShownToTheCameraOpensItsPage() {
        val scanner = openScanner()
        // Tapping the light area must turn the flash on and check its toggle before any code is
        // shown.
        scanner.binding.lightLayout.performClick()
        assertTrue(scanner.binding.scannerView.flash && scanner.binding.lightToggle.isChecked)
        show(scanner, AppConfig.webBaseUrl() + "/products/p-101?from=scan", BarcodeFormat.QR_CODE)
        // The scanned address is opened unchanged and the scanner closes.
        assertEquals(AppConfig.webBaseUrl() + "/products/p-101?from=scan", openedUrl())
        assertTrue(scanner.isFinishing)
    }

    @Test
    fun aPrintedWrongTopicListCodeOpensThatListAsIs() {
        val scanner = openScanner()
        val list = "https://h5.homework.example/scan-wrong-topic-list.html?printId=pr-9"
        show(scanner, list, BarcodeFormat.QR_CODE)
        assertEquals(list, openedUrl())
        assertTrue(scanner.isFinishing)
    }

    @Test
    fun anEan13OpensTheBooksPrintedWithItAndATapOpensTheBook() {
        val books = booksOf("9787500000013", "当期教辅")
        val texts = books.shownTexts()
        assertTrue(texts.containsAll(listOf("七年级语文同步阅读", "七年级语文古诗阅读", "往期教辅", "七年级语文课外阅读（上）")))
        // 往期教辅 must be placed after the current books, so its position has to follow 七年级语文古诗阅读.
        assertTrue(texts.indexOf("往期教辅") > texts.indexOf("七年级语文古诗阅读"))

        books.tap("七年级语文古诗阅读")
        // Tapping a book opens its page, whose URL names product p-104.
        assertTrue(openedUrl().contains("p-104"))
    }

    @Test
    fun aBarcodeOfNoBookShowsTheEmptyViewWhoseButtonGoesBack() {
        val books = booksOf("9787500000037", "仅支持授权的教辅与商品通过扫码使用哦")
        assertFalse("当期教辅" in books.shownTexts())
        // The first shown clickable view inside the empty view is its button, and tapping it
        // closes the list.
        views(books.findViewById(R.id.emptyView)).first { it.isShown && it.hasOnClickListeners() }.performClick()
        assertTrue(books.isFinishing)
    }
}

/** ScannerViewModel.handleQrResult: where each kind of code the server parses leads. */
@RunWith(RobolectricTestRunner::class)
class ScanDispatchRulesTest {
    private lateinit var scanner: ScannerActivity
    private lateinit var model: ScannerViewModel

    @Before
    fun setUp() {
        TestServer.start()
        signOut()
        // The activity is only created, which is enough for it to serve as the context
        // handleQrResult starts screens from and finishes.
        scanner = Robolectric.buildActivity(ScannerActivity::class.java).create().get()
        model = ScannerViewModel(RuntimeEnvironment.getApplication())
        // Drains the activities already recorded on the application, so nextClass and
        // startedIntent see only those that dispatch starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
    }

    /**
     * Parses [raw] with fetchQrResult and hands the result to handleQrResult; the !! makes a null
     * parse fail the test at once.
     */
    private fun dispatch(raw: String) = model.handleQrResult(scanner, model.fetchQrResult(raw, 2)!!)

    /**
     * Returns the class of the next activity started on the application, or null when none was
     * started.
     */
    private fun nextClass() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

    @Test
    fun anOtherSitesAddressOpensAsGiven() {
        dispatch("https://example.org/a?b=1")
        assertEquals("https://example.org/a?b=1", startedIntent(WebViewActivity::class.java)
            .getParcelableExtra<WebViewContract.OpenNewWebPage>("_DATA")!!.url)
        assertTrue(scanner.isFinishing)
    }

    @Test
    fun aBookCodeCopiesItsPageAndOpensNothing() {
        dispatch("zxb:book/p-102")
        val clip = (scanner.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // A book code puts the product page's address, ending in /web/products/p-102, on the
        // clipboard.
        assertTrue(clip.getItemAt(0).text.toString().endsWith("/web/products/p-102"))
        assertEquals(null, nextClass())
        assertTrue(scanner.isFinishing)
    }

    @Test
    fun anAudioCodePlaysTheProductsAudio() {
        dispatch("zxb:audio/p-101/a-1")
        val intent = startedIntent(PlayMainActivity::class.java)
        assertEquals("p-101", intent.getStringExtra("product_id"))
        assertTrue(scanner.isFinishing)
    }

    @Test
    fun theCharacterStudyCodeAsksAGuestToLogInFirst() {
        dispatch("zxb:characters")
        assertEquals("/needLogin/chineseCharacterDir", startedIntent(LoginActivity::class.java).getStringExtra("AROUTE_PATH"))
        assertTrue(scanner.isFinishing)
    }

    @Test
    fun anUnknownCodeLeavesTheScannerOpen() {
        dispatch("hello")
        // Neither plain text nor an audio code naming p-999 may start a screen or close the
        // scanner.
        dispatch("zxb:audio/p-999/a-1")
        assertEquals(null, nextClass())
        assertFalse(scanner.isFinishing)
    }
}
