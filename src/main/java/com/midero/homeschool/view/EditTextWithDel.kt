/*
 * Keeps a clear-text icon in the end compound drawable slot, recomputed after every text edit and
 * every focus change. A touch released over that icon's area empties the field.
 */
package com.midero.homeschool.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText
import androidx.core.content.ContextCompat

/**
 * An input with a delete icon at its end, shown while it has focus and text; tapping the icon
 * clears the text.
 */
class EditTextWithDel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.editTextStyle)
    : EditText(context, attrs, defStyle) {

    /**
     * Sized to 1.2 times the text size, so 40px text gives a 48px square; bounds must be set
     * because setCompoundDrawablesRelative draws with the bounds as given.
     */
    private val delIcon: Drawable? =
        ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)?.also {
            val size = (textSize * 1.2f).toInt()
            it.setBounds(0, 0, size, size)
        }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateDelIcon()
            }
        })
        // Sets the icon once for the initial text and focus, before any edit arrives.
        updateDelIcon()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: android.graphics.Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateDelIcon()
    }

    private fun updateDelIcon() {
        val show = hasFocus() && !text.isNullOrEmpty()
        val d = compoundDrawablesRelative
        // Keeps the start, top and bottom drawables and swaps only the end slot.
        setCompoundDrawablesRelative(d[0], d[1], if (show) delIcon else null, d[3])
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The end slot, which updateDelIcon fills only while the icon should show.
        val icon = compoundDrawablesRelative[2]
        if (icon != null && event.action == MotionEvent.ACTION_UP
            && event.x >= width - paddingRight - icon.bounds.width()) {
            // Clearing triggers afterTextChanged, which hides the icon again.
            setText("")
            // Consumed, so this release does not reach EditText's own touch handling.
            return true
        }
        return super.onTouchEvent(event)
    }
}
