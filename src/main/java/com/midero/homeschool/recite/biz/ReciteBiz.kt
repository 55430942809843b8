/*
 * Fetches the recite list and submits recite results as HTTP requests, and hands the parsed
 * NetResultEntity to a caller-supplied callback. Each method wraps a blocking HttpRequester call
 * in an RxJava chain: the request runs inside map on the io scheduler and the callback runs on the
 * Android main thread. Submission takes its ids and chosen paragraphs from a ReciteShare and its
 * scores from an optional ReciteResultBean. Callers share one lazily created instance.
 */
package com.midero.homeschool.recite.biz

import com.google.gson.JsonObject
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.recite.model.ReciteResultBean
import com.midero.homeschool.recite.model.ReciteShare
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.toolkit.util.toJsonElement
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import http.NameValuePair

class ReciteBiz {
    companion object {
        /**
         * SYNCHRONIZED lazy mode makes concurrent first accesses create a single ReciteBiz.
         */
        val instance: ReciteBiz by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ReciteBiz() }
    }

    /**
     * The loading dialog is shown on the calling thread before the request is queued. Null ids are
     * sent as empty strings rather than left out.
     */
    fun loadReciteList(activity: BaseActivity, learningListId: String?, contentId: String?, listener: (NetResultEntity) -> Unit) {
        activity.showLoadingDialog()
        // The emitted "" is only a trigger. The map body does the blocking request, and
        // subscribeOn(io) keeps it off the main thread.
        Observable.just("")
                .map {
                    val pathParams = arrayListOf<NameValuePair<String, String>>()
                    pathParams.add(NameValuePair("learningListId", learningListId ?: ""))
                    pathParams.add(NameValuePair("contentId", contentId ?: ""))
                    val response = HttpRequester.RequestBuilder(activity, AppConfig.getReciteListUrl())
                            .setService("go-discovery")
                            .setPathParams(pathParams)
                            .setMethod(1)
                            .execute()
                    NetResultEntity.parse(response)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // observeOn(mainThread) means the listener can touch views directly.
                    listener.invoke(it)
                }
    }

    /**
     * The JSON body mixes fields from reciteShare and bean. When bean is null, usedTime, result
     * and resultUrl are each added with a null value.
     */
    fun submitRecite(activity: BaseActivity, reciteShare: ReciteShare, bean: ReciteResultBean?, listener: (NetResultEntity) -> Unit) {
        Observable.just("")
                .map {
                    val pathParams = arrayListOf<NameValuePair<String, String>>()
                    pathParams.add(NameValuePair("learningListId", reciteShare.learningListId ?: ""))
                    pathParams.add(NameValuePair("contentId", reciteShare.contentId ?: ""))
                    val para = JsonObject()

                    para.addProperty("textId", reciteShare.reciteBean?.id)
                    para.addProperty("usedTime", bean?.usedTime)
                    para.addProperty("result", bean?.result)
                    para.addProperty("resultUrl", bean?.resultUrl)
                    // "paragraph" is added only when parts were chosen; otherwise the key is
                    // absent from the body.
                    if (reciteShare.partList.isNotEmpty()) {
                        para.add("paragraph", reciteShare.partList.toJsonElement())
                    }
                    val response = HttpRequester.RequestBuilder(activity, AppConfig.getReciteSubmitUrl())
                            .setService("go-discovery")
                            .setPathParams(pathParams)
                            .setJsonBody(para.toString())
                            .setMethod(3)
                            .execute()
                    // Parsing happens on the io thread, so the listener receives a finished
                    // NetResultEntity.
                    NetResultEntity.parse(response)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    listener.invoke(it)
                }
    }
}
