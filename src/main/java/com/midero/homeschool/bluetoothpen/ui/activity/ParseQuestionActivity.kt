/*
 * Shows a question page in the shared web view screen, without a title bar and sliding up from the
 * bottom, and records on App whether it is on screen. startWithUrl and start post three pen events
 * before they launch it. A PenParseEvent received on the main thread closes it, and onNewIntent
 * loads a new URL into an instance that is already running.
 */
package com.midero.homeschool.bluetoothpen.ui.activity

import android.content.Intent
import android.os.Bundle
import com.midero.homeschool.App
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.bluetoothpen.event.PenClosePlayEvent
import com.midero.homeschool.bluetoothpen.event.PenParseEvent
import com.midero.homeschool.bluetoothpen.event.PenParseHandler
import com.midero.homeschool.bluetoothpen.event.PenParseTracker
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.EventBusHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ParseQuestionActivity : WebViewActivity() {

    override fun finish() {
        super.finish()

        val app = application as App
        // Cleared on every close path while onResume sets it again, so the flag is true from
        // resume until finish.
        app.parseQuestionShowing = false
        overridePendingTransition(R.anim.none, R.anim.push_bottom_out)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onColsePenParseMsg(msg: PenParseEvent) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so any base-class setup that reads it there sees false.
        statusBarTintEnabled = false
        overridePendingTransition(R.anim.push_bottom_in, R.anim.none)
        super.onCreate(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null || !intent.hasExtra("_DATA")) {
            return
        }
        val openWebPage = intent.getParcelableExtra<WebViewContract.OpenNewWebPage>("_DATA")
        openNewWebPage = openWebPage
        // The new page is stored in openNewWebPage as well as loaded, so the field matches the
        // page now shown.
        webViewHelper.loadUrl(openNewWebPage!!.url)
    }

    override fun onResume() {
        super.onResume()
        val app = application as App
        app.parseQuestionShowing = true
    }


    companion object {

        fun startWithUrl(activity: BaseActivity, url: String?) {
            val webParameter = WebViewContract.OpenNewWebPage()
            webParameter.url = url
            webParameter.titleBarVisible = false
            val params = Bundle()
            params.putParcelable("_DATA", webParameter)
            // Posted before startActivity and in the same order as in start, so subscribers are
            // told the same things whichever entry point is used.
            EventBusHelper.postEvent(PenParseTracker())
            EventBusHelper.postEvent(PenClosePlayEvent())
            EventBusHelper.postEvent(PenParseHandler())
            ActivityStack.startActivity(activity, ParseQuestionActivity::class.java, params, -1)
        }

        fun start(activity: BaseActivity) {
            EventBusHelper.postEvent(PenParseTracker())
            EventBusHelper.postEvent(PenClosePlayEvent())
            EventBusHelper.postEvent(PenParseHandler())
            ActivityStack.startActivity(activity, ParseQuestionActivity::class.java);
        }

    }

}
