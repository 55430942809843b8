/*
 * Describes one public class entry that Gson fills through the serialized key names. toString
 * renders the bean as JSON, getOpenStatusTxt turns the status number into a label, and the
 * companion parses a JSON array into beans.
 */
package com.midero.homeschool.main.bean

import androidx.annotation.Keep
import annotation.FieldMarker
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.toJsonString

@Keep
class PublicClassBean {
    @SerializedName("head_pic_url")
    var headPicUrl: String? = null

    @SerializedName("long_begin_time")
    var longBeginTime: Long = 0

    @SerializedName("long_end_time")
    var longEndTime: Long = 0

    @SerializedName("oid")
    var oid: String? = null

    @SerializedName("yqj_online_time")
    var onlineTime: Long = 0

    @SerializedName("redirect_url")
    var redirectUrl: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("subhead")
    var subhead: String? = null

    @SerializedName("open_status_number")
    var openStatusNumber: Int = 0

    @SerializedName("index_number")
    var indexNumber: String? = null

    @FieldMarker
    var hasRead: Boolean = false

    override fun toString(): String {
        return this.toJsonString()
    }

    /**
     * Status 0, 1 and 2 give the upcoming, in-progress and ended labels; any other value, such as
     * 3, returns null.
     */
    fun getOpenStatusTxt(): String? {
        return when (openStatusNumber) {
            0 -> "即将开始"
            1 -> "进行中"
            2 -> "已结束"
            else -> null
        }
    }

    companion object {
        fun arrayPublicClassBeanFromData(str: String, key: String): List<PublicClassBean> {
            val list: List<PublicClassBean> = JsonHelper
                .fromJsonStringToList(str, object : TypeToken<ArrayList<PublicClassBean>>() {}) ?: ArrayList()
            return list
        }
    }
}
