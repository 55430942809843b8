/*
 * Text view that turns URLs and other Linkify patterns in its text into tappable links and can
 * draw a left drawable centred together with its text. Text from the constructor and from
 * setAdmireText passes through setAdmireStyle, but plain setText calls are not linkified. When the
 * centerDrawable attribute is true, onDraw shifts the canvas so that the drawable, padding and
 * text sit in the middle as one block.
 */
package com.midero.homeschool.view

import android.content.Context
import android.graphics.Canvas
import android.text.Spannable
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.midero.homeschool.R
import android.text.util.Linkify

class AdmireTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var centerDrawable = false

    init {
        // Runs on the text the superclass constructor already applied from XML, before the custom
        // attributes are read.
        setAdmireStyle(text)
        setLinkTextColor(resources.getColor(R.color.colorAccent))
        if (attrs != null) {
            val array = getContext().obtainStyledAttributes(attrs, R.styleable.AdmireTextView)
            this.centerDrawable = array.getBoolean(R.styleable.AdmireTextView_centerDrawable, false)
            array.recycle()
        }
    }

    private fun setAdmireStyle(text: CharSequence?) {
        // text为空是super.setText(null)情况
        if (text == null) {
            super.setText(null)
            return
        }
        // A Spannable copy lets Linkify attach URL spans, and LinkMovementMethod is needed for
        // those spans to receive taps.
        val s2 = Spannable.Factory.getInstance().newSpannable(text)
        // 设置所有的url的样式
        Linkify.addLinks(s2, Linkify.ALL)
        movementMethod = LinkMovementMethod.getInstance()
        super.setText(s2)
    }

    override fun onDraw(canvas: Canvas) {
        if (this.centerDrawable) {
            val drawables = compoundDrawables
            // Index 0 of compoundDrawables is the left drawable; without one, nothing is shifted.
            val left = drawables[0]
            if (left != null) {
                // Falls back to the hint when the text is empty, so an empty field still centres
                // the drawable together with its hint.
                val content = if (TextUtils.isEmpty(text)) hint else text
                val textLen = paint.measureText(content?.toString() ?: "")
                val drawablePadding = compoundDrawablePadding
                val drawableWidth = left.intrinsicWidth
                val bodyWidth = textLen + drawableWidth + drawablePadding
                // Shifts by half the free width, e.g. width 300, text 100, drawable 40 and padding
                // 10 give a body of 150 and a 75 px shift.
                canvas.translate((width - bodyWidth) / 2, 0f)
            }
        }
        super.onDraw(canvas)
    }

    fun setAdmireText(text: String) {
        setAdmireStyle(text)
    }

    /**
     * Span that draws in a given colour with no underline and forwards taps to an optional
     * listener.
     */
    class ClickableColorSpan(private val color_: Int,
                             private val listener: OnSpanClickListener?) : ClickableSpan() {

        override fun onClick(widget: View) {
            this.listener?.onClick(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = this.color_
            ds.isUnderlineText = false
        }

        interface OnSpanClickListener {
            fun onClick(view: View)
        }
    }
}
