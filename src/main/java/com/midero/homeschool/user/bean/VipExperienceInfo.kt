/*
 * Gson model of a VIP trial offer, with fields starting at 0 or an empty string.
 */
package com.midero.homeschool.user.bean

import com.google.gson.annotations.SerializedName

class VipExperienceInfo {
    @SerializedName(value = "day")
    var day = 0

    @SerializedName(value = "style")
    var style = 0

    @SerializedName(value = "learningVipId")
    var learningVipId = ""

    @SerializedName(value = "name")
    var name = ""
}
