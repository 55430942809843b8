/*
 * Gson-mapped footprint entry holding the product (JSON key "product") and a target id; either may
 * be null.
 */
package com.midero.homeschool.discovery.bean

import com.google.gson.annotations.SerializedName
import com.midero.homeschool.main.bean.OnlineBookBean

class ProductFootprintInfo {

    @SerializedName("product")
    var bookBean: OnlineBookBean? = null

    @SerializedName("targetId")
    var targetId: String? = null
}
