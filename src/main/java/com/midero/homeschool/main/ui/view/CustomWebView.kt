/*
 * A WebView that turns on JavaScript, DOM storage and zoom, sends headers from
 * HttpRequester.buildHeaders with every loadUrl(String) call, and keeps link clicks inside itself.
 * As a LifecycleObserver it resumes, pauses and destroys itself along with the lifecycle it is
 * registered with. None of this happens until it has been added as an observer.
 */
package com.midero.homeschool.main.ui.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.net.http.SslError
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.midero.homeschool.util.net.HttpRequester

open class CustomWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : WebView(context, attrs, defStyleAttr), LifecycleObserver {
    init {
        val settings = getSettings()
        settings.setSupportZoom(true)
        settings.setJavaScriptEnabled(true)
        settings.setDomStorageEnabled(true)
        settings.setCacheMode(WebSettings.LOAD_DEFAULT)
        settings.setDefaultTextEncodingName("UTF-8")
        setFocusable(true)
        setFocusableInTouchMode(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content mode only exists from API 21, hence the version check.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        setWebViewClient(SafeWebViewClient())
        setOverScrollMode(View.OVER_SCROLL_NEVER)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onActivityResume() {
        onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onActivityPause() {
        onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onActivityDestroy() {
        destroy()
    }

    override fun loadUrl(url: String) {
        super.loadUrl(url, HttpRequester.buildHeaders(context))
    }

    class SafeWebViewClient : WebViewClient() {
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Pages with certificate errors are not loaded
            handler.cancel()
        }

        /**
         * Reloads the link in the same view. When that view is a CustomWebView, the call goes to
         * its loadUrl override, so followed links also carry the built headers.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }

    companion object {
        /**
         * Runs the script through a javascript: URL, which needs JavaScript enabled. colorStr is
         * inserted into the CSS as it is, for example '#FFFFFF'.
         */
        fun setBodyBackground(webView: WebView, colorStr: String) {
            webView.loadUrl("javascript:(function(){ document.body.style.background = '$colorStr'})();")
        }
    }
}
