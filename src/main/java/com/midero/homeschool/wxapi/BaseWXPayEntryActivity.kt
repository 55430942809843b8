/*
 * Passes each launch or re-delivered intent to the WeiXinPayManagerCompat singleton and finishes
 * straight away, so the activity only relays the pay result.
 */
package com.midero.homeschool.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.midero.homeschool.thirdparty.payment.weixinpay.WeiXinPayManagerCompat

/**
 * Forwards WeChat Pay results to the payment manager and closes itself.
 */
open class BaseWXPayEntryActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WeiXinPayManagerCompat.instance.handleIntent(intent)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the intent just forwarded.
        setIntent(intent)
        WeiXinPayManagerCompat.instance.handleIntent(intent)
        finish()
    }
}
