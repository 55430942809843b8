/*
 * Extension helpers convert dp and sp to pixels with the display metrics, rounding up, and defer
 * color lookups.
 */
package com.midero.homeschool.util

import android.content.Context
import android.util.TypedValue
import android.view.View

/**
 * Ceil rounds any fraction up: 1.25dp at density 2.0 is 2.5, giving 3 pixels.
 */
fun Context.dpToPx(value: Float): Int {
    return Math.ceil(TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toDouble()).toInt()
}

fun Context.dpToPxF(value: Float): Float {
    return Math.ceil(TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toDouble()).toFloat()
}

fun Context.spToPx(value: Float): Int {
    return Math.ceil(TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics).toDouble()).toInt()
}

fun Context.spToPxF(value: Float): Float {
    return Math.ceil(TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics).toDouble()).toFloat()
}

/**
 * The color resource is read only when the returned Lazy is first accessed.
 */
fun View.bindColor(res: Int):Lazy<Int>{
    return lazy {
        this.resources.getColor(res)
    }
}
