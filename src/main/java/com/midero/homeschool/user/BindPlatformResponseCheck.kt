/*
 * Parses each HTTP response handed to it by HttpRequester and throws RxErrorThrowable carrying the
 * server's error message when the code is 601. Its logic is the same as BindPhoneResponseCheck's.
 */
package com.midero.homeschool.user

import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.toolkit.thirdparty.reactivex.RxErrorThrowable
import httpresult.HttpResponse

class BindPlatformResponseCheck : HttpRequester.ResponseHandler() {
    /**
     * 处理请求结果
     * @throws RxErrorThrowable 返回码为601时
     */
    override fun handleResponse(response: HttpResponse):Boolean {
        val result =NetResultEntity.parse(response)
        when(result.code){
            601->{
                throw RxErrorThrowable(result.errorMessage)
            }
            else -> {
                // Every code other than 601 returns false, and the parsed result is not used.
                return false
            }
        }
    }

}
