/*
 * Builds the About screen: the app version, links to the user agreement and privacy pages, and
 * update checks. Views are wired in onGlobalLayoutComplete, not in onCreate. The screen runs one
 * update check as soon as it opens, only to show a red dot, and a separate check each time the
 * update row is tapped.
 */
package com.midero.homeschool.main.ui.activity

import android.os.Bundle
import android.view.View
import app.binding.AboutBinding
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.biz.AppUpdateBiz
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.showToastRes
import com.midero.toolkit.util.setThrottledClickListener
import com.midero.toolkit.util.toJsonString
import helper.ClipboardHelper

class AboutActivity : BaseActivity() {

    companion object {
        fun start(fromActivity: BaseActivity) {
            ActivityStack.instance.startActivity(fromActivity, AboutActivity::class.java)
        }
    }

    /**
     * Inflated lazily on first access, which happens at setContentView in onCreate.
     */
    val vBinding by lazy { AboutBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        updateTitle(getString(R.string.about))
    }

    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        vBinding.appVersion.text =
            getString(R.string.cur_app_version_label_str, ClipboardHelper.instance.getAppVersionName(this))
        vBinding.userAgreement.setThrottledClickListener {
            WebViewActivity.startWithUrl(this, AppConfig.instance.getUserAgreementUrl())
        }
        vBinding.privacyPolicy.setThrottledClickListener {
            WebViewActivity.startWithUrl(this, "https://www.schoolapp.example/privacy.html")
        }
        // A tap runs a fresh check. If an update exists, the config is passed to the dialog as a
        // JSON string; otherwise a "latest version" toast is shown.
        vBinding.checkUpdateItem.setThrottledClickListener {
            AppUpdateBiz.checkUpdate(this) { config ->
                if (config.hasNewUpdate()) {
                    AppUpdateDialogActivity.start(this, config.toJsonString())
                } else {
                    this.showToastRes(R.string.is_latest_version_str)
                }
            }
        }
        // The red dot is only ever made visible here; nothing on this screen hides it again.
        AppUpdateBiz.checkUpdate(this) { config ->
            if (config.hasNewUpdate()) {
                vBinding.redDotView.visibility = View.VISIBLE
            }
        }
    }
}
