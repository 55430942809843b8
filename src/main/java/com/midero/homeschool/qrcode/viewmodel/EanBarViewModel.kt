/*
 * Looks up a scanned barcode on the server and hands the parsed result to a caller-supplied
 * callback. searchBookListByIsbn runs the request through RxHelper.execute, unwraps the response
 * envelope and converts its data element into an EanBarScanResult. Success and failure both end in
 * the same callback, so callers receive either a result or null.
 */
package com.midero.homeschool.qrcode.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.midero.homeschool.App
import com.midero.homeschool.qrcode.bean.EanBarScanResult
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.toolkit.thirdparty.reactivex.RxErrorThrowable
import com.midero.toolkit.thirdparty.reactivex.RxHelper
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.midero.toolkit.util.JsonHelper
import http.NameValuePair

class EanBarViewModel (application: Application): AndroidViewModel(application) {
    public fun searchBookListByIsbn(code:String, complete: (EanBarScanResult?)->Unit) {
        RxHelper.execute({
            val params = listOf(NameValuePair("barcode", code))
            val response = HttpRequester.RequestBuilder(getApplication<App>(), AppConfig.barcodeSearchUrl())
                .setMethod(1).setParameters(params).setService("go-discovery").execute()
            val rs = NetResultEntity.parse(response)
            // A missing parse result is thrown as an error, so it reaches the callback as null
            // through the error path.
            JsonHelper.fromJsonElement(EanBarScanResult::class.java, rs.data) ?: throw RxErrorThrowable("result is empty")
        }, RxObserver({
            deliverResult(complete, it)
        }, {
            deliverError(complete,it)
        }))
    }

    /**
     * The throwable is dropped, so a network failure and an empty result look the same to the
     * callback.
     */
    private fun deliverError(complete: (EanBarScanResult?) -> Unit, e: Throwable) {
        complete(null)
    }

    private fun deliverResult(complete: (EanBarScanResult?) -> Unit, result: EanBarScanResult?) {
        complete(result)
    }

}
