/*
 * Draws a rounded rectangle filled with one color or a horizontal gradient, with a drop shadow
 * behind it. setBounds stores an adjusted rectangle that draw relies on, so bounds must be set
 * before the first draw. The shadow comes from a transparent paint carrying a shadow layer and is
 * drawn first; the fill is drawn over it, and a plain rectangle then squares off the lower
 * corners.
 */
package com.midero.homeschool.oralcalculation.ui.view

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

class ShadowDrawable(
        private val colors: IntArray?,
        private val radius: Int,
        shadowColor: Int,
        private val shadowRadius: Int,
        private val shadowDx: Int,
        private val shadowDy: Int) : Drawable() {
    private val fillPaint: Paint
    private val shadowPaint: Paint
    private var bounds: RectF? = null


    init {
        this.fillPaint = Paint()
        this.shadowPaint = Paint()
        this.shadowPaint.color = Color.TRANSPARENT
        this.shadowPaint.isAntiAlias = true
        this.shadowPaint.setShadowLayer(shadowRadius.toFloat(), shadowDx.toFloat(), shadowDy.toFloat(), shadowColor)
        this.shadowPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
        this.fillPaint.isAntiAlias = true
    }

    override fun draw(canvas: Canvas) {
        val colors = this.colors
        if (colors != null) {
            if (colors.size == 1) {
                fillPaint.color = colors[0]
            } else {
                // Both endpoints share the same y, so the colors change only from the left edge to
                // the right edge; a new gradient is built on every draw.
                val linearGradient = LinearGradient(bounds!!.left, bounds!!.height() / 2.0f, bounds!!.right,
                        bounds!!.height() / 2.0f,
                        colors, null, Shader.TileMode.CLAMP)
                fillPaint.shader = linearGradient
            }
        }
        canvas.drawRoundRect(bounds!!, radius.toFloat(), radius.toFloat(), shadowPaint)
        canvas.drawRoundRect(bounds!!, radius.toFloat(), radius.toFloat(), fillPaint)
        // Repainting the lower half as a plain rectangle leaves only the top two corners rounded.
        canvas.drawRect(RectF(bounds!!.left, bounds!!.top + (bounds!!.height() / 2.0f),
                bounds!!.right, bounds!!.bottom), fillPaint)
    }

    override fun setAlpha(alpha: Int) {
        this.shadowPaint.alpha = alpha
        this.fillPaint.alpha = alpha
    }

    override fun setColorFilter(filter: ColorFilter?) {
        this.shadowPaint.colorFilter = filter
        this.fillPaint.colorFilter = filter
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        // The top is moved down by shadowRadius - shadowDy to leave room for the shadow; for
        // example, top 0 with shadowRadius 10 and shadowDy 4 gives a drawing top of 6, while the
        // other three edges stay as given.
        bounds = RectF(left.toFloat(), (top + shadowRadius - shadowDy).toFloat(), right.toFloat(),
                (bottom).toFloat())
    }

    /**
     * Reported as translucent because the shadow and the rounded corners leave partly transparent
     * pixels.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

}
