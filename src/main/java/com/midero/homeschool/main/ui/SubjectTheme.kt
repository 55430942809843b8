/*
 * Maps a subject name to colours for the page background, the card, its shadow and the progress
 * bar. findByName returns the first entry whose subjectName matches, or null if none does.
 */
package com.midero.homeschool.main.ui

import app.color.ColorUtils

enum class SubjectTheme(val subjectName: String, val backgroundColor: Int, val cardBackgroundColor: IntArray,
                        val cardBackgroundShadowColor:Int, val progressColor: Int, val progressSecondaryColor: Int,
                        val progressTxtColor: Int) {

    LANGUAGE("", ColorUtils.parseColor(""),
        intArrayOf(ColorUtils.parseColor("")),
        0,
        ColorUtils.parseColor(""),
        ColorUtils.parseColor(""),
        ColorUtils.parseColor("")),


    MATHEMATICS("", ColorUtils.parseColor(""),
        intArrayOf(ColorUtils.parseColor("")),
        0,
        ColorUtils.parseColor(""),
        ColorUtils.parseColor(""),
        ColorUtils.parseColor(""));

    companion object {
        fun findByName(subjectName: String): SubjectTheme? {
            // The order of values() decides ties, so when names are equal, LANGUAGE is returned
            // before MATHEMATICS.
            return values().find { it.subjectName == subjectName }
        }

    }
}
