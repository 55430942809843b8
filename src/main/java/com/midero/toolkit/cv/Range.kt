/*
 * Wraps an int pair as start and end without boxing; construction throws CvException unless
 * exactly two values are given.
 */
package com.midero.toolkit.cv

@JvmInline
value class Range(private val value: IntArray) {
    init {
        if (value.size != 2) {
            throw CvException("Range array size must be two")
        }
    }

    val start: Int
        get() = value[0]
    val end: Int
        get() = value[1]

    companion object
}
