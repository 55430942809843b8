/*
 * Shows the settlement precautions page in a web view under a fixed title. initViews wraps the
 * bound web view in a WebViewHelper and registers a page listener before loading the URL from
 * AppConfig, so the listener is in place before loading starts.
 */
package com.midero.homeschool.paycenter.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.midero.homeschool.R
import com.midero.homeschool.bindView
import com.midero.homeschool.main.ui.view.CustomWebView
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.main.webengine.WebViewHelper
import com.midero.homeschool.system.AppConfig

class SettlementPrecautionsFragment : SettlementAnimatedFragment() {

    val webView by bindView<CustomWebView>(R.id.web_view)
    val titleView by bindView<TextView>(R.id.defineTitleView)

    /**
     * Assigned in initViews; because it is lateinit, reading it before createContentView runs
     * throws.
     */
    protected lateinit var webViewHelper: WebViewHelper

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_settlement_board_precautions, container, false)
        initViews()
        return rootView
    }

    protected fun initViews() {
        titleView.text = getString(R.string.settlement_precautions_str)
        webViewHelper = WebViewHelper(baseActivity, webView)
        webViewHelper.setOnPageLoadListener(PrecautionsPageListener())
        webViewHelper.loadUrl(AppConfig.settlementPrecautionsUrl())
    }

    /**
     * Receives page load callbacks; the progress override does nothing with the value, so no
     * progress is shown.
     */
    class PrecautionsPageListener : WebViewContract.PageLoadListener() {
        override fun onProgressChanged(progress: Int) {

        }
    }
}
