/*
 * A number keyboard whose keys come from the view_keyboard_number layout. createKeyView inflates
 * that layout without attaching it to this view, stores its GridLayout in the inherited gridLayout
 * field, and returns the inflated root.
 */
package com.midero.homeschool.oralcalculation.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.gridlayout.widget.GridLayout
import com.midero.homeschool.R

class NumberKeyboardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : OcKeyboardView(context, attrs, defStyleAttr) {
    override fun createKeyView(context: Context, attrs: AttributeSet?, defStyleAttr: Int): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.view_keyboard_number, this, false)
            .also {
                val layout = it.findViewById<GridLayout>(R.id.keyboard_layout)
                gridLayout = layout
            }
    }
}
