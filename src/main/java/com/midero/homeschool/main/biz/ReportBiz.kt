/*
 * Sends report data to AppConfig.reportUrl on an io thread, with the JSON object serialized into a
 * single form parameter.
 */
package com.midero.homeschool.main.biz

import android.content.Context
import com.google.gson.JsonObject
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.net.HttpRequester
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import functions.Observer2
import io.reactivex.Observable
import http.NameValuePair
import io.reactivex.schedulers.Schedulers

object ReportBiz {
    private fun postReport(ctx: Context, jsonObject: JsonObject, source: JsonObject) {
        val url = AppConfig.reportUrl
        // The whole object goes as the "data" parameter, addressed to the "gladiolus" service with
        // method code 3.
        HttpRequester.RequestBuilder(ctx, url)
            .setParameters(
                listOf(
                    NameValuePair("data", jsonObject.toString())
                )
            )
            .setService("gladiolus")
            .setMethod(3)
            .execute()
    }

    fun reportData(ctx: Context, jsonObject: JsonObject) {
        // Observable.just carries the object into map, so postReport and its blocking execute()
        // run on Schedulers.io, off the caller's thread.
        Observable.just(jsonObject)
            .map { reste ->
                postReport(ctx, jsonObject, reste)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                RxObserver(
                    Observer2 {
                        onReportSuccess(it)
                    }
                )
            )
    }

    private fun onReportSuccess(m: Unit) {

    }
}
