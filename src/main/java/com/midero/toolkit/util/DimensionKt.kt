/*
 * Converts dp and sp values to pixels with the context's display metrics, as a float or a rounded
 * int. The plain-function forms get distinct JvmName names for Java callers.
 */
package com.midero.toolkit.util

import android.content.Context
import android.util.TypedValue

fun Context.dpToPxFloat(value: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

/**
 * Rounds to the nearest pixel: 1.5dp at density 1.5 is 2.25px, which rounds to 2.
 */
fun Context.dpToPx(value: Float): Int = Math.round(dpToPxFloat(value))

@JvmName("dpToPxFloatOf")
fun dpToPxFloat(context: Context, value: Float): Float = context.dpToPxFloat(value)

@JvmName("dpToPxOf")
fun dpToPx(context: Context, value: Float): Int = context.dpToPx(value)

fun Context.spToPxFloat(value: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)

fun Context.spToPx(value: Float): Int = Math.round(spToPxFloat(value))

@JvmName("spToPxFloatOf")
fun spToPxFloat(context: Context, value: Float): Float = context.spToPxFloat(value)
