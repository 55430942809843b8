/*
 * Tests two image rules. ImageRulesTest saves a small two-colour photo and loads it through
 * CameraViewModel.loadAndOpenCrop with the rotation set on the shared image holder. It checks the
 * loaded Mat's size and where the red half ended up. CleanUpRulesTest puts a made-up crop into the
 * same holder, opens ImageProcessorActivity, and checks the gray, black-and-white and colour
 * outputs, the brightness judgement made by Next, and undo/redo/reset of eraser strokes. Both
 * classes release the holder after each test, because it is shared and outlives any one activity.
 */
package com.midero.homeschool.image

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.midero.homeschool.TestServer
import com.midero.homeschool.imageprocess.ui.activity.CropRectifyActivity
import com.midero.homeschool.imageprocess.ui.activity.ImageProcessorActivity
import com.midero.homeschool.imageprocess.ui.view.ProcessorImageView
import com.midero.homeschool.imageprocess.viewmodel.CameraViewModel
import com.midero.homeschool.visibleTexts
import com.midero.homeschool.waitUntil
import com.midero.homeschool.web.started
import net.yiqijiao.zxb.R
import com.midero.homeschool.qrcode.ui.activity.ScannerActivity
import com.qfleng.cvkit.CvHelper
import com.qfleng.cvkit.cv.Mat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** CameraViewModel.loadAndOpenCrop: the saved photo is turned back by the angle the device was held at. */
@RunWith(RobolectricTestRunner::class)
class ImageRulesTest {
    /**
     * Shared holder: rotation goes in before loading and the result is read from it after.
     */
    private val holder = CameraViewModel.imageHolder

    @After
    fun tearDown() = holder.release()

    /** A 60 x 20 photo, red on its left half and blue on its right, saved as JPEG. */
    private fun photo(): File {
        val bmp = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888)
        // Pixel index modulo 60 is the column, so columns 0–29 are red and 30–59 blue.
        bmp.setPixels(IntArray(60 * 20) { if (it % 60 < 30) Color.RED else Color.BLUE }, 0, 60, 0, 0, 60, 20)
        val mat = Mat()
        CvHelper.bitmapToMat(bmp, mat)
        val file = File.createTempFile("photo", ".jpg")
        CvHelper.saveImage(mat, file.absolutePath, 100)
        return file
    }

    private fun loadAt(angle: Int): Mat {
        TestServer.start()
        // Created but not started; it only serves as the activity passed to loadAndOpenCrop.
        val activity = Robolectric.buildActivity(ScannerActivity::class.java).create().get()
        // Set before the call, which reads it to decide how far to turn the photo back.
        holder.rotation = angle
        CameraViewModel(RuntimeEnvironment.getApplication()).loadAndOpenCrop(activity, photo())
        return holder.image!!
    }

    /**
     * Red means channel 0 bright and channel 2 dark; JPEG noise is allowed for by the margins.
     */
    private fun isRed(mat: Mat, row: Int, col: Int) = mat.get(row, col, 0) > 200 && mat.get(row, col, 2) < 60

    /** Loaded at [angle]: [rows] x [cols], red at [red] (row, col) and not at [other]. */
    private fun assertLoaded(angle: Int, rows: Int, cols: Int, red: Pair<Int, Int>, other: Pair<Int, Int>) {
        val image = loadAt(angle)
        assertEquals(rows to cols, image.rows() to image.cols())
        assertTrue(isRed(image, red.first, red.second) && !isRed(image, other.first, other.second))
    }

    @Test
    fun heldUprightThePhotoStaysAsTaken() = assertLoaded(0, 20, 60, 10 to 5, 10 to 55)

    @Test
    fun turnedBy90ItIsTurnedBackBy270() = assertLoaded(90, 60, 20, 55 to 10, 5 to 10)

    @Test
    fun turnedBy270ItIsTurnedBackBy90() = assertLoaded(270, 60, 20, 5 to 10, 55 to 10)
}

/** ImageProcessorActivity: what each mode makes of a cropped photo, how Next judges it, and undo/redo/reset of eraser strokes. */
@RunWith(RobolectricTestRunner::class)
class CleanUpRulesTest {
    /**
     * The same shared holder; the crop is written into it before the activity opens.
     */
    private val holder = CameraViewModel.imageHolder

    @After
    fun tearDown() = holder.release()

    /** By default a 40 x 30 crop: an off-white page, a pink margin on the left, a dark blue line across rows 12-16. */
    private fun processor(width: Int = 40, height: Int = 30, colour: (Int) -> Int = {
        when {
            // it / 40 is the row: rows 12–16 are the dark line across the whole width.
            it / 40 in 12..16 -> Color.rgb(20, 30, 120)
            // it % 40 is the column: columns 0–9 are the pink margin outside the line's rows.
            it % 40 < 10 -> Color.rgb(230, 150, 150)
            else -> Color.rgb(245, 245, 240)
        }
    }): ImageProcessorActivity {
        TestServer.start()
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bmp.setPixels(IntArray(width * height, colour), 0, width, 0, 0, width, height)
        holder.image = Mat().also { CvHelper.bitmapToMat(bmp, it) }
        // Both slots hold the same Mat, so the processor starts from the unedited crop.
        holder.tempImage = holder.image
        val activity = Robolectric.buildActivity(ImageProcessorActivity::class.java).setup().get()
        // The bitmap is filled asynchronously; checks before it exists would fail.
        waitUntil { shown(activity).oriBitmap != null }
        return activity
    }

    /**
     * The last child of the layout is the view currently shown.
     */
    private fun shown(activity: ImageProcessorActivity): ProcessorImageView =
        activity.imageViewLayout.getChildAt(activity.imageViewLayout.childCount - 1) as ProcessorImageView

    /** Taps [v] and lets the main thread run what the tap posted (the app's throttled clicks are delivered there). */
    private fun click(v: View) {
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun pixels(view: ProcessorImageView): IntArray {
        val bmp = view.oriBitmap!!
        return IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
    }

    @Test
    fun grayHasEqualChannelsBlackAndWhiteHasOnlyTwoValuesColourKeepsThePhoto() {
        val activity = processor()
        val gray = pixels(shown(activity))
        assertTrue(gray.all { Color.red(it) == Color.green(it) && Color.green(it) == Color.blue(it) })
        // Pixel 14 × 40 + 20 is row 14, column 20 (on the line); 5 × 40 + 20 is row 5 (plain
        // page). The line stays darker in gray.
        assertTrue(Color.red(gray[14 * 40 + 20]) < Color.red(gray[5 * 40 + 20]))

        activity.headBarLayout.check(R.id.editModeBlackWhite)
        val bw = pixels(shown(activity))
        assertTrue(bw.all { it == Color.BLACK || it == Color.WHITE })
        // The line becomes black and the page white.
        assertEquals(Color.BLACK, bw[14 * 40 + 20])
        assertEquals(Color.WHITE, bw[5 * 40 + 20])

        activity.headBarLayout.check(R.id.editModeColor)
        val colour = pixels(shown(activity))
        // Colour mode keeps exact values: the margin at row 5, column 3 and the line at row 14,
        // column 30.
        assertEquals(Color.rgb(230, 150, 150), colour[5 * 40 + 3])
        assertEquals(Color.rgb(20, 30, 120), colour[14 * 40 + 30])
    }

    /** Next judges the cleaned photo: a washed-out page with faint writing is too bright, and the rectify screen says so. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the judged photo is drawn onto a bitmap
    fun aWashedOutPhotoIsJudgedTooBright() {
        // 120 × 120 crop: rows with row % 10 < 3 are light gray (215), the rest near white (252).
        val activity = processor(120, 120) { if (it / 120 % 10 < 3) Color.rgb(215, 215, 215) else Color.rgb(252, 252, 252) }
        Thread.sleep(1100) // Next takes one tap a second
        click(activity.toNextStep)
        // Next stores its judgement in the holder; this waits for it.
        waitUntil { holder.levelInfo != null }
        assertFalse(holder.levelInfo!!.isSatisfy)
        val rectify = started(CropRectifyActivity::class.java)
        assertTrue(visibleTexts(rectify.window.decorView).contains("图片太亮，请调整亮度"))
    }

    @Test
    fun strokesAreUndoneRedoneAndReset() {
        val activity = processor()
        click(activity.whiteEraserBtn)
        assertTrue(activity.whiteEraserCb.isChecked)
        assertEquals(View.VISIBLE, activity.eraserBtnSizeLayout.visibility)
        val view = shown(activity)
        // One stroke is a horizontal drag made of down, move and up events.
        fun stroke(y: Float) {
            val t = SystemClock.uptimeMillis()
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, y, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60f, y + 5, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90f, y + 5, 0))
        }
        stroke(view.height / 2f)
        stroke(view.height / 2f + 20)
        // Two strokes give two steps: undo is on, and redo is off because nothing has been undone.
        assertEquals(2, view.pointStepList.size)
        assertTrue(activity.editBackBtn.isEnabled && !activity.editNextBtn.isEnabled)

        click(activity.editBackBtn)
        // Undo drops one step and turns redo on; redo brings it back and turns redo off again.
        assertEquals(1, view.pointStepList.size)
        assertTrue(activity.editNextBtn.isEnabled)
        click(activity.editNextBtn)
        assertEquals(2, view.pointStepList.size)
        assertFalse(activity.editNextBtn.isEnabled)

        click(activity.resetEditStepBtn)
        // Reset clears every step, and with nothing left both undo and redo turn off.
        assertEquals(0, view.pointStepList.size)
        assertFalse(activity.editBackBtn.isEnabled || activity.editNextBtn.isEnabled)
    }
}
