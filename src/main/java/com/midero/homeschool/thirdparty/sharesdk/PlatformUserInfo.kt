package com.midero.homeschool.thirdparty.sharesdk

import androidx.annotation.Keep

/**
 * A third-party account as the platform's exported data describes it.
 */
@Keep
data class PlatformUserInfo(
    var openId: String? = null,
    var unionId: String? = null,
    var nickname: String? = null,
    var headImage: String? = null
)
