/*
 * Maps the JSON reply to a scanned QR code through Gson field names. bizType selects how the scan
 * is handled, and params carries the audio identifiers. @Keep keeps these names through code
 * shrinking, so the reflective mapping still matches.
 */
package com.midero.homeschool.qrcode.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class QrRepBean {
    /**
     * 扫描音频词典返回
     */
    @SerializedName("describe")
    var describe: String? = null

    /**
     * 扫码类型，1：扫描音频词典
     */
    @SerializedName("bizType")
    var bizType: Int = 0

    /**
     * 跳转的协议地址
     */
    @SerializedName("redirect")
    var redirect: String? = null

    @SerializedName("params")
    var params: ParamBean? = null

    @Keep
    class ParamBean {
        @SerializedName("audioId")
        var audioId: String? = null

        /**
         * 音频：所属产品id
         */
        @SerializedName("productId")
        var productId: String? = null

        /**
         * 音频：所属销售点的id
         */
        @SerializedName("site")
        var site: Int = 0
    }

    /**
     * Value of bizType for an audio dictionary scan.
     */
    companion object {
        @Keep
        const val TYPE_SCAN_AUDIO = 1 //扫描音频词典
    }


}
