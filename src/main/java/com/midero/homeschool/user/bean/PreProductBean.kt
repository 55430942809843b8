package com.midero.homeschool.user.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * The product a page asks to buy, with the source that asked and the packs it preselects.
 */
@Keep
class PreProductBean {

    @SerializedName("sourcePoint")
    var sourcePoint: Int = 0

    @SerializedName("productId")
    var productId: String? = null

    @SerializedName("salesPacks")
    var salesPacks: ArrayList<SalesPack>? = null

    @Keep
    class SalesPack {

        @SerializedName("salesPackType")
        var salesPackType: String? = null

        @SerializedName("catalogIds")
        var catalogIds: ArrayList<String>? = null
    }
}
