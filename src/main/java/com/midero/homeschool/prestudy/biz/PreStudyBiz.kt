/*
 * Fetches pre-study data for a learning list and content id and hands the parsed bean to a
 * callback. It shows the activity's loading dialog, then runs the request through
 * RxHelper.execute. The callback receives the bean on success and null on any error.
 */
package com.midero.homeschool.prestudy.biz

import com.midero.homeschool.BaseActivity
import com.midero.homeschool.prestudy.bean.MathPreStudyBean
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.toolkit.thirdparty.reactivex.RxErrorThrowable
import com.midero.toolkit.thirdparty.reactivex.RxHelper
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.midero.toolkit.util.JsonHelper
import http.NameValuePair

object PreStudyBiz {
    fun getPreviewInfo(activity: BaseActivity, learningListId:String?, contentId:String?, listener: (MathPreStudyBean?) -> Unit) {
        activity.showLoadingDialog()

        RxHelper.execute({
            val params = ArrayList<NameValuePair<String, String>>()
            // Null ids are sent as empty strings rather than omitted.
            params.add(NameValuePair("learningListId",learningListId?:""))
            params.add(NameValuePair("contentId",contentId?:""))
            val response = HttpRequester.RequestBuilder(activity, AppConfig.preStudyUrl())
                    .setService("go-discovery")
                    .setPathParams(params)
                    .setMethod(1).execute()
            val netRes = NetResultEntity.parse(response)

            // A null conversion throws so that it reaches onError, and the listener then gets null
            // instead of an empty bean.
            val testBean = JsonHelper.fromJsonElement(MathPreStudyBean::class.java, netRes.data)
                    ?: throw RxErrorThrowable("")
            return@execute testBean;
        }, RxObserver(onNext = {
            listener(it)
        }, onError = {
            listener(null)
        }))

    }

}
