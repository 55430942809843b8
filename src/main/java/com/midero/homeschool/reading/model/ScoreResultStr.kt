/*
 * Picks one of four feedback messages from the pass or fail state of pronunciation and fluency,
 * with 70 as the pass mark for each (exactly 70 passes).
 */
package com.midero.homeschool.reading.model

class ScoreResultStr(private val pronunciation: Double, private val fluency: Double) {

    var text: String = ""; private set

    init {
        initRating()
    }

    private fun initRating() {
        this.text = when {
            pronunciation >= 70 && fluency >= 70 -> "读得真棒"
            pronunciation >= 70 && fluency < 70 -> "朗读得不太流利哦"
            pronunciation < 70 && fluency >= 70 -> "字音读得不太准哦"
            else -> "读得不是很好哦"
        }
    }
}
