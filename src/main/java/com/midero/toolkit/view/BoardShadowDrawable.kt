/*
 * Draws a background card whose top corners are rounded and whose upper edge casts a soft shadow.
 * setBounds computes a drawing rect shifted down to leave room for the shadow. draw then paints
 * the shadow-casting rounded rect, the fill over it, and a square-cornered rect over the lower
 * half. applyTo builds one with default sizes and installs it as a view background on a software
 * layer.
 */
package com.midero.toolkit.view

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
import com.midero.toolkit.util.dpToPx

class BoardShadowDrawable(private val bgColors: IntArray, private val cornerRadius: Int, private val shadowColor: Int, private val shadowRadius: Int, private val shadowDx: Int, private val shadowDy: Int) : Drawable() {

    private val shadowPaint = Paint()
    private val fillPaint = Paint()
    private var bounds: RectF? = null
    /**
     * Last value passed to setAlpha; draw multiplies it into a single fill color's own alpha.
     */
    private var drawAlpha = 255

    init {
        // The paint itself is transparent, so only its shadow layer shows; the round rect drawn
        // with it exists to cast that shadow.
        shadowPaint.color = Color.TRANSPARENT
        shadowPaint.isAntiAlias = true
        shadowPaint.setShadowLayer(shadowRadius.toFloat(), shadowDx.toFloat(), shadowDy.toFloat(), shadowColor)
        shadowPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
        fillPaint.isAntiAlias = true
    }

    override fun draw(canvas: Canvas) {
        if (bgColors.size == 1) {
            fillPaint.color = bgColors[0]
            // Example: a color alpha of 200 with drawAlpha 128 gives 200*128/255 = 100.
            fillPaint.alpha = Color.alpha(bgColors[0]) * drawAlpha / 255
        } else {
            // The gradient runs left to right across the bounds, is rebuilt on each draw and needs
            // at least two colors.
            fillPaint.shader = LinearGradient(
                bounds!!.left, bounds!!.height() / 2f,
                bounds!!.right, bounds!!.height() / 2f,
                bgColors,
                null,
                Shader.TileMode.CLAMP
            )
        }
        // draw needs setBounds to have run first, since bounds starts as null.
        canvas.drawRoundRect(bounds!!, cornerRadius.toFloat(), cornerRadius.toFloat(), shadowPaint)
        canvas.drawRoundRect(bounds!!, cornerRadius.toFloat(), cornerRadius.toFloat(), fillPaint)
        // Covers the lower half with square corners, so only the top corners stay rounded.
        canvas.drawRect(RectF(bounds!!.left, bounds!!.top + bounds!!.height() / 2f, bounds!!.right, bounds!!.bottom), fillPaint)
    }

    override fun setAlpha(alpha: Int) {
        shadowPaint.alpha = alpha
        fillPaint.alpha = alpha
        drawAlpha = alpha
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        // The top moves down by shadowRadius - shadowDy so that an upward shadow fits inside the
        // drawable. Example: shadowRadius 39 and shadowDy -6 push the top down 45 px, while the
        // sides and bottom keep the given bounds.
        bounds = RectF(left.toFloat(), (top + shadowRadius - shadowDy).toFloat(), right.toFloat(), bottom.toFloat())
    }

    override fun setColorFilter(filter: ColorFilter?) {
        shadowPaint.colorFilter = filter
        fillPaint.colorFilter = filter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    companion object {
        fun applyTo(view: View,
                    bgColor: IntArray = intArrayOf(Color.parseColor("#ffffff")),
                    cornerRadius: Int = dpToPx(view.context, 20f),
                    shadowColor: Int = Color.parseColor("#15000000"),
                    shadowRadius: Int = dpToPx(view.context, 13f),
                    shadowDx: Int = 0,
                    shadowDy: Int = -dpToPx(view.context, 2f)
        ) {
            // On older platform versions, shadow layers on shapes render only in software, so the
            // view is switched to a software layer.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            val bg = BoardShadowDrawable(
                bgColor,
                cornerRadius,
                shadowColor,
                shadowRadius,
                shadowDx,
                shadowDy
            )
            view.background = bg
        }
    }

}
