/*
 * Holds the current reading list, selected position and bean, ids and user result in one mutable
 * object.
 */
package com.midero.homeschool.reading.model

class ReadShare {
    var learningListId: String? = ""
    var contentId: String? = ""
    val readList: ArrayList<ReadBean> = ArrayList()
    var position = -1
    var readBean: ReadBean? = null
    var userReadResult: ReadResultBean? = null

    /**
     * Restores the initial values, with -1 meaning no position.
     */
    fun clearAll() {
        readList.clear()
        position = -1
        readBean = null
        learningListId = ""
        contentId = ""
        userReadResult = null
    }
}
