package com.midero.homeschool.recite.model

/**
 * What the recite screens share: the ids of the current content, its recite list, the chosen
 * recite and the paragraphs chosen for it.
 */
class ReciteShare {
    var learningListId: String? = ""
    var contentId: String? = ""
    val reciteList: ArrayList<ReciteBean> = ArrayList()
    var reciteBean: ReciteBean? = null
    var position = -1
    val partList: ArrayList<Int> = ArrayList()
}
