package com.midero.homeschool.media.image

import com.midero.homeschool.system.AppConfig

/**
 * Turns a server image path such as "/VipStudy/x.webp" into a full address on the app's server.
 */
object ImageUrlBuilder {
    fun build(path: String): String = AppConfig.baseUrl + path
}
