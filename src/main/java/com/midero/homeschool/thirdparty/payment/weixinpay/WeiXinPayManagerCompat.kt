/*
 * Drives a WeChat payment. When settlement info is ready, the pay parameters are posted to the
 * payment server on an IO thread. Back on the main thread the code either reports success at once,
 * if the server says the item was already bought, or builds a PayReq from the returned JSON and
 * hands it to the WeChat API. WeChat delivers its result through handleIntent into onResp, which
 * maps it to sendCode or sendError. initialize must run first, because it sets the activity and
 * creates the API object that later steps dereference.
 */
package com.midero.homeschool.thirdparty.payment.weixinpay

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.paycenter.bean.PreSettlementInfo
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.thirdparty.WxHelper
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.json.JSONException
import org.json.JSONObject
import app.settlement.BaseSettlementPresenter

/**
 * 微信支付
 */
class WeiXinPayManagerCompat private constructor() : BaseSettlementPresenter(), IWXAPIEventHandler {

	/**
	 * Null until initialize runs and again after release; handleIntent skips while it is null, but
	 * startWxPay and isWxInstalled dereference it with !! and throw.
	 */
	private var wxApi: IWXAPI? = null

	override fun release() {
		wxApi = null
	}

	override fun initialize(context: Context) {
		// Throws ClassCastException unless the context is an Activity; later steps go further and
		// cast it to BaseActivity.
		activity = context as Activity
		wxApi = WxHelper.createApi(context)
	}

	fun handleIntent(intent: Intent) {
		// Passing this as the handler is what routes WeChat's pay result from the intent into
		// onResp.
		if (wxApi != null) wxApi!!.handleIntent(intent, this)
	}

	/**
	 * A JSONException while reading "applied" is only logged, and control falls through to
	 * starting the payment.
	 */
	private fun handleApplied(json: JSONObject) {
		try {
			//这个为true表示已经购买过该商品了
			if (json.has("applied") && json.getBoolean("applied")) {
				instance.sendCode(0)
				return
			}
		} catch (e: JSONException) {
			e.printStackTrace()
		}

		startWxPay(json)
	}

	/**
	 * Invoked inside the Rx map, so this blocking HTTP call runs on the IO scheduler, never on the
	 * main thread.
	 */
	private fun requestPayment(preSettlementInfo: PreSettlementInfo, s: String): NetResultEntity {
		val response = HttpRequester.RequestBuilder(activity!!, AppConfig.wxPayUrl())
			.setService("payment")
			.setMethod(3)
			.setParameters(buildPayParams(preSettlementInfo))
			.execute()
		return NetResultEntity.parse(response)
	}

	/**
	 * Runs on the main thread. A server error is reported as -103 with the server's message, and
	 * any exception from parsing or starting the payment becomes -103 "其他错误". A null entity only
	 * dismisses the dialog.
	 */
	private fun handleResult(entity: NetResultEntity?) {
		(activity as BaseActivity).dismissLoadingDialog()
		if (entity != null) {
			try {
				if (entity.hasError()) {
					sendErrorMessage(entity.errorMessage)
				} else {
					handleApplied(JSONObject(entity.dataAsString))
				}
			} catch (e: Exception) {
				sendError(-103, "其他错误")
			}
		}
	}

	@SuppressLint("CheckResult")
	override fun onSettlementInfoReady(preSettlementInfo: PreSettlementInfo) {
		// The dialog is shown only when isEnabled(), but both result paths dismiss it regardless.
		if (isEnabled()) (activity as BaseActivity).showLoadingDialog()
		// A one-item stream, so the request runs exactly once; an exception thrown by the request
		// reaches the error lambda below.
		Observable.just("")
				.map { s -> requestPayment(preSettlementInfo, s) }
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({ entity -> handleResult(entity) }, {
					(activity as? BaseActivity)?.dismissLoadingDialog()
					sendError(-103, "其他错误")
				})
	}

	/**
	 * 启动微信支付
	 */
	private fun startWxPay(json: JSONObject?) {
		// A missing key makes getString throw, so no request is sent, markScheduled is not
		// reached and -103 is reported.
		if (json == null) {
			return
		}
		try {

			val req = PayReq()
			req.appId = json.getString("appid")
			req.partnerId = json.getString("partnerid")
			req.prepayId = json.getString("prepayid")
			req.nonceStr = json.getString("noncestr")
			req.timeStamp = json.getString("timestamp")
			req.packageValue = json.getString("package")
			req.sign = json.getString("sign")
			wxApi!!.sendReq(req)
			// Reached only after every key was read and sendReq returned without throwing.
			markScheduled()
		} catch (e: Exception) {
			e.printStackTrace()
			sendError(-103, "其他错误")
		}

	}

	override fun onReq(baseReq: BaseReq) {}

	//重要 收到微信的回调
	override fun onResp(baseResp: BaseResp) {
		// Marked for every response, before the type check.
		markExecuted()
		println("onPayFinish, errCode = " + baseResp.errCode)
		// Responses other than pay results are ignored after markExecuted.
		if (baseResp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
				instance.sendCode(0)
			} else {
				instance.sendError(baseResp.errCode, baseResp.errStr)
			}
		}
	}

	private fun sendErrorMessage(message: String?) {
		sendError(-103, message)
	}

	val isWxInstalled: Boolean
		get() = wxApi!!.isWXAppInstalled

	companion object {

		val instance: WeiXinPayManagerCompat
			get() = lazyInstance.value

		/**
		 * SYNCHRONIZED mode means concurrent first calls still build a single instance.
		 */
		private val lazyInstance: Lazy<WeiXinPayManagerCompat> =
				lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
					WeiXinPayManagerCompat()
				}
	}
}
