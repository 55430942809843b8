/*
 * Gson model for a finished reading's detail: the reader's name, portrait and city, time used,
 * result, score, level and nextExp, zan count, audio link and share flag.
 */
package com.midero.homeschool.reading.model

import com.google.gson.annotations.SerializedName

class HasReadDetail {
    @SerializedName("canShare")
    var canShare: Boolean = false
    @SerializedName("audioUrl")
    var audioUrl: String? = null
    /**
     * The JSON key is literally "string". Missing keys leave these empty-string or zero defaults,
     * but a JSON null still replaces them with null.
     */
    @SerializedName("string")
    var string: String? = ""
    @SerializedName("usedTime")
    var usedTime: Long = 0
    @SerializedName("result")
    var result: String? = ""
    @SerializedName("readingId")
    var readingId: String? = ""
    @SerializedName("userPortrait")
    var userPortrait: String? = ""
    @SerializedName("userName")
    var userName: String? = ""
    @SerializedName("nextUserPortrait")
    var nextUserPortrait: String? = ""
    @SerializedName("level")
    var level: Int = 0
    @SerializedName("nextExp")
    var nextExp: Int = 0
    @SerializedName("zan")
    var zan: Int = 0
    @SerializedName("score")
    var score: Int = 0
    @SerializedName("city")
    var city: String? = ""

}
