/*
 * Base activity that plays the push_bottom_in animation when it opens and push_bottom_out when it
 * finishes, makes the status bar transparent and stretches its window to full screen.
 */
package com.midero.homeschool

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.midero.homeschool.util.setStatusBarTransparent

open class BaseBoardActivity : BaseActivity() {

    override fun handleBack() {
        finish()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.none, R.anim.push_bottom_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These are set before super.onCreate so they are already in place when the base onCreate
        // runs.
        animationEnabled = false
        statusBarTintEnabled = false
        overridePendingTransition(R.anim.push_bottom_in, R.anim.none)
        setStatusBarTransparent()
        super.onCreate(savedInstanceState)
    }
    /**
     * 窗口宽高设为填充全屏
     */
    override fun setContentView(view: View?) {
        super.setContentView(view)
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }
}
