package com.midero.homeschool.main.bean

import com.google.gson.annotations.SerializedName
import com.midero.toolkit.util.toJsonString
import java.util.regex.Pattern

/**
 * Rules fetched at start and kept in the key-value store: the pattern that takes the checked
 * domain out of a page's host, and the phone-number pattern.
 */
class HotfixConfigBean {
    @SerializedName("urlInspectRe")
    var urlInspectRe: String = "[\\w-]+\\.[\\w-]+$"
    @SerializedName("phoneNumberRe")
    var phoneNumberRe: String = "^1\\d{10}$"

    fun isValid(): Boolean = urlInspectRe.isNotEmpty() && phoneNumberRe.isNotEmpty()

    fun checkedPhoneNumber(phone: String): Boolean = Pattern.compile(phoneNumberRe).matcher(phone).matches()

    override fun toString(): String = toJsonString()
}
