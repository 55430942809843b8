/*
 * Holds the player's control layer: a square back button in the top start corner that forwards
 * taps to one listener.
 */
package com.midero.homeschool.mediaplayer.view.control

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * The player's control layer: a back button in the top left corner.
 */
class ControlView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var backClickListener: OnBackClickListener? = null
    private val backView = ImageView(context)

    init {
        backView.setImageResource(android.R.drawable.ic_media_previous)
        // 40 density-independent pixels in pixels; at density 2.0 that is 80 px square.
        val size = (40 * resources.displayMetrics.density).toInt()
        addView(backView, LayoutParams(size, size, Gravity.TOP or Gravity.START))
        // Tapping before setOnBackClickListener is called does nothing.
        backView.setOnClickListener { backClickListener?.onClick() }
    }

    fun setOnBackClickListener(l: OnBackClickListener) {
        backClickListener = l
    }

    interface OnBackClickListener {
        fun onClick()
    }
}
