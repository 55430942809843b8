package com.midero.homeschool.system

object AppConstants {
    // VIP guide: data is the number of members using the guided study service
    val API_USER_SCHOOL_CLASS: String
        get() = "${AppConfig.baseUrl}/go-discovery/vip/guide/members"

    object API {
        fun publicClassUrl() = "${AppConfig.baseUrl}/appapi/campaigns/public-class"
    }
}
