/*
 * Sets up a single-line text view to marquee without end; the marquee scrolls only while the view
 * is selected, which is what start and stop toggle.
 */
package com.midero.homeschool.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * One line of text that scrolls sideways (marquee) while started.
 */
class MarqueeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.MARQUEE
        // -1 repeats the marquee without limit.
        marqueeRepeatLimit = -1
        setHorizontallyScrolling(true)
    }

    fun setContent(content: String) {
        // Equal text is ignored, so a repeated call with the same string sets no new text.
        if (text.toString() == content) return
        text = content
    }

    fun startScroll() {
        isSelected = true
    }

    fun stopScroll() {
        isSelected = false
    }
}
