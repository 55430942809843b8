/*
 * Converts a reading score into a star rating from 0 to 3 in half-star steps, then derives a
 * message and a Lottie animation asset path from that star value. Both star and text are set once
 * at construction, and init must compute star before text because text reads star.
 */
package com.midero.homeschool.reading.model

class ReadRatingResult(private val score: Float) {
    var star: Float = 0f; private set
    var text: String = ""; private set

    init {
        initRatingStar()
        initRatingStr()
    }

    private fun initRatingStar() {
        // Thresholds are checked from highest to lowest, so the first match wins: a score of 85
        // fails 90 and 87, matches 84 and gets 2 stars.
        this.star = when {
            score >= 90f -> 3f
            score >= 87f -> 2.5f
            score >= 84f -> 2f
            score >= 80f -> 1.5f
            score >= 75f -> 1f
            score >= 70f -> 0.5f
            else -> 0f
        }
    }

    private fun initRatingStr() {
        // 0.5 stars has no case of its own, so it shares the fallback message with 0 stars, while
        // lottieAnimName gives it a separate asset.
        this.text = when (star) {
            3f -> "读得真棒!"
            2.5f -> "读得很好!"
            2f -> "读得不错!"
            1.5f -> "继续努力!"
            1f -> "再加点油!"
            else -> "加油努力!"
        }
    }

    val lottieAnimName: String
        get() = when (star) {
            3f -> "AeAnimation/ReadScore3.json"
            2.5f -> "AeAnimation/ReadScore2.5.json"
            2f -> "AeAnimation/ReadScore2.json"
            1.5f -> "AeAnimation/ReadScore1.5.json"
            1f -> "AeAnimation/ReadScore1.json"
            0.5f -> "AeAnimation/ReadScore0.5.json"
            else -> "AeAnimation/ReadScore0.json"
        }
}
