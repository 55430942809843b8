package com.midero.homeschool.main.biz

import android.content.Context
import com.google.gson.JsonObject
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.net.HttpRequester
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import functions.Observer2
import observable.BitmapObservable
import pair.NameValuePair
import schedulers.RxSchedulers

object ReportBiz {
    private fun postReport(ctx: Context, jsonObject: JsonObject, source: JsonObject) {
        val url = AppConfig.reportUrl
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
        BitmapObservable.just(jsonObject)
            .map { reste ->
                postReport(ctx, jsonObject, reste)
            }
            .subscribeOn(RxSchedulers.scheduler())
            .observeOn(RxSchedulers.scheduler())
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
