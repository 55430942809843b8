/*
 * Holds per-reading social data such as likes, level, experience, portraits and audio, read by
 * Gson from the JSON keys in its annotations. It can be filled from a HasReadDetail, and
 * cumulativeLikeCount updates it locally after a like.
 */
package com.midero.homeschool.reading.model

import com.google.gson.annotations.SerializedName

class ReadSocialInfo {
    @SerializedName("recordId")
    var recordId: String? = null

    @SerializedName("historyId")
    var historyId: String? = null

    @SerializedName("readingId")
    var readingId: String? = null

    @SerializedName("usedTime")
    var usedTime: Long = 0

    @SerializedName("message")
    var message: String? = null

    @SerializedName("score")
    var score: Int = 0

    @SerializedName("portrait")
    var portrait: String? = null

    @SerializedName("nextUserPortrait")
    var nextUserPortrait: String? = null

    @SerializedName("city")
    var city: String? = null

    @SerializedName("audioUrl")
    var audioUrl: String? = null

    @SerializedName("canShare")
    var canShare: Boolean = false

    @SerializedName("zan")
    var zan: Int = 0

    @SerializedName("level")
    var level: Int = 0

    @SerializedName("nextExp")
    var nextExp: Int = 0

    @SerializedName("lastLevel")
    var lastLevel: Int = 0

    /** 累计点赞：增加点赞数，经验值归零时等级前进一位（最小为1） */

    fun cumulativeLikeCount(count: Int) {
        // Worked example: level 3, nextExp 1 and count 1 give zan plus one, nextExp 0, lastLevel 3
        // and level 2; at level 1 the same case stays at 1 because of the floor below.
        zan += count
        nextExp -= count
        // A count larger than the remaining experience is clamped, so nextExp never goes below
        // zero and the level step still runs.
        if (nextExp < 0) {
            nextExp = 0
        }
        if (nextExp == 0) {
            lastLevel = level
            level = lastLevel - 1
            if (level < 1) {
                level = 1
            }
        }
    }

    fun formatLevelStr(): String {
        return formatLevelStr(level)
    }

    companion object {
        @JvmStatic
        fun formatLevelStr(level: Int): String {
            // Levels above 50 display as "50+", so 51 yields "50+" while 50 yields "50".
            return if (level > 50) {
                "50+"
            } else {
                "$level"
            }
        }
    }

    /**
     * Copies the detail into this instance and returns it for chaining; message is cleared to an
     * empty string, while recordId, historyId and lastLevel keep their current values.
     */
    fun convert(detail: HasReadDetail): ReadSocialInfo {
        audioUrl = detail.audioUrl
        city = detail.city
        level = detail.level
        message = ""
        nextExp = detail.nextExp
        nextUserPortrait = detail.nextUserPortrait
        portrait = detail.userPortrait
        readingId = detail.readingId
        score = detail.score
        usedTime = detail.usedTime
        zan = detail.zan
        canShare = detail.canShare
        return this
    }
}
