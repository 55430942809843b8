/*
 * A four-digit numeric field with masked input that passes every text change to an optional
 * listener. It also offers helpers to empty the field and to focus it with the soft keyboard.
 */
package com.midero.homeschool.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText

/**
 * A numeric code field of [maxLength] digits. The listener hears every change with the code typed
 * so far and the full length.
 */
class CodeInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.editTextStyle)
    : AppCompatEditText(context, attrs, defStyle) {

    interface InputListener {
        fun onInput(text: StringBuilder, inMax: Int)
    }

    /**
     * Fixed at 4; it caps input through the length filter and is passed to the listener as inMax.
     */
    private val maxLength = 4
    private var inputListener: InputListener? = null

    /**
     * A fresh copy on each read, so changing the result does not change the field.
     */
    val codeText: StringBuilder
        get() = StringBuilder(text ?: "")

    init {
        // The number-password variation keeps typed digits masked.
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        imeOptions = EditorInfo.IME_ACTION_DONE
        // Assigning filters replaces any set from XML, including a maxLength given there.
        filters = arrayOf(InputFilter.LengthFilter(maxLength))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit, clear() included, so the listener also sees the empty
                // code; it gets a copy, not the live text.
                inputListener?.onInput(StringBuilder(s ?: ""), maxLength)
            }
        })
    }

    fun setInputListener(listener: InputListener?) {
        inputListener = listener
    }

    fun clear() {
        setText("")
    }

    fun requestInputFocus() {
        requestFocus()
        // A null service skips the keyboard, but focus has still been requested.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }
}
