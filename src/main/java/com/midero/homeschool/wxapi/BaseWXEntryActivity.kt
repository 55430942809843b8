/*
 * Hands each incoming WeChat intent to WxHelper, which calls back onReq or onResp on this
 * activity. onReq always finishes the activity. onResp finishes it only after passing a non-null
 * response to WxHelper.handleResponse.
 */
package com.midero.homeschool.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.midero.homeschool.thirdparty.WxHelper
import com.midero.homeschool.util.EmptyHolder
import com.midero.homeschool.util.setFullScreen
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * Receives WeChat SDK callbacks and closes itself once they are handled.
 */
open class BaseWXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        setFullScreen()
        super.onCreate(savedInstanceState)
        WxHelper.getInstance(this).handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see this delivery instead of the
        // launch intent.
        setIntent(intent)
        WxHelper.getInstance(this).handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        EmptyHolder
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // A null response is dropped without calling finish, so the activity stays open in that
        // case.
        if (null == resp) return
        WxHelper.handleResponse(this, resp!!)
        finish()
    }
}
