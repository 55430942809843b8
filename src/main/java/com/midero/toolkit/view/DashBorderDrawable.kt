/*
 * Draws a rounded background, filled with a solid color or a horizontal gradient and outlined by a
 * dashed border. setBounds computes the outer fill rect and an inner rect inset by half the stroke
 * width. draw paints the fill into the first and the dashed stroke along the second. applyTo
 * creates one with a default radius and colors and sets it as a view's background.
 */
package com.midero.toolkit.view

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
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.util.dpToPxFloat

class DashBorderDrawable(private val context: Context, private val bgColors: IntArray, private val cornerRadius: Int, private val dashColor: Int) : Drawable() {

    private val fillPaint = Paint()
    private var fillAlpha = 255
    private val dashPaint = Paint()
    private var outerRect: RectF? = null
    private var innerRect: RectF? = null
    /**
     * Dash and gap both use this length, giving an even on/off pattern.
     */
    private val dashLength = dpToPxFloat(context, 4f)
    private val strokeWidth = dpToPxFloat(context, 1f)

    init {
        dashPaint.style = Paint.Style.STROKE
        dashPaint.isAntiAlias = true
        dashPaint.strokeWidth = strokeWidth
        dashPaint.color = dashColor
        dashPaint.pathEffect = DashPathEffect(floatArrayOf(dashLength, dashLength), 0f)
        fillPaint.isAntiAlias = true
    }

    override fun draw(canvas: Canvas) {
        if (bgColors.size == 1) {
            fillPaint.color = bgColors[0]
            // The color's own alpha is scaled by the setAlpha value. Example: 200 and 128 give
            // 100.
            fillPaint.alpha = Color.alpha(bgColors[0]) * fillAlpha / 255
        } else {
            // Runs left to right across the bounds, is rebuilt on each draw and needs at least two
            // colors.
            fillPaint.shader = LinearGradient(
                outerRect!!.left, outerRect!!.height() / 2f,
                outerRect!!.right, outerRect!!.height() / 2f,
                bgColors,
                null,
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawRoundRect(outerRect!!, cornerRadius.toFloat(), cornerRadius.toFloat(), fillPaint)
        // Needs setBounds first, since both rects start as null; the border uses the same corner
        // radius as the fill.
        canvas.drawRoundRect(innerRect!!, cornerRadius.toFloat(), cornerRadius.toFloat(), dashPaint)
    }

    override fun setAlpha(alpha: Int) {
        // Only the fill responds to alpha and color filters; the dashed border keeps its own
        // color.
        fillAlpha = alpha
        fillPaint.alpha = alpha
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        outerRect = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
        // A stroke is centered on its path, so insetting by half the stroke keeps the whole line
        // inside the bounds. Example: strokeWidth 3 and bounds 0,0,300,100 give
        // 1.5,1.5,298.5,98.5.
        innerRect = RectF(left.toFloat() + strokeWidth / 2, top.toFloat() + strokeWidth / 2, right.toFloat() - strokeWidth / 2, bottom.toFloat() - strokeWidth / 2)
    }

    override fun setColorFilter(filter: ColorFilter?) {
        fillPaint.colorFilter = filter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    companion object {
        fun applyTo(view: View,
                                bgColor: IntArray = intArrayOf(Color.parseColor("#ffffff")),
                                cornerRadius: Int = dpToPx(view.context, 15f),
                                dashColor: Int = Color.parseColor("#FFB843")
        ) {
            val bg =DashBorderDrawable(
                view.context,
                bgColor,
                cornerRadius,
                dashColor
            )
            view.background = bg
        }
    }
}
