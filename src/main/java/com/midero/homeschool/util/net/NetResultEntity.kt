/*
 * Maps a JSON response body onto code, data, error and message fields and exposes them as plain
 * strings and success or error flags.
 */
package com.midero.homeschool.util.net

import android.text.TextUtils
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.toJsonString
import httpresult.HttpResponse

class NetResultEntity private constructor(){

    /**
     * Int.MIN_VALUE remains when the body has no code or parsing fails, so isSuccess is false in
     * that case.
     */
    @SerializedName("code")
    var code = Int.MIN_VALUE
        private set

    @SerializedName("data")
    var data : JsonElement? = null
        private set

    @SerializedName("error")
    private var error : JsonElement? = null

    @SerializedName("message")
    private var message : String? = null

    /**
     * Missing or JSON null data gives an empty string, a primitive gives its plain value without
     * quotes, and an object or array gives its JSON text.
     */
    val dataAsString: String
        get() = if (data == null || data?.isJsonNull == true){
            ""
        } else if (data?.isJsonPrimitive == true){
            data!!.asString
        } else {
            data!!.toJsonString()
        }

    /**
     * The error field wins; message, or else an empty string, is used only when error is missing
     * or JSON null.
     */
    val errorMessage: String
        get() = if (error == null || error?.isJsonNull == true) message ?: "" else if (error?.isJsonPrimitive == true) error!!.asString else error!!.toJsonString()

    /**
     * 网络请求是否有错误：errorMessage不为空即认为有错
     */
    fun hasError(): Boolean = !TextUtils.isEmpty(errorMessage)

    val isSuccess: Boolean
        get() = code == 0

    companion object {
        fun parse(response: HttpResponse?): NetResultEntity {
            // A null response or an unparsable body yields a blank entity with code Int.MIN_VALUE
            // and no error.
            return if (response == null) NetResultEntity() else JsonHelper.fromJsonString(NetResultEntity::class.java, response.bodyString()) ?: NetResultEntity()
        }
    }
}
