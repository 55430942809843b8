/*
 * Acts as an HttpRequester response handler. It parses each response and, when the result code is
 * 601, stops the request by throwing with the server's error message.
 */
package com.midero.homeschool.user

import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.toolkit.thirdparty.reactivex.RxErrorThrowable
import httpresult.HttpResponse

class BindPhoneResponseCheck : HttpRequester.ResponseHandler() {
    /**
     * 处理请求结果
     * @throws RxErrorThrowable 返回码为601时
     */
    override fun handleResponse(response: HttpResponse): Boolean {
        val result = NetResultEntity.parse(response)
        when (result.code) {
            601 -> {
                throw RxErrorThrowable(result.errorMessage)
            }
            else -> {
                // Any code other than 601, success included, returns false without throwing.
                return false
            }
        }
    }

}
