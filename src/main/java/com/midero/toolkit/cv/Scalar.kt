/*
 * Inline wrapper over a double array, read by index or returned whole via value.
 */
package com.midero.toolkit.cv

@JvmInline
value class Scalar(private val value: DoubleArray) {
    fun value() = value

    operator fun get(i: Int) = value[i]

    companion object
}
