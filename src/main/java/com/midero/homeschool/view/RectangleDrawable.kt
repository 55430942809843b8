/*
 * Fills its bounds with a rounded rectangle in a solid color or a horizontal gradient, with no
 * border. setBounds stores the rectangle that draw reads, so draw needs setBounds to have run
 * first. wrap sets an instance as a view's background, with a white fill and a radius from
 * dpToPx(15F) by default.
 */
package com.midero.homeschool.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.view.View
import com.midero.homeschool.util.dpToPx

class RectangleDrawable(val bgColor: IntArray, val shapeRadius: Int) :
    Drawable() {

    private val bgPaint: Paint = Paint()

    private var drawRect: RectF? = null

    init {
        bgPaint.isAntiAlias = true
    }

    override fun draw(canvas: Canvas) {
        // A single color gives a plain fill. Two or more build a gradient from the left edge to
        // the right with the colors spaced evenly, e.g. two colors at 0 and 1.
        if (bgColor.size == 1) {
            bgPaint.color = bgColor[0]
        } else {
            bgPaint.shader = LinearGradient(
                drawRect!!.left, drawRect!!.height() / 2,
                drawRect!!.right, drawRect!!.height() / 2,
                bgColor, null, Shader.TileMode.CLAMP
            )
        }
        // Both corner radii take the same value, so each corner is a circular arc of shapeRadius
        // pixels.
        canvas.drawRoundRect(
            drawRect!!,
            shapeRadius.toFloat(), shapeRadius.toFloat(), bgPaint
        )
    }

    override fun setAlpha(alpha: Int) {
        bgPaint.alpha = alpha
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        drawRect = RectF(
            left.toFloat(), top.toFloat(),
            right.toFloat(), bottom.toFloat()
        )
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        bgPaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    companion object {
        fun wrap(
            view: View,
            bgColor: IntArray = intArrayOf(Color.parseColor("#ffffff")),
            shapeRadius: Int = view.context.dpToPx(15F)
        ) {
            view.background = RectangleDrawable(bgColor, shapeRadius)
        }
    }
}
