/*
 * Runs a QQ Wallet payment through a singleton settlement presenter. initApi must run first: it
 * stores the activity and creates the API object that isApiReady, isPaySupported and
 * startWalletPay dereference. onSettlementInfoReady sends the order request on an IO thread and
 * handles the reply on the main thread. There an applied order finishes with sendCode(0), and any
 * other reply is built into a WalletPayRequest and sent through the API. The wallet's answer comes
 * back separately through handlePayResponse, and release drops the API object.
 */
package com.midero.homeschool.thirdparty.payment.qqwallet

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import app.settlement.BaseSettlementPresenter
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.paycenter.bean.PreSettlementInfo
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.EmptyHolder
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import qqopenapi.QQApi
import qqopenapi.QQApiFactory
import qqresult.WalletResult
import qqpay.WalletPayRequest
import qqpay.WalletPayResponse
import io.reactivex.Observable
import http.NameValuePair
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

class QQWalletPayManagerCompat private constructor() : BaseSettlementPresenter() {

    /**
     * Null until initApi runs and again after release. Every use dereferences it with !!, so a
     * call outside that window throws.
     */
    private var api: QQApi? = null
    /**
     * Supplies request ids. The post-increment gives "1" to the first request and "2" to the next,
     * and nothing here resets it while the singleton lives.
     */
    private var requestCounter = 1

    /**
     * Sends the buildPayParams output plus a platform value of "1", synchronously on the io()
     * thread. It needs the activity set by initApi.
     */
    private fun requestPayOrder(preSettlementInfo: PreSettlementInfo, trigger: String): NetResultEntity {
        val payParameters = buildPayParams(preSettlementInfo)
        payParameters.add(NameValuePair("platform", "1"))
        val payUrl = AppConfig.qqWalletPayUrl()
        val build = HttpRequester.RequestBuilder(activity!!, payUrl)
                .setService(QQ_WALLET_FAILED_URL)
                .setMethod(3)
                .setParameters(payParameters)
                .execute()
        return NetResultEntity.parse(build)
    }

    /**
     * A null entity only dismisses the dialog. Any exception while parsing or handling the data is
     * reported as -103.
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

    private fun startWalletPay(payInfo: JSONObject?) {
        // A null payInfo returns without reporting anything to the listener.
        if (payInfo == null) {
            EmptyHolder
            return
        }
        EmptyHolder
        "--------$payInfo"

        try {
            // Every field comes from the server JSON except requestId, sdkAppId and the two empty
            // pubAcc fields. timeStamp must be numeric, or getLong throws.
            val request = WalletPayRequest()
            request.appId = payInfo.getString("appId")
            request.requestId = "" + requestCounter++
            request.sdkAppId = appId
            request.tokenId = payInfo.getString("tokenId")
            request.pubAcc = ""
            request.pubAccHint = ""
            request.nonce = payInfo.getString("nonce")
            request.timeStamp = payInfo.getLong("timeStamp")
            request.bargainorId = payInfo.getString("bargainorId")
            request.sig = payInfo.getString("sig")
            request.sigType = payInfo.getString("sigType")

            // An invalid request or a missing key sends an error.
            if (request.isValid) {
                api!!.sendPayRequest(request)
            } else {
                sendError(-103, "其他错误")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            sendError(-103, "其他错误")
        }

    }

    private fun reportFailure(message: String) {
        sendError(-103, message)
    }

    /**
     * Only the applied flag is checked, with no amount test: {"applied":true} sends code 0, while
     * {"applied":false} or a missing key goes to startWalletPay.
     */
    private fun handlePayResult(payInfo: JSONObject) {
        try {
            if (payInfo.has("applied") && payInfo.getBoolean("applied")) {
                getInstance().sendCode(0)
            } else {
                startWalletPay(payInfo)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            startWalletPay(payInfo)
        }
    }

    val isApiReady: Boolean
        get() = api!!.isReady

    val isPaySupported: Boolean
        get() = api!!.isSupported("pay")

    /**
     * A null result or one that is not a pay response gives -1000 with an empty message. A success
     * sends 0 only when it is not applied; an applied success sends nothing. A failure forwards
     * the wallet's own code and message.
     */
    fun handlePayResponse(result: WalletResult?) {
        if (result == null || result !is WalletPayResponse) {
            sendError(-1000, "")
        } else {
            if (result.isSuccess) {
                if (!result.isApplied
                ) {
                    sendCode(0)
                }
            } else {
                sendError(result.code, result.message)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onSettlementInfoReady(preSettlementInfo: PreSettlementInfo) {
        if (isEnabled()) {
            (activity as BaseActivity).showLoadingDialog()
        }

        // The error branch casts safely, so even a non-BaseActivity activity still gets -103
        // reported.
        Observable.just("")
                .map { requestPayOrder(preSettlementInfo, it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ this.onSettlementResult(it) }, {
                    (activity as? BaseActivity)?.dismissLoadingDialog()
                    sendError(-103, "其他错误")
                })
    }

    /**
     * Drops only the API object; activity and requestCounter keep their values.
     */
    override fun release() {
        api = null
    }

    /**
     * The context must be an Activity or the cast throws. The same context is passed to the API
     * factory.
     */
    fun initApi(ctx: Context) {
        activity = ctx as Activity
        api = QQApiFactory.create(ctx, "YOUR_QQ_APP_ID")
    }

    companion object {

        private const val QQ_WALLET_FAILED_URL = "payment"
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            QQWalletPayManagerCompat()
        }
        /**
         * Sent as sdkAppId on every wallet pay request.
         */
        private val appId = "qwalletYOUR_QQ_APP_ID"

        fun getInstance() = instanceLazy.value
    }

}
