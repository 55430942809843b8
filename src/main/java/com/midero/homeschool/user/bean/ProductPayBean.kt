/*
 * Holds a purchase request body, which Gson serializes under the SerializedName keys.
 */
package com.midero.homeschool.user.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * The body of the price and pre-settlement requests.
 */
@Keep
class ProductPayBean {

    @SerializedName("productId")
    var productId: String? = null

    @SerializedName("cardbagId")
    var cardbagId: String? = null

    @SerializedName("salesPacks")
    var salesPacks: ArrayList<SalePack>? = null

    /**
     * A plain Boolean, so it is always sent, false unless set.
     */
    @SerializedName("buyMistakeMembership")
    var buyMistakeMembership: Boolean = false

    @Keep
    class SalePack {

        /**
         * An Int here, unlike the String salesPackType of PreProductBean.SalesPack.
         */
        @SerializedName("salesPackType")
        var salesPackType: Int = 0

        @SerializedName("catalogIds")
        var catalogIds: ArrayList<String>? = null
    }
}
