/*
 * Draws a filled, curved bulge against the left or right edge of its bounds to show a card being
 * dragged. setBounds stores the bounds and, on the first call, centers the curve vertically. The
 * centerY setter then places the curve's two end points 100dp above and below that center. On each
 * draw, the sign of dragOffset picks the edge and its size pushes a quadratic control point
 * inward, so callers update dragOffset or centerY and then request a redraw.
 */
package com.midero.homeschool.main.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.midero.toolkit.util.dpToPxFloat

class CardDragEdgeDrawable(val context: Context) : Drawable() {


    /**
     * 中间点的Y坐标
     */
    var centerY = 0F
        set(value) {
            field = value
            // Needs setBounds to have run first, because it reads the bounds width; only the y
            // values set here last, since draw rewrites both x values on every call.
            startPoint.set(bounds!!.width(), field - spread)
            endPoint.set(bounds!!.width(), field + spread)
        }

    /**
     * 拖拽偏移量
     */
    var dragOffset = 0

    private val baseLinePaint by lazy {
        Paint().apply {
            alpha = 100
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = context.dpToPxFloat(1f)
            color = Color.GREEN
            pathEffect = DashPathEffect(floatArrayOf(context.dpToPxFloat(3f), context.dpToPxFloat(3f)), 0f)
        }
    }
    val dragShadowPaint by lazy {
        Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            strokeWidth = context.dpToPxFloat(1f)
            color = Color.parseColor("#FEEDB3")
        }
    }

    /**
     * 阴影绘制路径
     */
    val shadowPath by lazy {
        Path()
    }

    private val startPoint = PointF(0f, 0f)

    private val endPoint = PointF(0f, 0f)

    private val controlPoint = PointF(0f, 0f)
    private val spread = context.dpToPxFloat(100f)
    /**
     * 曲率
     */
    private val curveFactor = 2f

    private var bounds: RectF? = null

    override fun draw(canvas: Canvas) {
        if (bounds == null) {
            return
        }
        shadowPath.reset()
        if (dragOffset != 0) {
            controlPoint.y = centerY
            if (dragOffset > 0) {
                startPoint.x = 0f
                endPoint.x = 0f
                // The control x is twice the offset, and a quadratic curve reaches half its
                // control distance at its middle, so the bulge peaks exactly dragOffset pixels in:
                // an offset of 30 gives control x 60 and a peak at x 30.
                controlPoint.x = dragOffset * curveFactor
            } else {
                startPoint.x = bounds!!.width()
                endPoint.x = bounds!!.width()
                // Negative offsets bulge in from the right edge: width 400 and offset -30 give
                // control x 340 and a peak at x 370. The x positions are measured from 0, not from
                // bounds.left.
                controlPoint.x = bounds!!.width() + dragOffset * curveFactor
            }
            shadowPath.moveTo(startPoint.x, startPoint.y)
            shadowPath.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y)
            shadowPath.close()
        }
        canvas.drawPath(shadowPath, dragShadowPaint)
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        bounds = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
        if (centerY == 0f) {
            centerY = bounds!!.height() / 2f
        }
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }
}
