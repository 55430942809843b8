/*
 * Paints a rounded rectangle with a soft drop shadow as a view background. wrap puts the view on a
 * software layer, pads it by the shadow radius and installs the drawable; setBounds derives the
 * inset shape, and draw paints the shadow, then a solid or gradient fill. draw needs setBounds to
 * have run, as the rectangle is null until then.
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
import com.midero.toolkit.util.dpToPx

class RectangleShadowDrawable(
    val bgColor: IntArray,
    val shapeRadius: Int,
    val shadowColor: Int,
    val shadowRadius: Int,
    val offsetX: Int,
    val offsetY: Int
): Drawable() {
    companion object {
        fun wrap(view: View,
                 bgColor: IntArray = intArrayOf(Color.parseColor("#ffffff")),
                 shapeRadius: Int = dpToPx(view.context, 15f),
                 shadowColor: Int = Color.parseColor("#15000000"),
                 shadowRadius: Int = dpToPx(view.context, 10f),
                 offsetX: Int = 0,
                 offsetY: Int = 0
        ) {
            // Shadow layers on shapes are drawn by the software renderer, hence this layer type.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            // Padding equals the shadow radius, matching the inset setBounds applies, so content
            // stays inside the drawn shape.
            view.setPadding(shadowRadius, shadowRadius, shadowRadius, shadowRadius)
            view.background = RectangleShadowDrawable(bgColor, shapeRadius, shadowColor, shadowRadius, offsetX, offsetY)
        }
    }

    private var drawRect: RectF? = null
    private val shadowPaint = Paint()
    private val bgPaint = Paint()
    private var paintAlpha = 255
    init {
        shadowPaint.apply {
            color = Color.TRANSPARENT
            setShadowLayer(shadowRadius.toFloat(), offsetX.toFloat(), offsetY.toFloat(), shadowColor)
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
        }
    }

    override fun draw(canvas: Canvas) {
        val c = bgColor
        if (c.size == 1) {
            bgPaint.color = c[0]
            // Scales the colour's own alpha by the drawable alpha; for example, colour alpha 128
            // with paintAlpha 128 gives 64.
            bgPaint.alpha = Color.alpha(c[0]) * paintAlpha / 255
        } else {
            bgPaint.shader = LinearGradient(drawRect!!.left, drawRect!!.height() / 2, drawRect!!.right, drawRect!!.height() / 2, c, null, Shader.TileMode.CLAMP)
        }
        val rect = drawRect!!
        // The shadow pass comes first: its paint is transparent, so only the shadow layer shows,
        // and the fill then covers the shape.
        canvas.drawRoundRect(rect, shapeRadius.toFloat(), shapeRadius.toFloat(), shadowPaint)
        canvas.drawRoundRect(rect, shapeRadius.toFloat(), shapeRadius.toFloat(), bgPaint)
    }

    override fun setAlpha(alpha: Int) {
        paintAlpha = alpha
        shadowPaint.alpha = alpha
        bgPaint.alpha = alpha
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }


    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        // Example: bounds 0..100 with shadowRadius 10 and offsetX 4 give left 6 and right 86; the
        // shape moves opposite the offset so the shadow, shifted by it, stays centred in the
        // padding.
        drawRect = RectF(left.toFloat() + shadowRadius - offsetX, (top + shadowRadius - offsetY).toFloat(), right.toFloat() - shadowRadius - offsetX, (bottom - shadowRadius - offsetY).toFloat())
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        shadowPaint.colorFilter = colorFilter
        bgPaint.colorFilter = colorFilter
    }
}
