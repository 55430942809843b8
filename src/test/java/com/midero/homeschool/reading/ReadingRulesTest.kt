/*
 * Checks the score bands for reading and recitation results on both sides of each edge. For
 * reading it checks the stars, the text and the animation name; for recitation it checks the stars
 * and the text derived from them.
 */
package com.midero.homeschool.reading

import com.midero.homeschool.reading.model.ReadRatingResult
import com.midero.homeschool.recite.model.ScoreRating
import com.midero.homeschool.recite.model.ScoreRatingStr
import org.junit.Assert.assertEquals
import org.junit.Test

class ReadingRulesTest {
    @Test
    fun readingStarsAndTextsChangeAtTheirBandEdges() {
        // Scores come in pairs on either side of an edge. For example, 89.99 must give 2.5 stars
        // and 90 must give 3, so moving an edge or switching >= to > fails here.
        val bands = listOf(
            90f to (3f to "读得真棒!"), 89.99f to (2.5f to "读得很好!"), 87f to (2.5f to "读得很好!"),
            86.99f to (2f to "读得不错!"), 84f to (2f to "读得不错!"), 83.99f to (1.5f to "继续努力!"),
            80f to (1.5f to "继续努力!"), 79.99f to (1f to "再加点油!"), 75f to (1f to "再加点油!"),
            74.99f to (0.5f to "加油努力!"), 70f to (0.5f to "加油努力!"), 69.99f to (0f to "加油努力!"),
        )
        for ((score, expected) in bands) {
            val r = ReadRatingResult(score)
            assertEquals("stars at $score", expected.first, r.star)
            assertEquals("text at $score", expected.second, r.text)
        }
        // The animation name carries the star count: 88 gives 2.5 stars and "ReadScore2.5.json",
        // while 10 gives 0.
        assertEquals("AeAnimation/ReadScore2.5.json", ReadRatingResult(88f).lottieAnimName)
        assertEquals("AeAnimation/ReadScore0.json", ReadRatingResult(10f).lottieAnimName)
    }

    @Test
    fun recitationStarsAndTextsChangeAtTheirBandEdges() {
        // Recitation has its own edges, and its text is looked up from the star rating alone, not
        // from the score.
        val bands = listOf(
            14.99f to (0f to "还要加油哦"), 15f to (0.5f to "还要加油哦"), 30f to (1f to "还要加油哦"),
            44.99f to (1f to "还要加油哦"), 45f to (1.5f to "再努点力"), 60f to (2f to "再努点力"),
            74.99f to (2f to "再努点力"), 75f to (2.5f to "还不错哦"), 89.99f to (2.5f to "还不错哦"),
            90f to (3f to "太棒啦"), 100f to (3f to "太棒啦"),
        )
        for ((score, expected) in bands) {
            val rating = ScoreRating(score).rating
            assertEquals("stars at $score", expected.first, rating)
            assertEquals("text at $score", expected.second, ScoreRatingStr(rating).ratingStr)
        }
    }
}
