/*
 * Gson model of a user profile, filled from JSON through the SerializedName keys on each field.
 * The nested Data type carries a device mac value and its name. toString returns the JSON form
 * produced by toJsonString instead of the default object text.
 */
package com.midero.homeschool.user.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.midero.toolkit.util.toJsonString

@Keep
class UserInfo {
    /**
     * Gson reads this from "fullname" and also accepts "name" or "fullName"; if more than one is
     * present, the last one parsed wins.
     */
    @SerializedName(alternate = ["name","fullName"],value = "fullname")
    var name: String? = null

    @SerializedName("grade")
    var grade = 0

    @SerializedName(value = "id")
    var userId: String? = null

    /**
     * Accepts either "num_id" or "numId" from the JSON.
     */
    @SerializedName(alternate = ["numId"],value = "num_id")
    var numId: String? = null

    @SerializedName(value = "phone")
    var phone: String? = null

    @SerializedName(value = "pwd_status")
    var pwdStatus = false

    @SerializedName(value = "wx_unionid")
    var wxUnionid: String? = null

    @SerializedName(value = "qq_unionid")
    var qqUnionid: String? = null

    @SerializedName(value = "portrait")
    var portrait: String? = null

    @SerializedName("data")
    var data: Data? = null

    @Keep
    class Data {
        @SerializedName(value = "mac")
        var mac: String? = null

        @SerializedName(value = "mac_name")
        // 名称
        var macName: String? = null
    }

    /**
     * Logging or string-concatenating a UserInfo prints this JSON text.
     */
    override fun toString(): String {
        return this.toJsonString()
    }

    companion object {
        // 家长角色
        const val ROLE_TYPE_PARENT = 25
    }
}
