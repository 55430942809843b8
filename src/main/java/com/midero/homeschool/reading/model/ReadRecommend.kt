/*
 * Gson model for one recommended reading entry: the reader's name and portrait, time used, score,
 * zan and audio link. When keys are missing, fields stay null or zero and isClick stays false.
 */
package com.midero.homeschool.reading.model

import com.google.gson.annotations.SerializedName

class ReadRecommend {
    @SerializedName("isClick")
    var isClick: Boolean = false
    @SerializedName("_id")
    var id: String? = null
    @SerializedName("portrait")
    var portrait: String? = null
    @SerializedName("userName")
    var userName: String? = null
    @SerializedName("usedTime")
    var usedTime: Long = 0
    @SerializedName("score")
    var score: Int = 0
    @SerializedName("zan")
    var zan: Int = 0
    @SerializedName("audioUrl")
    var audioUrl: String? = null
}
