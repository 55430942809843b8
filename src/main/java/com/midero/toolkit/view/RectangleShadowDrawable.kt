/*
 * Paints a rounded rectangle with a drop shadow behind it in two passes. The first pass uses a
 * paint carrying only a shadow layer, and the second uses the fill paint in a solid color or a
 * horizontal gradient. The drawn rectangle is inset by the shadow radius and shifted against the
 * shadow offset, so room is left for the blur. applyTo adds matching view padding and a software
 * layer before setting the drawable as the background.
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
import androidx.annotation.ColorInt
import androidx.annotation.Px
import com.midero.toolkit.util.dpToPx

class RectangleShadowDrawable(private val colors: IntArray,
                              private val radius: Int,
                              private val shadowColor: Int,
                              private val shadowRadius: Int,
                              private val offsetX: Int,
                              private val offsetY: Int):Drawable() {
    /**
     * Holds the shadow layer configured in init; its own color is set to 0.
     */
    private val shadowPaint = Paint()
    private val fillPaint = Paint()
    private var bounds: RectF? = null
    private var drawAlpha = 255

    companion object{
        fun applyTo(view:View, @ColorInt bgColor: IntArray = intArrayOf(Color.parseColor("#ffffff")),
                    @Px radius: Int = dpToPx(view.context,15f),
                    @ColorInt shadowColor: Int = Color.parseColor("#15000000"),
                    @Px shadowRadius:Int = dpToPx(view.context,10f),
                    @Px offsetX: Int = 0,
                    @Px offsetY: Int = 0){
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            // Padding of shadowRadius on each side keeps the view's content inside the rectangle
            // that setBounds insets by the same amount.
            view.setPadding(shadowRadius,shadowRadius,shadowRadius,shadowRadius)
            view.background = RectangleShadowDrawable(colors = bgColor, radius = radius, shadowColor = shadowColor, shadowRadius = shadowRadius, offsetX = offsetX, offsetY = offsetY)
        }
    }


    init{
        shadowPaint.color = 0
        shadowPaint.setShadowLayer(shadowRadius.toFloat(), offsetX.toFloat(), offsetY.toFloat(), shadowColor)
        shadowPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
    }

    override fun draw(canvas: Canvas) {
        if(colors.size == 1){
            fillPaint.color = colors[0]
            // The alpha comes from the color's own alpha scaled by the value last passed to
            // setAlpha, so a later setAlpha takes effect on the next draw.
            fillPaint.alpha = Color.alpha(colors[0]) * drawAlpha / 255
        }else{
            fillPaint.shader = LinearGradient(bounds!!.left,bounds!!.height()/2f, bounds!!.right,bounds!!.height()/2f,colors,null,Shader.TileMode.CLAMP)
        }
        // The shadow pass goes first so the fill is drawn over it.
        canvas.drawRoundRect(bounds!!,radius.toFloat(),radius.toFloat(), shadowPaint)
        canvas.drawRoundRect(bounds!!,radius.toFloat(),radius.toFloat(), fillPaint)
    }

    override fun setAlpha(alpha: Int) {
        shadowPaint.alpha = alpha
        fillPaint.alpha = alpha
        drawAlpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        shadowPaint.colorFilter = colorFilter
        fillPaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        // With bounds 0,0,200,100, shadowRadius 10, offsetX 4 and offsetY 0, the rectangle is
        // 6,10,186,90.
        bounds = RectF(left + shadowRadius.toFloat() -  offsetX.toFloat(),top + shadowRadius.toFloat() - offsetY.toFloat(),right - shadowRadius.toFloat() - offsetX.toFloat(),bottom - shadowRadius.toFloat() - offsetY.toFloat())
    }
}
