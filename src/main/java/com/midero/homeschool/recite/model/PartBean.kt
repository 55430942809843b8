/*
 * Holds one part's id and text, plus whether it is currently selected.
 */
package com.midero.homeschool.recite.model

class PartBean {
    var partId: Int = 0
    var content: String? = null
    var isSelect: Boolean = false
}
