/*
 * Draws a rounded background, filled with one color or a left-to-right gradient, under a soft
 * shadow that by default falls above it. setBounds derives drawRect, lowering its top to leave
 * room for the shadow, and draw uses that rect for the shadow, the rounded fill and a square lower
 * half. wrap puts a view on a software layer and sets this drawable as its background.
 */
package com.midero.homeschool.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.view.View
import com.midero.homeschool.util.dpToPx

class BoardShadowDrawable(
    val bgColor: IntArray,
    val shapeRadius: Int,
    val shadowColor: Int,
    val shadowRadius: Int,
    val offsetX: Int,
    val offsetY: Int
) : Drawable() {
    private val shadowPaint = Paint()
    private val bgPaint = Paint()
    /**
     * Null until setBounds runs; draw dereferences it with !!, so drawing before bounds are set
     * throws.
     */
    private var drawRect: RectF? = null
    init {
        shadowPaint.color = Color.TRANSPARENT
        shadowPaint.isAntiAlias = true
        shadowPaint.setShadowLayer(shadowRadius.toFloat(), offsetX.toFloat(), offsetY.toFloat(), shadowColor)
        shadowPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
        bgPaint.isAntiAlias = true

    }

    override fun draw(canvas: Canvas) {
        if (bgColor.size == 1) {
            bgPaint.color = bgColor[0]
        } else {
            // Any color array longer than one becomes a horizontal gradient across drawRect from
            // left to right, with the colors spaced evenly because the positions argument is null.
            bgPaint.shader =
                LinearGradient(
                    drawRect!!.left, drawRect!!.height().toFloat() / 2, drawRect!!.right, drawRect!!.height().toFloat() / 2, bgColor, null, Shader.TileMode.CLAMP
                )
        }
        val shadowRect = drawRect
        // The shadow is drawn first so the fill drawn next covers the shape and leaves only the
        // blurred edge visible.
        canvas.drawRoundRect(shadowRect!!, shapeRadius.toFloat(), shapeRadius.toFloat(), shadowPaint)
        val bgRect = drawRect
        canvas.drawRoundRect(bgRect!!, shapeRadius.toFloat(), shapeRadius.toFloat(), bgPaint)
        // Fill the lower half so the bottom corners stay square
        val bottomRect = RectF(drawRect!!.left, drawRect!!.top + drawRect!!.height() / 2.0f, drawRect!!.right, drawRect!!.bottom)
        canvas.drawRect(bottomRect, bgPaint)
    }

    override fun setAlpha(alpha: Int) {
        shadowPaint.alpha = alpha
        bgPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        shadowPaint.colorFilter = colorFilter
        bgPaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        // Lowers the top by shadowRadius - offsetY so the shadow above still fits inside the
        // bounds; with the defaults of 13 dp and -2 dp the top drops by 15 dp.
        drawRect = RectF(left.toFloat(), top + shadowRadius - offsetY.toFloat(), right.toFloat(), bottom.toFloat())
    }

    companion object {
        fun wrap(
            view: View,
            bgColor: IntArray = intArrayOf(Color.parseColor("#ffffff")),
            shapeRadius: Int = view.context.dpToPx(20f),
            shadowColor: Int = Color.parseColor("#15000000"),
            shadowRadius: Int = view.context.dpToPx(13f),
            offsetX: Int = 0,
            offsetY: Int = -view.context.dpToPx(2f)
        ) {
            // A software layer lets the canvas render the shadow layer set on shadowPaint.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            val d = BoardShadowDrawable(bgColor, shapeRadius, shadowColor, shadowRadius, offsetX, offsetY)
            view.background = d
        }
    }
}
