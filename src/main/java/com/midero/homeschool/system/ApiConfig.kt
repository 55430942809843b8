package com.midero.homeschool.system

/**
 * Server addresses of the reading pen, built like the others from AppConfig's one base address.
 */
object ApiConfig {
    private fun api(path: String) = "${AppConfig.baseUrl}/$path"

    fun deviceUrl() = api("go-discovery/pen/devices")
    fun codePayloadUrl() = api("go-discovery/pen/code-payload")
    fun payloadTypeTUrl() = api("go-discovery/pen/payload-t")
    fun payloadTypeUUrl() = api("go-discovery/pen/payload-u")
    fun audioPackageListUrl() = api("go-discovery/pen/audio-packs")
}
