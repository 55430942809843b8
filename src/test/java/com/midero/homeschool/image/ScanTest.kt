package com.midero.homeschool.image

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The next screen of class [cls] the app started (others before it passed over), built and shown. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> startedScreen(cls: Class<T>): T {
    var found: android.content.Intent? = null
    waitUntil {
        while (found == null) {
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            if (next.component?.className == cls.name) found = next
        }
        found != null
    }
    return Robolectric.buildActivity(cls, found).setup().get()
}

fun Activity.shownTexts() = visibleTexts(window.decorView)

private fun views(v: View): List<View> =
    listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

fun Activity.tap(text: String) {
    val label = views(window.decorView).first { it is TextView && it.isShown && it.text.toString() == text }
    generateSequence(label) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
}

/** What the camera sees: [content] encoded as [format] by zxing's writer, black on white, filling [w] x [h]. */
fun codePicture(content: String, format: BarcodeFormat, w: Int = 480, h: Int = 640): Bitmap {
    val side = minOf(w, h) * 3 / 4
    val matrix = MultiFormatWriter().encode(content, format, side, if (format == BarcodeFormat.QR_CODE) side else side / 2)
    val picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    Canvas(picture).drawColor(Color.WHITE)
    val left = (w - matrix.width) / 2
    val top = (h - matrix.height) / 2
    for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
        if (matrix[x, y]) picture.setPixel(left + x, top + y, Color.BLACK)
    }
    return picture
}

/** The next started screen of class [cls], passing over others started before it. */
fun startedIntent(cls: Class<*>): android.content.Intent {
    var found: android.content.Intent? = null
    waitUntil {
        while (found == null) {
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            if (next.component?.className == cls.name) found = next
        }
        found != null
    }
    return found!!
}

/** ScannerViewModel.handleQrResult: where each kind of code the server parses leads. */
@RunWith(RobolectricTestRunner::class)
class ScanDispatchRulesTest {
    private lateinit var scanner: ScannerActivity
    private lateinit var model: ScannerViewModel

    @Before
    fun setUp() {
        TestServer.start()
        scanner = Robolectric.buildActivity(ScannerActivity::class.java).create().get()
        model = ScannerViewModel(RuntimeEnvironment.getApplication())
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
    }

    private fun dispatch(raw: String) = model.handleQrResult(scanner, model.fetchQrResult(raw, 2)!!)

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
    fun anUnknownCodeLeavesTheScannerOpen() {
        dispatch("hello")
        dispatch("zxb:audio/p-999/a-1")
        assertEquals(null, nextClass())
        assertFalse(scanner.isFinishing)
    }
}
