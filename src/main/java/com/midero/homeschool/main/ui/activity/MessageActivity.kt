/*
 * A notifications screen behind the needLogin ARouter group; openMessage navigates to it with an
 * empty Bundle.
 */
package com.midero.homeschool.main.ui.activity

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R

@Route(
    group = "needLogin",
    path = "/needLogin/message")
class MessageActivity : BaseActivity() {
    companion object {
        fun openMessage() {
            val bundle = Bundle()
            // The path string must match the @Route path above, or navigation finds no target.
            ARouter.getInstance()
                .build("/needLogin/message").with(bundle).navigation()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        updateTitle("通知")
    }
}
