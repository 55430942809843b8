/*
 * Fills a rounded rectangle with one color or a horizontal gradient, then strokes a dashed outline
 * with the same corner radius over it. setBounds builds the two rectangles that draw reads, so
 * draw needs setBounds to have run first. wrap installs an instance as a view's background, with a
 * white fill and an orange dash by default.
 */
package com.midero.homeschool.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.view.View
import com.midero.homeschool.util.dpToPx
import com.midero.homeschool.util.dpToPxF

/**
 * Des : 虚线边框
 */
class DashBorderDrawable(val ctx: Context, val bgColor: IntArray, val shapeRadius: Int, val dashColor: Int) :
    Drawable() {

    /**
     * Dash and gap share this one length, so the pattern is equal on and off: if it comes to 8px,
     * each dash is 8px followed by an 8px gap.
     */
    val dashSize = ctx.dpToPxF(4f)
    val dashStrokeWidth = ctx.dpToPxF(1f)
    private val bgPaint: Paint = Paint()
    private val dashPaint: Paint = Paint()

    private var dashRect: RectF? = null
    private var drawRect: RectF? = null

    init {
        dashPaint.style = Paint.Style.STROKE
        dashPaint.isAntiAlias = true
        dashPaint.strokeWidth = dashStrokeWidth
        dashPaint.color = dashColor
        dashPaint.pathEffect = DashPathEffect(floatArrayOf(dashSize, dashSize), 0F)

        bgPaint.isAntiAlias = true
    }

    override fun draw(canvas: Canvas) {
        // A one-entry array gives a solid fill; any other size takes the gradient branch, where
        // LinearGradient needs at least two colors.
        if (bgColor.size == 1) {
            bgPaint.color = bgColor[0]
        } else {
            // With null positions the colors spread evenly from the left edge to the right, e.g.
            // three colors at 0, 0.5 and 1. CLAMP holds the end colors past those edges.
            bgPaint.shader = LinearGradient(
                drawRect!!.left, drawRect!!.height() / 2,
                drawRect!!.right, drawRect!!.height() / 2,
                bgColor, null, Shader.TileMode.CLAMP
            )
        }
        canvas.drawRoundRect(
            drawRect!!,
            shapeRadius.toFloat(), shapeRadius.toFloat(), bgPaint
        )
        // The outline is drawn after the fill so the dashes stay on top of it.
        canvas.drawRoundRect(
            dashRect!!,
            shapeRadius.toFloat(), shapeRadius.toFloat(),
            dashPaint
        )
    }

    /**
     * Alpha and the color filter reach only the fill paint, so the dashed outline keeps its own
     * color.
     */
    override fun setAlpha(alpha: Int) {
        bgPaint.alpha = alpha
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        // inset by half the stroke width so the dashed border stays within the bounds
        val radius = dashStrokeWidth / 2
        // Because the stroke is centered on the path, a 3px stroke with bounds 0,0,100,40 gives a
        // dashed rectangle of 1.5,1.5,98.5,38.5.
        dashRect = RectF(
            left + radius, top +
                    radius, right - radius, bottom - radius
        )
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
            shapeRadius: Int = view.context.dpToPx(15F),
            dashColor: Int = Color.parseColor("#FFB843")
        ) {
            view.background = DashBorderDrawable(view.context, bgColor, shapeRadius, dashColor)
        }
    }
}
