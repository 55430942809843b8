/*
 * Talks to the WeChat SDK for sign-in and web page sharing. Each call builds a fresh IWXAPI
 * through createApi, checks that WeChat is installed, and sends a request. The reply arrives later
 * in handleResponse, which finds the waiting caller through the companion's authCallback or
 * shareCallback. Those two slots are shared by all instances, so only the latest request of each
 * kind is answered, and each slot is cleared before its callback runs.
 */
package com.midero.homeschool.thirdparty

import android.content.Context
import android.graphics.Bitmap
import com.midero.homeschool.R
import com.midero.homeschool.util.showToastRes
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat sign-in and sharing. The replies come back through wxapi.BaseWXEntryActivity, which hands
 * them to handleResponse.
 */
class WxHelper(private val context: Context) {

    /**
     * 0 会话, 1 朋友圈
     */
    var scene: Int = SendMessageToWX.Req.WXSceneSession
    /**
     * Copied into the shared slot when shareWebpage sends, so set it before sharing; it runs only
     * on a successful share.
     */
    var shareComplete: (() -> Unit)? = null

    /**
     * callback gets the temporary auth code, or "" when WeChat is missing or the user declines.
     */
    fun requestAuth(callback: (String) -> Unit) {
        val api = createApi(context)
        if (!api.isWXAppInstalled) {
            context.showToastRes(R.string.wechat_install_tips)
            callback("")
            return
        }
        // Stored before sending because the reply comes back through a separate entry activity,
        // not through this call.
        authCallback = callback
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "login"
        // A request WeChat refused to take gets no reply, so the slot is cleared and the caller is
        // answered with "" at once.
        if (!api.sendReq(req)) {
            authCallback = null
            callback("")
        }
    }

    fun shareWebpage(url: String, thumb: Bitmap?, description: String, title: String) {
        val api = createApi(context)
        if (!api.isWXAppInstalled) {
            context.showToastRes(R.string.wechat_install_tips)
            return
        }
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = description
        if (thumb != null) {
            msg.setThumbImage(thumb)
        }
        val req = SendMessageToWX.Req()
        // Timestamped so each share gets its own transaction id.
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = msg
        req.scene = scene
        shareCallback = shareComplete
        api.sendReq(req)
    }

    companion object {
        const val APP_ID = "YOUR_WECHAT_APP_ID"

        private var authCallback: ((String) -> Unit)? = null
        private var shareCallback: (() -> Unit)? = null

        fun createApi(ctx: Context): IWXAPI {
            val api = WXAPIFactory.createWXAPI(ctx.applicationContext, APP_ID, true)
            api.registerApp(APP_ID)
            return api
        }

        fun getInstance(ctx: Context): IWXAPI = createApi(ctx)

        fun handleResponse(ctx: Context, resp: BaseResp) {
            when (resp) {
                is SendAuth.Resp -> {
                    val callback = authCallback
                    authCallback = null
                    // Any error code, or a missing code, gives "".
                    val code = if (resp.errCode == BaseResp.ErrCode.ERR_OK) resp.code ?: "" else ""
                    callback?.invoke(code)
                }
                is SendMessageToWX.Resp -> {
                    val callback = shareCallback
                    shareCallback = null
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                        callback?.invoke()
                    }
                }
            }
        }
    }
}
