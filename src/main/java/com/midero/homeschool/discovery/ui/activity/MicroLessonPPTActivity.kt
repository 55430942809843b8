/*
 * Opens a WebViewActivity subclass for a micro-lesson page. The OpenNewWebPage data is parcelled
 * into the bundle, and ActivityStack.startActivity launches the page with a request code that
 * depends on the refresh flag.
 */
package com.midero.homeschool.discovery.ui.activity

import android.os.Bundle
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.util.ActivityStack

class MicroLessonPPTActivity : WebViewActivity() {

    companion object {
        fun start(activity: BaseActivity, openWebPageData: WebViewContract.OpenNewWebPage) {
            val bundle = Bundle()
            // The key here is "_DATA" with one underscore, unlike the "__DATA" key used by the
            // other activities in this package.
            bundle.putParcelable("_DATA", openWebPageData)
            val pageClozeData = openWebPageData.clozeLastPage
            // With refresh set, request code 1008 is passed, otherwise -1. In both cases
            // clozeLastPage is forwarded as finishSelf.
            if (openWebPageData.refresh) {
                ActivityStack.startActivity(activity, MicroLessonPPTActivity::class.java, bundle, 1008, finishSelf = pageClozeData)
            } else {
                ActivityStack.startActivity(activity, MicroLessonPPTActivity::class.java, bundle, -1, finishSelf = pageClozeData)
            }
        }
    }
}
