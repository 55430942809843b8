/*
 * Draws one horizontal dashed line across the middle of its bounds, with equal dash and gap
 * lengths and a thin stroke. setBounds records the area, and draw does nothing until it has. wrap
 * installs the drawable as a view's background.
 */
package com.midero.homeschool.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import com.midero.homeschool.util.dpToPxF

class DashLineDrawable(val ctx: Context, val dashColor: Int) : Drawable() {
    val dashSize = ctx.dpToPxF(4f)
    val dashStrokeWidth = ctx.dpToPxF(1f)
    private val dashPaint: Paint = Paint()
    private var dashRect: RectF? = null

    init {
        dashPaint.style = Paint.Style.STROKE
        dashPaint.isAntiAlias = true
        dashPaint.strokeWidth = dashStrokeWidth
        dashPaint.color = dashColor
        dashPaint.pathEffect = DashPathEffect(floatArrayOf(dashSize, dashSize), 0F)
    }

    override fun draw(canvas: Canvas) {
        dashRect?.let {
            // The coordinates come only from the rectangle's size and start at x 0, so bounds 100
            // wide and 20 tall give a line from (0, 10) to (100, 10).
            canvas.drawLine(
                0F, it.height() / 2F,
                it.width(), it.height() / 2,
                dashPaint
            )
        }
    }

    /**
     * Alpha and the color filter both act on the single dash paint, so they change the whole line.
     */
    override fun setAlpha(alpha: Int) {
        dashPaint.alpha = alpha
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        dashRect = RectF(
            left.toFloat(), top.toFloat(),
            right.toFloat(), bottom.toFloat()
        )
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        dashPaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT



    companion object {
        fun wrap(view: View, dashColor: Int) {
            // The view is put on a software layer before the drawable is set, so the line is
            // rendered in software.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            view.background = DashLineDrawable(view.context,  dashColor)
        }
    }
}
