package com.midero.homeschool.database.entity

/**
 * Every field has a default, so the no-argument constructor always works.
 */
class WordCardData{
    var cardId: Long = 0
    var word = ""
    var phonetic = ""
    var explanation = ""

    companion object
}
