/*
 * Runs the FAQ feedback network calls on the RxJava io scheduler and delivers the results on the
 * main thread through caller-supplied callbacks. Loading labels is a two-step chain: an optional
 * product lookup first fills product name, grades and subject into the FAQPreBean, and the label
 * request then sends those fields as parameters. Submitting feedback sends the FAQCommitBean's
 * fields as request parameters. On any failure, each path still calls its callback, with an empty
 * list or with the NetResultEntity parsed from null. A companion helper finishes the feedback
 * screens still held in the activity stack.
 */
package com.midero.homeschool.feedbackcenter.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.text.TextUtils

import androidx.lifecycle.AndroidViewModel

import com.google.gson.reflect.TypeToken
import com.midero.homeschool.App
import com.midero.homeschool.feedbackcenter.activity.FAQFeedbackActivity
import com.midero.homeschool.feedbackcenter.activity.FAQFeedbackEditActivity
import com.midero.homeschool.feedbackcenter.bean.FAQCommitBean
import com.midero.homeschool.feedbackcenter.bean.FAQLabelBean
import com.midero.homeschool.feedbackcenter.bean.FAQPreBean
import com.midero.homeschool.feedbackcenter.bean.FAQProductInfo
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.toolkit.util.JsonHelper
import http.NameValuePair
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FAQFeedbackViewModel(application: Application) : AndroidViewModel(application) {

    @SuppressLint("CheckResult")
    fun loadLabels(preBean: FAQPreBean, complete: (ArrayList<FAQLabelBean>) -> Unit) {
        val ctx = getApplication<App>()
        // The order matters: fetchLabels reads subjectType and grades, which fillProductInfo may
        // have just set on the same bean.
        Observable.just(preBean).map {
            fillProductInfo(ctx, it)
        }.map {
            fetchLabels(ctx, it)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dispatchLabels(complete, it)
            }, {
                onLabelsError(it)
                // Errors are swallowed, so an empty list means either no labels or a failed
                // request.
                dispatchLabels(complete, ArrayList())
            })
    }

    private fun fillProductInfo(ctx: App, faqPreBean: FAQPreBean): FAQPreBean {
        // When no product info is needed, the bean passes through unchanged to the label request.
        if (faqPreBean.needGetProductInfo()) {
            // The product id goes in as a path parameter and salesPackType as a query parameter.
            // Null values are sent as empty strings.
            val builder = HttpRequester.RequestBuilder(ctx, AppConfig.instance.getDiscoveryHost()).setService("discovery")
                .setParameters(listOf(NameValuePair("salesPackType", faqPreBean.salesPackType ?: "")))
                .setPathParams(listOf(NameValuePair("id", faqPreBean.productId ?: "")))
                .setMethod(1)
            val res = builder.execute()
            val entity = NetResultEntity.parse(res)
            // Any exception thrown from here on ends the chain in loadLabels's error handler, so
            // the label request is skipped as well.
            val productInfo = JsonHelper.fromJsonString(FAQProductInfo::class.java, entity.dataAsString)
            // If parsing yields null, the bean's fields keep their earlier values. A missing
            // product or basicInfo, however, sets them to null.
            if (productInfo != null) {
                faqPreBean.productName = productInfo.product?.basicInfo?.title
                faqPreBean.grades = productInfo.product?.basicInfo?.gradeString
                faqPreBean.subjectType = productInfo.product?.basicInfo?.subjectStr
            }
        }
        return faqPreBean
    }

    private fun fetchLabels(ctx: App, preBean: FAQPreBean): ArrayList<FAQLabelBean> {
        val builder = HttpRequester.RequestBuilder(ctx, AppConfig.instance.getLabelsHost()).setService("appapi")
            .setParameters(
                listOf(
                    NameValuePair("input_type", preBean.inputType.toString()),
                    NameValuePair("show_type", preBean.showType.toString()),
                    NameValuePair("subject_type", preBean.subjectType ?: ""),
                    NameValuePair("grades", preBean.grades ?: "")
                )
            )
            .setMethod(1)
        val body = builder.execute().bodyString()
        // Only the "labels" field of the body is read into the list. A null result becomes an
        // empty list, so callers never receive null.
        return JsonHelper.fromJsonFieldToList<FAQLabelBean>(
            "labels",
            body,
            object : TypeToken<ArrayList<FAQLabelBean>>() {}) ?: ArrayList()

    }

    private fun dispatchLabels(complete: (ArrayList<FAQLabelBean>) -> Unit, list: ArrayList<FAQLabelBean>) {
        complete.invoke(list)
    }

    private fun onLabelsError(it: Throwable) {

    }

    @SuppressLint("CheckResult")
    fun commitFeedback(commitBean: FAQCommitBean, complete: (NetResultEntity) -> Unit) {
        var ctx = getApplication<App>()
        // commitBean and it refer to the same object, because the stream is created from
        // commitBean itself.
        Observable.just(commitBean).map {
            buildCommitRequest(commitBean, ctx, it)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dispatchCommitResult(complete, it)
            }, {
                onCommitError(it)
                // On failure, the callback gets whatever NetResultEntity.parse produces for a null
                // response, so callers must check that entity rather than expect an exception.
                dispatchCommitResult(complete, NetResultEntity.parse(null))
            })
    }

    private fun buildCommitRequest(commitBean: FAQCommitBean, ctx: App, bean: FAQCommitBean): NetResultEntity {
        // Every field is sent in a fixed order, with null fields sent as empty strings, so the
        // server always sees each key.
        val params = ArrayList<NameValuePair<String, String>>()
        params.add(NameValuePair("product_id", commitBean.product_id ?: ""))
        params.add(NameValuePair("product_name", commitBean.product_name ?: ""))
        params.add(NameValuePair("label_id", commitBean.label_id ?: ""))
        params.add(NameValuePair("input_type", commitBean.input_type ?: ""))
        params.add(NameValuePair("device", commitBean.device ?: ""))
        params.add(NameValuePair("topic_id", commitBean.topic_id ?: ""))
        params.add(NameValuePair("account", commitBean.account ?: ""))
        params.add(NameValuePair("account_id", commitBean.account_id ?: ""))
        params.add(NameValuePair("cell_name", commitBean.cell_name ?: ""))
        params.add(NameValuePair("topic_number", commitBean.topic_number ?: ""))
        params.add(NameValuePair("input_image_key", commitBean.input_image_key ?: ""))
        params.add(NameValuePair("input_image", commitBean.input_image ?: ""))
        params.add(NameValuePair("input_text", commitBean.input_text ?:""))
        params.add(NameValuePair("input_contact", commitBean.input_contact ?: ""))
        // Unlike the other fields, metadata is sent only when it is non-empty.
        if(!TextUtils.isEmpty(commitBean.metadata)){
            params.add(NameValuePair("metadata", commitBean.metadata?:""))
        }


        // Feedback is sent to the app API host, which differs from the hosts used for labels and
        // product info.
        val request = HttpRequester.RequestBuilder(ctx, AppConfig.instance.getAppApiHost()).setService("appapi")
            .setParameters(params)
            .setMethod(3)
        val res = request.execute()
        return NetResultEntity.parse(res)
    }

    private fun dispatchCommitResult(complete: (NetResultEntity) -> Unit, entity: NetResultEntity) {
        complete.invoke(entity)
    }

    private fun onCommitError(it: Throwable) {

    }

    companion object {


        /**
         * Removes every FAQFeedbackActivity and FAQFeedbackEditActivity from the shared activity
         * stack and finishes each one; other activities stay.
         */
        fun finishFeedbackActivities() {
            val stack = ActivityStack.instance.getActivityStack()
            if (stack.isEmpty()) {
                return
            }
            val iterator = stack!!.iterator()
            // Removal goes through the iterator so the stack can be changed while it is walked.
            // Each activity is taken off the stack before finish() is called on it.
            while (iterator.hasNext()) {
                val i = iterator.next()
                if (i is FAQFeedbackEditActivity || i is FAQFeedbackActivity) {
                    iterator.remove()
                    i.finish()
                }
            }
        }

    }


}
