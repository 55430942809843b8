/*
 * Sends two requests to the go-discovery service through RxHelper: one fetches a reading list and
 * one submits that a text was read. Each request first shows the activity's loading dialog. It
 * then builds learningListId and contentId path parameters and parses the raw response with
 * NetResultEntity.parse. Finally it hands the parsed result to the caller's listener through an
 * RxObserver. A single shared instance is created lazily under synchronization and reused for
 * every call.
 */
package com.midero.homeschool.reading.biz

import com.google.gson.JsonObject
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.toolkit.thirdparty.reactivex.RxHelper
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import http.NameValuePair
import functions.Observer2
import kotlin.LazyThreadSafetyMode

class ReadBiz {
    fun getReadListInfo(
        activity: BaseActivity,
        learningListId: String?,
        contentId: String?,
        listener: Function1<NetResultEntity?, Unit>
    ) {
        activity.showLoadingDialog()
        RxHelper.execute({
            val paths = ArrayList<NameValuePair<String, String>>()
            // Null ids become empty strings, so both path parameters are always added in the same
            // order.
            paths.add(NameValuePair("learningListId", learningListId ?: ""))
            paths.add(NameValuePair("contentId", contentId ?: ""))
            val response = HttpRequester.RequestBuilder(activity, AppConfig.serverUrl())
                .setService("go-discovery")
                .setPathParams(paths)
                .setMethod(1)
                .execute()
            NetResultEntity.parse(response)
        }, RxObserver(Observer2 { t -> deliverReadListResult(listener, t) }))
    }

    fun putReadedInfo(
        activity: BaseActivity,
        learningListId: String?,
        contentId: String?,
        textId: String?,
        listener: Function1<NetResultEntity?, Unit>
    ) {
        activity.showLoadingDialog()
        RxHelper.execute({
            val paths = ArrayList<NameValuePair<String, String>>()
            paths.add(NameValuePair("learningListId", learningListId ?: ""))
            paths.add(NameValuePair("contentId", contentId ?: ""))
            val jsonObject = JsonObject()
            // textId travels in the JSON body rather than the path; a null textId is stored as a
            // JSON null property.
            jsonObject.addProperty("textId", textId)
            val response = HttpRequester.RequestBuilder(activity, AppConfig.serverUrl())
                .setService("go-discovery")
                .setPathParams(paths)
                .setJsonBody(jsonObject.toString())
                .setMethod(3)
                .execute()
            NetResultEntity.parse(response)
        }, RxObserver(Observer2 { t -> deliverPutReadedResult(listener, t) }))
    }

    companion object {
        /**
         * Every access returns the same ReadBiz, built on first use; SYNCHRONIZED makes racing
         * threads share one creation.
         */
        val instance: ReadBiz
            get() = lazyInstance.value

        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ReadBiz()
        }

        /**
         * Forwards the parsed result unchanged, including null, to the listener;
         * deliverPutReadedResult does the same for the submit request.
         */
        private fun deliverReadListResult(
            listener: Function1<NetResultEntity?, Unit>,
            t: NetResultEntity?
        ) {
            listener.invoke(t)
        }

        private fun deliverPutReadedResult(
            listener: Function1<NetResultEntity?, Unit>,
            t: NetResultEntity?
        ) {
            listener.invoke(t)
        }
    }
}
