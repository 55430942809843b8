/*
 * Gives OcKeyboardView the symbol layout. It inflates view_keyboard_symbol and points gridLayout
 * at its keyboard_layout grid.
 */
package com.midero.homeschool.oralcalculation.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.midero.homeschool.R

/**
 * 符号键盘
 * 参考：[OcKeyboardView.kt]
 */
class SymbolKeyboardView : OcKeyboardView {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : super(context)

    override fun createKeyView(context: Context, attrs: AttributeSet?, defStyleAttr: Int): View? {
        keyView = LayoutInflater.from(context).inflate(R.layout.view_keyboard_symbol, this, false)
        // gridLayout must be set before returning, because initKeys reads it right after this
        // call.
        gridLayout = keyView!!.findViewById(R.id.keyboard_layout)
        return keyView
    }
}
