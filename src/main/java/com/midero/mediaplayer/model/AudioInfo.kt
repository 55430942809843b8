package com.midero.mediaplayer.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * One audio of a play list. toString gives its JSON, which is stored in the queue's metadata and
 * parsed back from there.
 */
class AudioInfo {
    @SerializedName("audioId")
    var audioId: String? = null
    @SerializedName("audioUrl")
    var audioUrl: String? = null
    @SerializedName("title")
    var title: String? = null
    @SerializedName("productTitle")
    var productTitle: String? = null
    @SerializedName("productId")
    var productId: String? = null
    @SerializedName("catalogId")
    var catalogId: String? = null
    @SerializedName("topicId")
    var topicId: String? = null
    /**
     * In seconds.
     */
    @SerializedName("duration")
    var duration: Long = 0
    @SerializedName("lrcContent")
    var lrcContent: String? = null
    @SerializedName("isLock")
    var isLock: Boolean = false

    override fun toString(): String = Gson().toJson(this)
}
