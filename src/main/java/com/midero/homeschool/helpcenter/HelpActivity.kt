/*
 * Shows a help-center page in the shared web view screen. start builds the page URL from a
 * HelpEnum, wraps it in an OpenNewWebPage under the _DATA key and launches this activity. onCreate
 * sets the help title. Once layout completes, a page-load listener hides the loading dialog and
 * animation when progress reaches 100.
 */
package com.midero.homeschool.helpcenter

import android.os.Bundle
import android.view.View
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.ui.view.CustomWebView
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.util.ActivityStack

class HelpActivity : WebViewActivity() {

    override fun onPageFinished(view: CustomWebView, url: String) {
        super.onPageFinished(view, url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateTitle(getString(R.string.help_center_label))
    }

    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        // The listener is installed after the parent's layout handling, and both the dialog and
        // the loading animation stay up until the page reports full progress.
        webViewHelper.setOnPageLoadListener(object : WebViewContract.PageLoadListener() {
            override fun onProgressChanged(progress: Int) {
                if (progress >= 100) {
                    dismissLoadingDialog()
                    vBinding.loadingAnimLayout.visibility  = View.GONE
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Dismissing again on resume clears a dialog that would otherwise stay up after returning
        // to this screen.
        dismissLoadingDialog()
    }

    companion object {
        fun start(activity: BaseActivity, helpEnum: HelpEnum) {
            val bundle = Bundle()
            val openNewWebPage = WebViewContract.OpenNewWebPage()
            // HELP_CENTER_HOME has no tag, question or positive role, so its URL is the base
            // help-center URL followed only by "?".
            openNewWebPage.url = helpEnum.getHelpUrl()
            bundle.putParcelable("_DATA", openNewWebPage)
            ActivityStack.startActivity(activity, HelpActivity::class.java, bundle)
        }
    }
}
