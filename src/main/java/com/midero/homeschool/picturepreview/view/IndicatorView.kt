/*
 * Draws a horizontal row of filled dots, centred in the view, with the dot at selPointIndex
 * painted white and the others grey. Setting either property redraws the view.
 */
package com.midero.homeschool.picturepreview.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ImageView
import com.midero.toolkit.util.dpToPxFloat

/**
 * 小圆点
 */
class IndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr) {
    private val normalPaint=Paint().apply {
        color=Color.parseColor("#8f9c9e")
        isAntiAlias=true
    }
    private val selPaint=Paint().apply {
        color=Color.WHITE
        isAntiAlias=true
    }

    /**
     * Centres sit pointRadius + pointSpacing apart, which is 20dp with these values.
     */
    private val pointRadius = dpToPxFloat(context, 4f)
    private val pointSpacing=dpToPxFloat(context, 16f)

    var pointNumber = 0
        set(value) {
            field = value
            invalidate()
        }
    /**
     * An index outside 0 until pointNumber leaves every dot grey.
     */
    var selPointIndex = 0
        set(value) {
            field = value
            invalidate()
        }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (pointNumber <= 0) {
            return
        }
        val maxWidth = measuredWidth
        // Dots are vertically centred on the measured height.
        val top = measuredHeight / 2f
        // The dots are centred horizontally. For example, a width of 300, pointRadius 4,
        // pointSpacing 16 and 3 dots give left = (300 - 2 * 20) / 2 = 130, so the centres fall at
        // 130, 150 and 170.
        val left = (maxWidth - (pointNumber - 1) * (pointRadius + pointSpacing)) / 2f
        for (i in 0 until pointNumber) {
            val paint = if (selPointIndex == i) selPaint else normalPaint
            canvas.drawCircle(left + i * (pointRadius + pointSpacing), top, pointRadius, paint)
        }
    }
}
