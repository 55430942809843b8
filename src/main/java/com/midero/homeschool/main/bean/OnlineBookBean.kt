package com.midero.homeschool.main.bean

import com.google.gson.annotations.SerializedName

/**
 * A product (book, paper, course) as the discovery service returns it.
 */
class OnlineBookBean {
    companion object {
        const val STATUS_ONLINE = 1

        const val SALESPACKCONTENTTYPE_AUDIO = 1
        const val SALESPACKCONTENTTYPE_VIDEO = 2

        // Values follow DiscoveryBiz.openProductUrl: 1 and 2 product detail, 3 paper, 4 third-party video.
        const val CATEGORY_TYPE_TEACHING = 1
        const val CATEGORY_TYPE_PAPER = 3
    }

    class BasicInfo {
        @SerializedName("cover")
        var cover: String? = null
        @SerializedName("title")
        var title: String? = null
    }

    class SalesPoint {
        @SerializedName("name")
        var name: String? = null
    }

    @SerializedName("_id")
    var id: String? = null
    @SerializedName("basicInfo")
    var basicInfo: BasicInfo? = null
    @SerializedName("categoryType")
    var categoryType: Int = 0
    @SerializedName("online")
    var online: Int = 0
    /**
     * 1 once the user has asked to be reminded when the book goes online.
     */
    @SerializedName("onlineTip")
    var onlineTip: Int = 0
    @SerializedName("salesPoints")
    var salesPoints: ArrayList<SalesPoint>? = null
}
