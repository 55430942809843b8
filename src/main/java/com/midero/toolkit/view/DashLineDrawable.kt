/*
 * Draws a dashed horizontal line through the vertical middle of its bounds, for use as a view
 * background. The paint is set up once with a 1dp stroke and alternating 4dp dashes and gaps.
 * setBounds caches a float copy of the bounds that draw reads, and applyTo installs an instance
 * after switching the view to a software layer.
 */
package com.midero.toolkit.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorInt
import com.midero.toolkit.util.dpToPxFloat

class DashLineDrawable(private val context: Context, @ColorInt private val color: Int): Drawable() {

    private val paint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
        //颜料画笔的宽度
        strokeWidth = dpToPxFloat(context,1f)
        //设置画笔颜色
        color = this@DashLineDrawable.color
        //关键代码，实现虚线
        val dottedSize = dpToPxFloat(context,4f)
        pathEffect = DashPathEffect(floatArrayOf(dottedSize, dottedSize), 0f)
    }

    companion object{

        fun applyTo(view: View, @ColorInt color: Int){
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            view.background = DashLineDrawable(view.context, color)
        }
    }
    /**
     * Stays null until setBounds runs, so draw paints nothing before the first layout.
     */
    private var bounds: RectF? = null


    override fun draw(canvas: Canvas) {
        bounds?.let {
            // A 20px-high bound gives y = 10, with the line running from x 0 to the bound's width.
            val centerY = it.height()/2f
            val endX = it.width()
            canvas.drawLine(0f,centerY,endX,it.height()/2f,paint)
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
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
