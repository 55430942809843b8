/*
 * Shows a web page in WebViewActivity, with the back action changed to return to the main screen.
 * openUrl wraps the URL in an OpenNewWebPage with closeLoadAnimByH5 false and passes it under the
 * "_DATA" key.
 */
package com.midero.homeschool.main.ui.activity

import android.os.Bundle
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.util.ActivityStack

class ADDetailActivity : WebViewActivity() {

    companion object {
        fun openUrl(fromActivity: BaseActivity, url: String) {
            val data = WebViewContract.OpenNewWebPage()
            data.url = url
            data.closeLoadAnimByH5 = false
            val bundle = Bundle()
            bundle.putParcelable("_DATA", data)
            ActivityStack.instance.startActivity(fromActivity, ADDetailActivity::class.java, bundle, -1)
        }
    }

    /**
     * Starts MainActivity before finishing, so going back always lands on the main screen rather
     * than the previous page.
     */
    override fun handleBack() {
        MainActivity.start(this)
        finish()
    }
}
