/*
 * Carries two Gson-mapped product lists, either of which may be absent from the JSON.
 */
package com.midero.homeschool.qrcode.bean

import com.google.gson.annotations.SerializedName
import com.midero.homeschool.main.bean.OnlineBookBean

class EanBarScanResult {
    @SerializedName("previousProducts")
    var previousProducts: ArrayList<OnlineBookBean>? = null
    @SerializedName("currentProducts")
    var currentProducts: ArrayList<OnlineBookBean>? = null

    /**
     * A null list counts as size zero, so two nulls, two empty lists or one of each all count as
     * empty.
     */
    fun isEmpty(): Boolean {
        return ((previousProducts?.size ?: 0) + (currentProducts?.size ?: 0)) == 0
    }
}
