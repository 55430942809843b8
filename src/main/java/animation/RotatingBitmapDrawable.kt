/*
 * Draws a bitmap scaled to the bounds' width, shifted so its vertical middle meets the bounds'
 * middle, then rotated by the stored angle about that point. setBitmap and setRotation only store
 * values and neither calls invalidateSelf, so the caller must trigger a redraw after changing
 * them.
 */
package animation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class RotatingBitmapDrawable :
    Drawable() {
    private var bitmap: Bitmap? = null
    private val paint: Paint
    private var rotation = 0f

    init {
        this.paint = Paint()
        paint.setAntiAlias(true)
    }

    fun getRotation(): Float = rotation

    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
    }

    fun setRotation(rotation: Float) {
        this.rotation = rotation
    }

    override fun draw(canvas: Canvas) {
        // Skips drawing when there is no bitmap or it is recycled, since a Canvas throws when
        // asked to draw a recycled bitmap.
        if (bitmap == null || bitmap!!.isRecycled) {
            return
        }

        // Scales by width alone so the aspect ratio holds; a 100-wide bitmap in 200x100 bounds
        // gives scale 2, translateY 50 and a pivot of (100, 50).
        val scaleX = bounds.width().toFloat() / bitmap!!.getWidth()
        val translateY = (bounds.width() - bounds.height()).toFloat() / 2
        val centerX = bitmap!!.getWidth().toFloat() / 2 * scaleX
        val centerY = centerX - translateY
        val matrix = Matrix()
        // Each post call applies after the previous one, so the pivot is computed in scaled and
        // shifted coordinates.
        matrix.postScale(scaleX, scaleX)
        matrix.postTranslate(0f, -translateY)
        matrix.postRotate(rotation, centerX, centerY)
        canvas.drawBitmap(bitmap!!, matrix, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.setAlpha(alpha)
    }

    override fun setColorFilter(cf: ColorFilter?) {
        paint.setColorFilter(cf)
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun setBounds(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        super.setBounds(left, top, right, bottom)
    }

    // No-op
    fun setColor(color: Int) {
    }
}
