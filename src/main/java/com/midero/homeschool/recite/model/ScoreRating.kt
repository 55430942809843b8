/*
 * Turns a score into a rating from 0 to 3 in half steps, one step per 15 points, computed once at
 * construction.
 */
package com.midero.homeschool.recite.model

class ScoreRating(private val score: Float) {

    var rating: Float = 0f
        private set

    init {
        initRating()
    }

    private fun initRating() {
        // For example, 47f falls in [45, 60) and gives 1.5. NaN fails every comparison and leaves
        // the rating at 0.
        when {
            score < 15f -> rating = 0f
            score >= 15f && score < 30f -> rating = 0.5f
            score >= 30f && score < 45f -> rating = 1f
            score >= 45f && score < 60f -> rating = 1.5f
            score >= 60f && score < 75f -> rating = 2f
            score >= 75f && score < 90f -> rating = 2.5f
            score >= 90f -> rating = 3f
            else -> {
            }
        }
    }
}
