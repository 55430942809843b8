/*
 * Video entry read from JSON by Gson and passed around through Java serialization. Several fields
 * accept more than one JSON key, so differently shaped responses fill the same fields.
 */
package com.midero.homeschool.mediaplayer.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VideoInfo :Serializable{
    /**
     * Gson accepts "videoId", "_id" or "id" for this field; if none is present it stays null.
     */
    @SerializedName(value = "videoId", alternate = ["_id", "id"])
    var videoId: String? = null
    @SerializedName(value = "videoName", alternate = ["name"])
    var videoName: String? = null
    @SerializedName(value = "videoUrl", alternate = ["url"])
    var videoUrl: String? = null
    @SerializedName("catalogId")
    var catalogId: String? = null
    @SerializedName("productId")
    var productId: String? = null
    @SerializedName("canPlay")
    var canPlay: Boolean = false
    @SerializedName("referer")
    var referer: String? = null
    @SerializedName("lastPosition")
    var lastPosition: Int = 0
    @SerializedName("salesPackType")
    var salesPackType: Int = 0
}
