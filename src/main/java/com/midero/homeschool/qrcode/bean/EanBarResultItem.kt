/*
 * Holds one item tagged by type, defaulting to TYPE_BOOK, with an optional name and book.
 */
package com.midero.homeschool.qrcode.bean

import com.midero.homeschool.main.bean.OnlineBookBean

class EanBarResultItem {
    @TYPE
    var type: Int = TYPE_BOOK
    var name: String? = null
    var book: OnlineBookBean? = null

    companion object {
        const val TYPE_CATEGORY = 0
        const val TYPE_BOOK = 1

        /**
         * SOURCE retention keeps this marker out of class files, so any Int is accepted at
         * runtime.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class TYPE
    }
}
