/*
 * Shows a screen that slides up from the bottom and offers a throttled logout button that calls
 * UserBiz.loginOut. It fills the window's width but wraps its height, and finish slides it back
 * down. handleBack closes it directly.
 */
package com.midero.homeschool.main.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import app.binding.SessionOverdueBinding
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.user.UserBiz
import com.midero.toolkit.util.ViewClickHelper

class SessionOverdueActivity : BaseActivity() {

    val binding by lazy { SessionOverdueBinding.inflate(layoutInflater) }

    override fun handleBack() {
        finish()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.none, R.anim.push_bottom_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(R.anim.push_bottom_in, R.anim.none)
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.logoutButton.apply {
            ViewClickHelper.throttleClick(this) {
                UserBiz.getInstance().loginOut(this@SessionOverdueActivity)
            }
        }
    }

    /**
     * Returning true consumes every key, including back, before the default key handling runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return true
    }

    companion object {
        fun start(activity: BaseActivity) {
            activity.startActivity(Intent(activity, SessionOverdueActivity::class.java))
        }
    }
}
