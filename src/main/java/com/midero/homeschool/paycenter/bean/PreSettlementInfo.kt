/*
 * Holds the order data for one pending payment, which Gson fills from the "__DATA" JSON that
 * ThirdpartyPayActivity receives.
 */
package com.midero.homeschool.paycenter.bean

import com.google.gson.annotations.SerializedName

class PreSettlementInfo {

    @SerializedName("cardBagId") var cardBagId: Int = 0
    @SerializedName("completed") var completed: Boolean = false
    @SerializedName("fromPlatform") var fromPlatform: Int = 0
    @SerializedName("maxCoins") var maxCoins: Int = 0
    /**
     * If the JSON omits this field, the empty default remains, and ThirdpartyPayActivity rejects
     * the order before any payment starts.
     */
    @SerializedName("orderUUId") var orderUUId: String? = ""
    @SerializedName("price") var price: Int = 0
    @SerializedName("type") var type: Int = 0

}
