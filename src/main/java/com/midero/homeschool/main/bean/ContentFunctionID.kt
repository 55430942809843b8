/*
 * Source-only annotation that groups the integer ids for main service and independent audio
 * reading.
 */
package com.midero.homeschool.main.bean

import androidx.annotation.Keep

@Keep
@Retention(AnnotationRetention.SOURCE)
annotation class ContentFunctionID {
    companion object {
        const val MAIN_SERVICE = 1
        const val INDEPENDENT_READ_AUDIO = 2
    }
}
