/*
 * Draws a tab background as a rounded pill whose fill depends on the checked state: the accent
 * color when checked and a fixed parsed color otherwise. Each state holds its own
 * TabShapeDrawable. That drawable turns the bounds given to setBounds into an outer rect and an
 * inset inner rect. draw then fills the inner rect and, when showCrown is set, scales a crown
 * bitmap into the outer rect's top-right corner. setBounds must run before draw, because draw
 * dereferences rects that are assigned only there.
 */
package com.midero.homeschool.main.ui.view

import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import com.midero.homeschool.R
import com.midero.toolkit.util.dpToPx

class TabBackgroundDrawable(private val context: Context, private val showCrown: Boolean) : StateListDrawable() {
    init {
        val normalColor = context.resources.getColor(R.color.colorAccent)
        // The checked spec is added before the empty catch-all spec because StateListDrawable uses
        // the first spec that matches, and an empty array matches every state; in the reverse
        // order the fallback fill would always show.
        addState(intArrayOf(android.R.attr.state_checked), TabShapeDrawable(context, normalColor, showCrown))
        addState(intArrayOf(), TabShapeDrawable(context, Color.parseColor("#F4F4F4"), showCrown))
    }

    class TabShapeDrawable(private val context: Context, color: Int, private val showCrown: Boolean) : Drawable() {

        private val paint: Paint = Paint()
        private var crownResId = R.mipmap.mark_crown
        private var outerRect: RectF? = null
        private var innerRect: RectF? = null
        /**
         * A radius larger than half the inner rect's height is reduced by drawRoundRect to fit, so
         * the pill gets semicircular ends.
         */
        private val cornerRadius = dpToPx(context, 180f).toFloat()
        private val resources: Resources = context.resources
        private val crownBounds = Rect(0, 0, 0, 0)
        private val crownSize = dpToPx(context, 22f)
        /**
         * With insets of 3dp and 7dp at density 1, bounds (0,0,100,60) give an inner rect of
         * (3,7,97,53).
         */
        private val insetY = dpToPx(context, 7f)
        private val insetX = dpToPx(context, 3f)

        init {
            paint.isAntiAlias = true
            paint.style = Paint.Style.FILL
            paint.color = color
        }

        override fun draw(canvas: Canvas) {
            canvas.drawRoundRect(innerRect!!, cornerRadius, cornerRadius, paint)
            if (showCrown) {
                val crownBitmap = BitmapFactory.decodeResource(resources, crownResId)
                val top = outerRect!!.top.toInt()
                val bottom = top + crownSize
                // The crown's left and right edges come only from the outer width. For example,
                // width 200 and crownSize 22 give left 178 and right 200.
                val left = (outerRect!!.width() - crownSize).toInt()
                val right = outerRect!!.width().toInt()
                crownBounds.apply {
                    this.top = top
                    this.bottom = bottom
                    this.left = left
                    this.right = right
                }
                // The source rect covers the whole bitmap and the destination is crownSize on each
                // side, so the bitmap is scaled to that square.
                canvas.drawBitmap(crownBitmap, Rect(0, 0, crownBitmap.width, crownBitmap.height), Rect(left, top, right, bottom), null)
                // The bitmap is decoded again on every draw, so it is recycled right after it is
                // drawn.
                crownBitmap.recycle()
            }
        }

        override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
            super.setBounds(left, top, right, bottom)
            outerRect = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
            innerRect = RectF(left + insetX.toFloat(), top + insetY.toFloat(), right - insetX.toFloat(), bottom - insetY.toFloat())
        }

        override fun setAlpha(alpha: Int) {

        }

        override fun setColorFilter(colorFilter: ColorFilter?) {

        }

        override fun getOpacity(): Int {
            // Pixels outside the pill's rounded ends and inset margins stay unpainted, so the
            // result is reported as translucent.
            return PixelFormat.TRANSLUCENT
        }
    }
}
