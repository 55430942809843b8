/*
 * Gson model of the bought-products data: a list of items, each pairing a product with its sales
 * pack type, content type and third-party-video flag.
 */
package com.midero.homeschool.main.bean

import com.google.gson.annotations.SerializedName

/**
 * The "data" of the bought-products reply.
 */
class BoughtProductInfoBean {

    class BoughtItemInfo {
        @SerializedName("product")
        var product: OnlineBookBean? = null
        @SerializedName("salesPackType")
        var salesPackType: String? = null
        @SerializedName("salesPackContentType")
        var salesPackContentType: Int = 0
        @SerializedName("isThirdpartyVideo")
        var isThirdpartyVideo: Boolean = false
    }

    @SerializedName("products")
    var products: ArrayList<BoughtItemInfo>? = null
}
