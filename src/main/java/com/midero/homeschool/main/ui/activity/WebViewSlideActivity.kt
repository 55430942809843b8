/*
 * Shows a web page inside a sliding board panel with a title bar, a loading overlay and close
 * controls. The page to open arrives as a parcelable OpenNewWebPage under "__DATA": onCreate reads
 * it, and only after global layout does onGlobalLayoutComplete build the WebViewHelper, attach the
 * load and UI callbacks, and load the URL with its headers. The class is open, and webView and
 * closeView are open lazy properties, so subclasses can point them at other views.
 */
package com.midero.homeschool.main.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import app.binding.SlideBoardWebBinding
import com.google.gson.JsonObject
import com.midero.homeschool.BaseBoardActivity
import com.midero.homeschool.R
import com.midero.homeschool.bindColor
import com.midero.homeschool.main.ui.view.CustomWebView
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.main.webengine.WebViewHelper
import com.midero.homeschool.view.SlidingView

open class WebViewSlideActivity : BaseBoardActivity() {
    companion object {
        fun start(activity: Activity, openNewWebPage: WebViewContract.OpenNewWebPage) {
            val intent = Intent(activity, WebViewSlideActivity::class.java)
            intent.putExtra("__DATA", openNewWebPage)
            activity.startActivity(intent)
        }
    }

    val vBinding: SlideBoardWebBinding by lazy {
        SlideBoardWebBinding.inflate(layoutInflater)
    }

    /**
     * A subclass overriding this changes which view the helper drives; the lazy value is first
     * read in onGlobalLayoutComplete.
     */
    protected open val webView: CustomWebView by lazy {
        vBinding.defineSlidingDescLayout
    }

    protected open val closeView: ImageView by lazy {
        vBinding.slideCloseView
    }

    val slidingContentLayoutView: RelativeLayout by lazy {
        vBinding.defineSlidingContentLayout
    }

    /**
     * Assigned only in onGlobalLayoutComplete; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var webViewHelper: WebViewHelper

    private var openNewWebPage: WebViewContract.OpenNewWebPage? = null

    private fun onCloseClicked(v: View) {
        handleBack()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        // Null when the extra is missing, in which case the !! in onGlobalLayoutComplete throws.
        openNewWebPage = intent.getParcelableExtra("__DATA")
        closeView.setOnClickListener { onCloseClicked(it) }
    }

    private fun onSlideCloseClicked(v: View) {
        handleBack()
    }

    override fun onGlobalLayoutComplete(root: View) {
        val vWv = webView
        webViewHelper = WebViewHelper(this, vWv)
        webViewHelper.setOnPageLoadListener(object : WebViewContract.PageLoadListener() {
            override fun onProgressChanged(progress: Int) {
                // The loading overlay is hidden once progress reaches 100; it is made visible
                // right after the load call below.
                if (progress >= 100) {
                    vBinding.loadingAnimLayout.visibility = View.GONE
                }
            }
        })

        webViewHelper.setEventUIHandler(object : WebViewContract.IEventUIHandler() {
            override fun setTitleInfo(titleInfo: WebViewContract.WebTitleInfo?) {
                if (titleInfo != null) {
                    // The title is applied through handler.post, so the TextView changes on the
                    // handler's thread after this callback returns.
                    handler.post {
                        vBinding.barTitleView.text = titleInfo.title
                    }
                }
            }

            override fun onPageStartedLoad(url: String) {

            }

            override fun onPageFinishedLoad(url: String) {

            }

            // Every bridge call from the page receives an empty string, whatever its jsonId.
            override fun passDataToApp(jsonId: Int, jsonCall: JsonObject?): String {
                return ""
            }

            override fun setOnResumeRefreshH5(isRefresh: Boolean) {

            }

        })
        // Tapping the root container closes the screen, the same as the close button.
        vBinding.rootContainer.setOnClickListener { onSlideCloseClicked(it) }
        vBinding.slidingdrawer.setScrollListener(object : SlidingView.ScrollListener {
            override fun onScrolled(dy: Int) {
                // The header shadow is visible only while the reported dy is non-zero.
                if (dy == 0) {
                    vBinding.headShadowView.visibility = View.GONE
                } else {
                    vBinding.headShadowView.visibility = View.VISIBLE
                }
            }

            override fun onPositionChanged(position: Int) {

            }

            override fun onExpanded() {
            }

            override fun onCollapsed() {
            }

        })
        // Loading starts only after layout; the overlay is shown just after the call and the
        // progress listener hides it again at 100.
        webViewHelper.loadUrlWithHeaders(openNewWebPage!!.url, openNewWebPage!!.headersMap)
        vBinding.loadingAnimLayout.visibility = View.VISIBLE
    }

    private val transparentColor: Int by bindColor(R.color.transparent_30)
}
