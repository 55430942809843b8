/*
 * Int constants for three keyboard kinds, grouped under an annotation class.
 */
package com.midero.homeschool.oralcalculation.ui.view

annotation class KeyboardType {
    companion object {
        const val NUMBER = 0
        const val SYMBOL = 1
        const val SIMPLE_SYMBOL = 2
    }
}
