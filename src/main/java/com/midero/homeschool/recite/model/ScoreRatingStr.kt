/*
 * Picks a fixed encouragement phrase for a half-step rating, chosen once at construction.
 */
package com.midero.homeschool.recite.model

class ScoreRatingStr(private val rating: Float) {

    var ratingStr: String? = null
        private set

    init {
        initRating()
    }

    private fun initRating() {
        // Matching uses exact float equality, so only 0 to 3 in half steps hit a branch. Any other
        // value, such as 0.7f, leaves ratingStr null.
        when {
            0f == rating -> ratingStr = "还要加油哦"
            0.5f == rating -> ratingStr = "还要加油哦"
            1f == rating -> ratingStr = "还要加油哦"
            1.5f == rating -> ratingStr = "再努点力"
            2f == rating -> ratingStr = "再努点力"
            2.5f == rating -> ratingStr = "还不错哦"
            3f == rating -> ratingStr = "太棒啦"
            else -> {
            }
        }
    }
}
