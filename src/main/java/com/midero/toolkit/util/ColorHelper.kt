package com.midero.toolkit.util

object ColorHelper {
    /**
     * color with its alpha replaced by alpha (0..255).
     */
    fun withAlpha(color: Int, alpha: Int): Int = (color and 0x00ffffff) or ((alpha and 0xff) shl 24)
}
