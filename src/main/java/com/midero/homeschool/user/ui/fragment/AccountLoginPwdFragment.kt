/*
 * Password-login page: the code row is hidden, and isInputValid checks only the password, which
 * alone is passed to loginViewModel.pwdLogin. The code-login link sends page index 1 and the
 * forgot-password link sends page index 2 to loginViewModel.invokeWindowEvent.
 */
package com.midero.homeschool.user.ui.fragment

import android.view.View
import chapter.LoginSuccessEvent
import com.midero.homeschool.R
import com.midero.homeschool.util.EventBusHelper

/**
 * 账号密码登录Fragment
 */
class AccountLoginPwdFragment : AccountPasswordFragment() {

    override fun onDelayedLayout() {
        super.onDelayedLayout()
        binding.llVerifyView.visibility = View.GONE
        binding.subFunLayoutView.visibility = View.VISIBLE
        binding.pageTitleView.text = getString(R.string.welcome_back)
        binding.etPwdView.hint = getString(R.string.input_pwd_hint_str)
        setClickableText(
            binding.subFunTvLeftView, getString(R.string.code_login_str)
        ) {
            // Page indexes are handed to loginViewModel.invokeWindowEvent.
            loginViewModel.invokeWindowEvent(1)
        }

        val rightString = "${getString(R.string.forget_pwd_str)}?"
        setClickableText(binding.subFunTvRightView, rightString) {
            loginViewModel.invokeWindowEvent(2)
        }
    }


    /**
     * 验证输入内容
     */
    override fun isInputValid(): Boolean {
        // 是否是有效密码
        return isValidPassword(password)
    }

    override fun submit() {
        showLoading()
        loginViewModel.pwdLogin(password) {
            hideLoading()
            // On a null result the form stays open; otherwise the sticky LoginSuccessEvent is
            // posted before the activity finishes.
            it ?: return@pwdLogin
            EventBusHelper.postStickyEvent(LoginSuccessEvent())
            baseActivity.finish()
        }
    }
}
