/*
 * Shows a full-screen, dialog-styled activity whose title, message and button text arrive as
 * intent extras set by start. Tapping the button or the background container closes it, as does
 * the base class's back handling. Closing fades out, and opening fades in.
 */
package com.midero.homeschool.main.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import app.binding.ActivityDialogSimpleBinding
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.toolkit.util.ViewClickHelper

class DialogActivity : BaseActivity() {

    companion object {
        fun start(activity: BaseActivity, title: String, message: String, btnStr: String) {
            val intent = Intent(activity, DialogActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("message", message)
            intent.putExtra("btn_str", btnStr)
            activity.startActivity(intent)
        }
    }

    val vBinding by lazy { ActivityDialogSimpleBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the fade-in replaces the default enter transition.
        overridePendingTransition(R.anim.fade_in, R.anim.none)
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        // Stretching the window to full size lets the container receive taps around the dialog
        // content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val intent = getIntent()
        intent?.run {
            vBinding.tvTitleView.text = getStringExtra("title")
            vBinding.tvMessageView.text = getStringExtra("message")
            vBinding.btnNegative.text = getStringExtra("btn_str")
        }
        // The 100 ms throttle ignores rapid repeated taps on the button.
        ViewClickHelper.throttleClickWithInterval(vBinding.btnNegative, 100L) {
            finish()
        }
        vBinding.container.setOnClickListener(::onCloseClick)
    }

    private fun onCloseClick(view: View?) {
        finish()
    }

    /**
     * Returning true reports every key-down as handled, so none reaches the default Activity key
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return true
    }

    override fun handleBack() {
        finish()
    }

    override fun finish() {
        // The exit animation is applied after every finish, whichever path triggered it.
        super.finish()
        overridePendingTransition(R.anim.none, R.anim.fade_out)
    }
}
