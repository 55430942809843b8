/*
 * Runs an Alipay payment through a singleton settlement presenter. pay must store the activity
 * first. onSettlementInfoReady then shows a loading dialog, sends the order request on an IO
 * thread and passes the parsed reply to onSettlementResult on the main thread. A reply with no
 * error becomes JSON that either finishes at once through sendCode(0) or goes to the Alipay SDK in
 * a background task, whose status is turned into sendCode or sendError. Failures found here, other
 * than SDK statuses, are sent with code -103.
 */
package com.midero.homeschool.thirdparty.payment.alipay

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import app.settlement.BaseSettlementPresenter
import com.alipay.sdk.app.PayTask
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.paycenter.bean.PreSettlementInfo
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

class AlipayManagerCompat private constructor() : BaseSettlementPresenter() {

    companion object {

        private const val ALIPAY_PAY_FAILED_URL = "payment"
        /**
         * The synchronized lazy holder means concurrent first calls to instance still create only
         * one presenter.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AlipayManagerCompat()
        }
        val instance : AlipayManagerCompat get() = instanceLazy.value

    }

    /**
     * A missing orderStr throws JSONException before the task starts and is reported as a generic
     * failure; otherwise the blocking SDK call runs off the main thread.
     */
    private fun startAlipayPay(payInfo: JSONObject) {
        try {
            val task = createPayTask()
            val orderStr = payInfo.getString("orderStr")
            task.execute(activity, orderStr)
        } catch (e: JSONException) {
            e.printStackTrace()
            reportFailure("其他错误")
        }

    }

    private fun reportFailure(message: String) {
        sendError(-103, message)
    }

    /**
     * An order that has a zero amount and is already applied settles without the SDK:
     * {"amount":0,"applied":true} sends code 0, while {"amount":5} or a missing applied key goes
     * to startAlipayPay. A key of the wrong type throws, and that also falls back to the SDK.
     */
    private fun handlePayResult(payInfo: JSONObject) {
        try {
            if (payInfo.has("amount")
                    && payInfo.getInt("amount") == 0
                    && payInfo.has("applied")
                    && payInfo.getBoolean("applied")
            ) {
                instance.sendCode(0)
            } else {
                startAlipayPay(payInfo)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            startAlipayPay(payInfo)
        }
    }

    /**
     * Runs synchronously on the calling thread, so it is only called from the io() scheduler in
     * onSettlementInfoReady. It needs the activity stored by pay; a null activity throws here, and
     * the stream's error branch reports that as a generic failure.
     */
    private fun requestPayOrder(preSettlementInfo: PreSettlementInfo, trigger: String): NetResultEntity? {
        val payUrl = AppConfig.alipayPayUrl()
        val build = HttpRequester.RequestBuilder(activity!!, payUrl)
                .setService(ALIPAY_PAY_FAILED_URL)
                .setMethod(3)
                .setParameters(buildPayParams(preSettlementInfo))
                .execute()
        return NetResultEntity.parse(build)
    }

    /**
     * Runs on the main thread and needs activity to be a BaseActivity for the cast. A null entity
     * only dismisses the dialog and reports nothing. Data that is not valid JSON is caught and
     * reported with -103.
     */
    private fun onSettlementResult(entity: NetResultEntity?) {
        val activity = activity as BaseActivity
        activity.dismissLoadingDialog()
        if (entity != null) {
            try {
                if (entity.hasError()) {
                    reportFailure(entity.errorMessage)
                } else {
                    handlePayResult(JSONObject(entity.dataAsString))
                }
            } catch (e: Exception) {
                sendError(-103, "其他错误")
            }

        }
    }

    private fun createPayTask(): AsyncTask<Any, Any, String> {
        return object : AsyncTask<Any, Any, String>() {

            override fun doInBackground(vararg params: Any): String {
                // params arrive in the order given to execute in startAlipayPay: the activity
                // first, then the order string.
                val alipay = PayTask(params[0] as Activity)
                val orderInfo = params[1] as String
                // markScheduled and markExecuted wrap the blocking pay call, which returns only
                // when the Alipay flow has ended.
                markScheduled()
                val result = alipay.pay(orderInfo, true)
                markExecuted()
                return result
            }

            override fun onPostExecute(result: String) {
                val payResult = PayResult(result)
                // Status 9000 is forwarded as code 9000 itself, not 0. Any other status becomes an
                // error that carries that status and the memo text.
                val resultStatus = payResult.resultStatus()!!.toInt()
                if (resultStatus == 9000) {
                    sendCode(resultStatus)
                } else {
                    val errResult = payResult.memo()!!
                    sendError(resultStatus, "支付失败:$errResult")
                }
            }
        }
    }

    fun payWithoutActivity() {
        activity = null
    }

    /**
     * Only stores the context for the later request and SDK call; it starts no payment, and the
     * context must be an Activity or the cast throws.
     */
    fun pay(ctx: Context) {
        activity = ctx as Activity
    }

    @SuppressLint("CheckResult")
    override fun onSettlementInfoReady(preSettlementInfo: PreSettlementInfo) {
        if (isEnabled()) {
            (activity as BaseActivity).showLoadingDialog()
        }

        // The empty string only starts the chain. map does the network work on io(), and both
        // result and error are handled on the main thread. The error branch casts safely, so a
        // missing or non-BaseActivity activity still reports a failure.
        Observable.just("")
                .map { requestPayOrder(preSettlementInfo, it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ this.onSettlementResult(it) }, {
                    (activity as? BaseActivity)?.dismissLoadingDialog()
                    reportFailure("其他错误")
                })
    }
}
