/*
 * Draws a filled rounded rectangle over its bounds and, when iconRes is non-zero, the icon bitmap
 * scaled into those bounds shrunk by inset on every side. Both rectangles are computed in
 * setBounds, so bounds must be set before draw is called.
 */
package com.midero.homeschool.oralcalculation.ui.view

import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import com.midero.homeschool.R
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.util.dpToPxFloat

/**
 * 圆角背景上绘制图标的 Drawable
 */
class RoundIconDrawable(ctx: Context,
                        color: Int = 0xFFFFFFFF.toInt(),
                        private var iconRes: Int = R.mipmap.symbol_question_big,
                        private var radius: Float = dpToPxFloat(ctx, 16f),
                        private var inset: Int = dpToPx(ctx, 13f)) : Drawable() {

    private val paint: Paint = Paint()

    private var roundRect: RectF? = null
    private var iconRect: Rect? = null

    private val resources: Resources = ctx.resources

    init {
        paint.isAntiAlias = true
        paint.color = color
    }

    /**
     * Only stores the id and does not invalidate, so the new icon appears at the next draw.
     */
    fun setIconRes(@DrawableRes iconRes: Int) {
        this.iconRes = iconRes
    }

    override fun draw(canvas: Canvas) {
        // The icon is decoded on every draw and recycled right after, so no bitmap is kept between
        // draws.
        canvas.drawRoundRect(roundRect!!, radius, radius, paint)
        if (iconRes != 0) {
            val bmp = BitmapFactory.decodeResource(resources, iconRes)
            val src = Rect(0, 0, bmp.width, bmp.height)
            canvas.drawBitmap(bmp, src, iconRect!!, paint)
            bmp.recycle()
        }
    }

    /**
     * The rectangle and the icon share this paint, so alpha applies to both.
     */
    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        roundRect = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
        // Bounds 0,0,100,100 with an inset of 13 px give an icon rectangle of 13,13,87,87.
        iconRect = Rect(left + inset, top + inset, right - inset, bottom - inset)
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

}
