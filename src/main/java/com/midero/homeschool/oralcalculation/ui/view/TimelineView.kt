package com.midero.homeschool.oralcalculation.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The timeline beside a catalogue row: a dot in the middle, with the line running up to the row
 * above unless the row is the first, and down to the row below unless it is the last.
 */
class TimelineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_START = 1
        const val TYPE_END = 2
        const val TYPE_ONLY = 3

        /**
         * The line type of the row at position in a list of count rows; it fits in the low byte of
         * a view type.
         */
        fun getTimeLineViewType(position: Int, count: Int): Int {
            return when {
                count == 1 -> TYPE_ONLY
                position == 0 -> TYPE_START
                position == count - 1 -> TYPE_END
                else -> TYPE_NORMAL
            }
        }
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#D8D8D8")
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val dotRadius = 4 * resources.displayMetrics.density
    private var lineType = TYPE_NORMAL

    fun initLine(type: Int) {
        lineType = type
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        if (lineType != TYPE_START && lineType != TYPE_ONLY) {
            canvas.drawLine(cx, 0f, cx, cy, paint)
        }
        if (lineType != TYPE_END && lineType != TYPE_ONLY) {
            canvas.drawLine(cx, cy, cx, height.toFloat(), paint)
        }
        canvas.drawCircle(cx, cy, dotRadius, paint)
    }
}
