/*
 * Bridges WebView page events to an optional event handler, serves local files for matching
 * request paths, sends tel: links to the dialer and swaps URLs the handler rejects for a blank
 * page. At page start the URL is first checked with the handler's checkUrl, and a rejected page is
 * stopped and replaced by SystemConst.blankUrl. Navigation is always kept inside the same WebView.
 * A resource request whose last path segment names a file inside SystemConst.h5Dir is answered
 * from that file with open CORS headers. Other requests go to the default handling. Finish and
 * error events are forwarded to the handler by URL only.
 */
package com.midero.homeschool.main.webengine

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.midero.homeschool.system.SystemConst
import com.midero.homeschool.util.DeviceInfo
import com.midero.toolkit.util.FileHelper

import java.io.File
import java.io.FileInputStream
import java.util.HashMap

class CustomWebViewClient(private val eventHandler: WebViewContract.IEventHandler?): WebViewClient() {

    /**
     * The check runs before the handler is notified, so onPageStartedLoad still receives the
     * original URL even when it was rejected and the blank page is loading.
     */
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        checkPageUrl(view, url, favicon)
        eventHandler?.onPageStartedLoad(url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return overrideUrlLoading(view, url)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        val url = request?.url?.toString()?:""

        val imgUrl = request?.url?.lastPathSegment
        val tmpFile = File("${SystemConst.h5Dir}/$imgUrl")
        var webRespond: WebResourceResponse? = null
        // The canonical-path prefix check requires the resolved file to lie inside h5Dir.
        // Appending the separator stops a sibling directory such as "h5Dir-x" from matching the
        // prefix.
        if (tmpFile.exists() && tmpFile.canonicalPath.startsWith(File(SystemConst.h5Dir).canonicalPath + File.separator)) {
            // The MIME type is derived from the full request URL, not from the local file.
            val type = FileHelper.getMimeType(url)
            try {
                // If opening the file throws, the exception is logged and webRespond stays null,
                // so the request falls back to the default at the return.
                webRespond = WebResourceResponse(type, "utf-8", FileInputStream(tmpFile))
                val headers = HashMap<String, String>()
                headers["Access-Control-Allow-Origin"] = "*"
                headers["Access-Control-Allow-Headers"] = "X-Requested-With"
                headers["Access-Control-Allow-Methods"] = "POST, GET, OPTIONS, DELETE,PUT,HEAD"
                headers["Access-Control-Allow-Credentials"] = "true"
                webRespond.responseHeaders = headers
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return webRespond?: super.shouldInterceptRequest(view, request)
    }
    /**
     * call tel:1111
     */
    fun handleTelUrl(ctx: Context, url: String): Boolean {
        var uri = Uri.parse(url)
        uri?.let {
            // Only tel: URLs are handled, and only from an Activity context. The number passed to
            // the dialer is the URI host, else the part after the scheme, or empty when there is none.
            if ("tel".equals(it.scheme!!, true)) {
                if (ctx is Activity) {
                    DeviceInfo.dial(ctx, it.host ?: it.schemeSpecificPart ?: "")
                    return true
                }
            }
        }
        return false
    }

    /**
     * This always returns true, so the WebView never navigates on its own. Non-tel URLs are loaded
     * explicitly into the same view.
     */
    fun overrideUrlLoading(view: WebView, url: String): Boolean {
        if(handleTelUrl(view.context, url))
            return true
        view.loadUrl(url)
        return true
    }

    fun checkPageUrl(view: WebView, url: String, favicon: Bitmap?) {
        eventHandler!!.let {
            // A rejected URL stops the current load and loads SystemConst.blankUrl in its place.
            if(!it.checkUrl(url)) {
                loadErrorPage(view)
            }
        }
    }

    fun loadErrorPage(view: WebView?) {
        view?.run {
            stopLoading()
            loadUrl(SystemConst.blankUrl)
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        eventHandler?.onPageFinishedLoad(url)
    }

    /**
     * The handler receives only the failing URL; the error code and description are not passed on.
     */
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        var errorInfo = StringBuilder().append("ErrorCode:")
            .append(errorCode)
            .append(" \\r\\n")
            .append(description)
            .append(" \\r\\n")
            .append("失败url-->")
            .append(failingUrl)
                    .toString()

        eventHandler?.onLoadUrlFail(failingUrl)
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // SSL errors are left to the platform default, which cancels the load
        super.onReceivedSslError(view, handler, error)
    }
}
