package com.midero.homeschool.system

/**
 * The base address relative pen pages are resolved against, and the pen's help page.
 */
object SystemConfig {
    fun getBaseUrl() = AppConfig.baseUrl

    fun bluetoothPenHelpUrl() = AppConfig.webBaseUrl() + "/pen/help"
}
