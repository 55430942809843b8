package com.midero.homeschool.view.cardview

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import androidx.cardview.widget.CardView

/**
 * A CardView whose shadow can be tinted: startColor for the spot shadow, endColor for the
 * ambient one (Android 9 and later draw them; older systems keep the default grey).
 */
class CustomCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CardView(context, attrs) {

    fun setShadowColor(startColor: Int, endColor: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            outlineSpotShadowColor = startColor
            outlineAmbientShadowColor = endColor
        }
    }
}
