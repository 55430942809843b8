/*
 * One row of an online book search list; type takes a companion constant choosing a title, book,
 * more-info or footer row.
 */
package com.midero.homeschool.main.bean

class OnlineBookSearchItemBean {
    companion object{
        val ITEM_TYPE_TITLE = 1
        val ITEM_TYPE_BOOK = 2
        val ITEM_TYPE_MORE_INFO = 4
        val ITEM_TYPE_FOOTERINFO = 8
    }

    var onlineBookBean: OnlineBookBean? = null

    var type: Int  = 0
    var categoryId: String? = null
    var categoryName: String? = null
    var count: Int = 0
}
