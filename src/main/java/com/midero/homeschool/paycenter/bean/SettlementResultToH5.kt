/*
 * Carries the boolean payment outcome, serialized as "paySuccess", that the payment screen posts
 * in its events.
 */
package com.midero.homeschool.paycenter.bean

import com.google.gson.annotations.SerializedName

class SettlementResultToH5(paySuccess: Boolean = false) {
    @SerializedName("paySuccess")
    var paySuccess:Boolean = paySuccess
}
