/*
 * The first login screen, with two buttons. The phone button sends window event 7 to the
 * LoginViewModel, and the wechat button starts login through the same view model. The view model
 * is scoped to the activity, so it is shared with the other fragments of that activity. Each time
 * the screen resumes, clearFragments is called.
 */
package com.midero.homeschool.user.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.binding.LoginStartBinding
import com.midero.homeschool.BaseFragment
import com.midero.homeschool.user.viewmodel.LoginViewModel
import com.midero.toolkit.util.setThrottledClickListener

class StartFragment : BaseFragment() {
    lateinit var vBinding: LoginStartBinding
    /**
     * activityViewModels gives the host activity's instance, not a per-fragment one.
     */
    val viewModel: LoginViewModel by activityViewModels()

    @SuppressLint("CheckResult")
    override fun onGlobalLayoutComplete() {
        super.onGlobalLayoutComplete()
        // The listeners are attached after layout, once vBinding exists; throttling stops rapid
        // repeat taps from firing twice.
        vBinding.phoneButton.setThrottledClickListener {
            viewModel.invokeWindowEvent(7)
        }
        vBinding.wechatButton.setThrottledClickListener {
            viewModel.wechatLogin(baseActivity)
        }
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        vBinding = LoginStartBinding.inflate(inflater, container, false)
        return vBinding.root
    }

    override fun onResume() {
        super.onResume()
        // This also runs when returning to this screen from another one, not only on first show.
        viewModel.clearFragments()
    }
}
