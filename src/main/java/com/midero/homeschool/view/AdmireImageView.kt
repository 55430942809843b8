/*
 * Subclass of FrescoImageView that adds only the three standard view constructors and no behaviour
 * of its own.
 */
package com.midero.homeschool.view

import android.content.Context
import android.util.AttributeSet
import com.midero.toolkit.thirdparty.fresco.FrescoImageView

open class AdmireImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : FrescoImageView(context, attrs, defStyle) {
}
