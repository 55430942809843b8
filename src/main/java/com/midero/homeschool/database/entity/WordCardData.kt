/*
 * Room table row storing a word, its phonetic and explanation, keyed by the word.
 */
package com.midero.homeschool.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "WORD_CARD_DATA")
class WordCardData{
    @ColumnInfo(name = "timestamp")
    var cardId: Long = 0
    /**
     * Queries must use column names like playLoadCode, not property names.
     */
    @PrimaryKey
    @ColumnInfo(name = "playLoadCode")
    var word = ""
    @ColumnInfo(name = "data")
    var phonetic = ""
    @ColumnInfo(name = "audioPackId")
    var explanation = ""

    companion object
}
