/*
 * An answer slot. textBuilder holds the typed text: append and deleteLast edit it one step at a
 * time, and setAnswer replaces it all. Each change copies the text into the view and switches the
 * RoundIconDrawable background to no icon when there is text, or to the question-mark icon when
 * the text is empty. applyBackground swaps in a different drawable, and later icon changes go to
 * that one.
 */
package com.midero.homeschool.oralcalculation.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import com.midero.homeschool.R
import com.midero.toolkit.util.dpToPx

class OcAnswerView @JvmOverloads constructor(
    val ctx: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : AppCompatTextView(ctx, attrs, defStyleAttr) {

    private val textBuilder = StringBuilder()
    private var answerBackground: RoundIconDrawable
    /**
     * Limit checked by append; at its default of 0, every append is ignored until setMaxLength is
     * called.
     */
    private var maxLength = 0

    init {
        answerBackground = RoundIconDrawable(ctx)
        val padding = ctx.dpToPx(2f)
        setBackground(answerBackground)
        setPadding(padding, padding, padding, padding)
        maxLines = 1
        setAutoSizeText(5, 28)
        textBuilder.setLength(0)
    }

    /**
     * These three methods lock on the view, so their edits to textBuilder never interleave.
     * Example: with maxLength 2 and text "1", append("2") gives "12", and the next append is
     * rejected because 3 > 2.
     */
    @Synchronized
    fun append(str: String) {
        if (textBuilder.length + 1 > maxLength) return
        textBuilder.append(str)
        setText(textBuilder)
        if (textBuilder.isNotEmpty()) {
            answerBackground.setIconRes(0)
            setBackground(answerBackground)
        }
    }

    /**
     * On empty text nothing is deleted, but the question-mark icon is still applied.
     */
    @Synchronized
    fun deleteLast() {
        if (textBuilder.length >= 1) {
            textBuilder.deleteCharAt(textBuilder.length - 1)
            setText(textBuilder)
        }
        if (textBuilder.isEmpty()) {
            answerBackground.setIconRes(R.mipmap.symbol_question_big)
            setBackground(answerBackground)
        }
    }

    fun applyBackground(background: RoundIconDrawable): OcAnswerView {
        this.answerBackground = background
        setBackground(background)
        return this
    }

    fun setMaxLength(maxLength: Int): OcAnswerView {
        this.maxLength = maxLength
        return this
    }

    @Synchronized
    fun setAnswer(value:String): OcAnswerView {
        textBuilder.setLength(0)
        textBuilder.append(value)
        setText(textBuilder)
        if (textBuilder.isNotEmpty()) {
            answerBackground.setIconRes(0)
            setBackground(answerBackground)
        } else {
            answerBackground.setIconRes(R.mipmap.symbol_question_big)
            setBackground(answerBackground)
        }
        return this
    }

    /**
     * Sets uniform auto-size in sp with a 1sp step. init applies 5 to 28, and callers may narrow
     * that range.
     */
    fun setAutoSizeText(minTextSize0:Int,maxTextSize0:Int){
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, minTextSize0, maxTextSize0, 1, TypedValue.COMPLEX_UNIT_SP)
    }
}
