/*
 * Inflates AllActivityBinding as the content view, then in onViewCreated builds a WebViewHelper
 * over webContent and loads url. Assign url before the view is created, because it is read only
 * once.
 */
package webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.AllActivityBinding
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.BaseFragment
import com.midero.homeschool.main.webengine.WebViewHelper

class WebViewFragmentCopy : BaseFragment() {
    lateinit var vBinding: AllActivityBinding
    private var webHelper: WebViewHelper? = null
    var url: String? = ""

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // onViewCreated depends on this assignment, since vBinding is lateinit and has no value
        // before this point.
        vBinding = AllActivityBinding.inflate(inflater, container, false)
        return vBinding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires a BaseActivity host and throws ClassCastException for any other
        // activity.
        val act = getActivity() as BaseActivity
        webHelper = WebViewHelper(act, vBinding.webContent)
        webHelper?.loadUrl(url)
    }
}
