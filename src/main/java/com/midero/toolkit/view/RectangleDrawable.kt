/*
 * Fills its bounds with a rounded rectangle in one solid color, or as a left-to-right gradient
 * when more than one color is given. setBounds caches float bounds that draw reads, and setAlpha
 * stores the requested alpha, which draw uses to scale the solid color. applyTo sets an instance
 * as a view's background.
 */
package com.midero.toolkit.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.Px
import com.midero.toolkit.util.dpToPx

class RectangleDrawable(private val colors: IntArray, private val radius: Int):Drawable() {
    private val paint = Paint().apply {
        isAntiAlias = true
    }
    private var bounds: RectF? = null
    private var drawAlpha = 255

    companion object{
        fun applyTo(view: View, @ColorInt bgColor: IntArray = intArrayOf(Color.parseColor("#ffffff")), @Px radius: Int = dpToPx(view.context,15f)){
            view.background = RectangleDrawable(colors = bgColor, radius = radius)
        }
    }

    override fun draw(canvas: Canvas) {
        if(colors.size == 1){
            paint.color = colors[0]
            // Scales the color's own alpha by the requested alpha using integer division, e.g. 128
            // * 51 / 255 = 25.
            paint.alpha = Color.alpha(colors[0]) * drawAlpha / 255
        }else{
            // With null positions the colors are spaced evenly from the left edge to the right
            // edge, and the shader is rebuilt on every draw.
            paint.shader = LinearGradient(bounds!!.left,bounds!!.height()/2f, bounds!!.right,bounds!!.height()/2f,colors,null,Shader.TileMode.CLAMP)
        }
        canvas.drawRoundRect(bounds!!,radius.toFloat(),radius.toFloat(),paint)
    }

    override fun setAlpha(alpha: Int){
        paint.alpha = alpha
        drawAlpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        bounds = RectF(left.toFloat(),top.toFloat(),right.toFloat(),bottom.toFloat())
    }
}
