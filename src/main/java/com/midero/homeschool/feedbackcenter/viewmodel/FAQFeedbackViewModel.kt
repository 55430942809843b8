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

class FAQFeedbackViewModel(application: Application) : AndroidViewModel(application) {

    @SuppressLint("CheckResult")
    fun loadLabels(preBean: FAQPreBean, complete: (ArrayList<FAQLabelBean>) -> Unit) {
        val ctx = getApplication<App>()
        // Product lookup must run before the label fetch, because fetchLabels reads subjectType
        // and grades, which fillProductInfo fills in.
        n7.d_2.c(preBean).d {
            fillProductInfo(ctx, it)
        }.d {
            fetchLabels(ctx, it)
        }.l(y7.a_2.b()).e(q7.a_2.a())
            .i({
                dispatchLabels(complete, it)
            }, {
                onLabelsError(it)
            })
    }

    private fun fillProductInfo(ctx: App, faqPreBean: FAQPreBean): FAQPreBean {
        // Skipped unless needGetProductInfo(), and then the bean passes through unchanged. A
        // missing salesPackType or productId is sent as an empty string.
        if (faqPreBean.needGetProductInfo()) {
            val builder = HttpRequester.RequestBuilder(ctx, AppConfig.instance.getDiscoveryHost()).setService("discovery")
                .setParameters(listOf(q6.a_2("salesPackType", faqPreBean.salesPackType ?: "")))
                .setPathParams(listOf(q6.a_2("id", faqPreBean.productId ?: "")))
                .setMethod(1)
            val res = builder.execute()
            val entity = NetResultEntity.from(res)
            val productInfo = JsonHelper.instance.fromJsonString(FAQProductInfo::class.java, entity.dataAsString)
            // If the response does not parse, the bean keeps whatever name, grades and subject it
            // already had.
            if (productInfo != null) {
                faqPreBean.productName = productInfo.product?.basicInfo?.title
                // Grades arrive as a comma-joined number list such as "1,2,3,4,5,6", which
                // fetchLabels sends as is.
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
                    q6.a_2("input_type", preBean.inputType.toString()),
                    q6.a_2("show_type", preBean.showType.toString()),
                    q6.a_2("subject_type", preBean.subjectType ?: ""),
                    q6.a_2("grades", preBean.grades ?: "")
                )
            )
            .setMethod(1)
        val body = builder.execute().i()
        // A missing or unparsable "labels" field yields an empty list, so complete never gets null
        // from here.
        return JsonHelper.instance.fromJsonFieldToList<ArrayList<FAQLabelBean>>(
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
        n7.d_2.c(commitBean).d {
            buildCommitRequest(commitBean, ctx, it)
        }.l(y7.a_2.b()).e(q7.a_2.a())
            .i({
                dispatchCommitResult(complete, it)
            }, {
                onCommitError(it)
            })
    }

    private fun buildCommitRequest(commitBean: FAQCommitBean, ctx: App, bean: FAQCommitBean): NetResultEntity {
        // Every field except metadata is always sent, with null sent as an empty string.
        val params = ArrayList<q6.a_2<String, String>>()
        params.add(q6.a_2("product_id", commitBean.product_id ?: ""))
        params.add(q6.a_2("product_name", commitBean.product_name ?: ""))
        params.add(q6.a_2("label_id", commitBean.label_id ?: ""))
        params.add(q6.a_2("input_type", commitBean.input_type ?: ""))
        params.add(q6.a_2("device", commitBean.device ?: ""))
        params.add(q6.a_2("topic_id", commitBean.topic_id ?: ""))
        params.add(q6.a_2("account", commitBean.account ?: ""))
        params.add(q6.a_2("account_id", commitBean.account_id ?: ""))
        params.add(q6.a_2("cell_name", commitBean.cell_name ?: ""))
        params.add(q6.a_2("topic_number", commitBean.topic_number ?: ""))
        params.add(q6.a_2("input_image_key", commitBean.input_image_key ?: ""))
        params.add(q6.a_2("input_image", commitBean.input_image ?: ""))
        params.add(q6.a_2("input_text", commitBean.input_text ?:""))
        params.add(q6.a_2("input_contact", commitBean.input_contact ?: ""))
        // metadata is added only when non-empty, so otherwise the request carries no metadata key.
        if(!TextUtils.isEmpty(commitBean.metadata)){
            params.add(q6.a_2("metadata", commitBean.metadata?:""))
        }


        val request = HttpRequester.RequestBuilder(ctx, AppConfig.instance.getAppApiHost()).setService("appapi")
            .setParameters(params)
            .setMethod(3)
        val res = request.execute()
        return NetResultEntity.from(res)
    }

    private fun dispatchCommitResult(complete: (NetResultEntity) -> Unit, entity: NetResultEntity) {
        complete.invoke(entity)
    }

    private fun onCommitError(it: Throwable) {

    }

    companion object {


        /**
         * Finishes every FAQFeedbackActivity and FAQFeedbackEditActivity on the stack, and does
         * nothing when the stack is empty.
         */
        fun finishFeedbackActivities() {
            val stack = ActivityStack.instance.getActivityStack()
            if (stack.isEmpty()) {
                return
            }
            val iterator = stack!!.iterator()
            while (iterator.hasNext()) {
                val i = iterator.next()
                if (i is FAQFeedbackEditActivity || i is FAQFeedbackActivity) {
                    // Removed through the iterator, which lets an entry be dropped while the stack
                    // is being walked without breaking the loop.
                    iterator.remove()
                    i.finish()
                }
            }
        }

    }


}
