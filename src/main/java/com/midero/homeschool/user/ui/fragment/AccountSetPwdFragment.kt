/*
 * Set-password page that retitles the shared form and sends account and password to
 * loginViewModel.setPassword. On a non-null result it posts a sticky LoginSuccessEvent and
 * finishes the activity.
 */
package com.midero.homeschool.user.ui.fragment

import chapter.LoginSuccessEvent
import com.midero.homeschool.R
import com.midero.homeschool.util.EventBusHelper

/**
 * 设置(忘记)密码
 */
class AccountSetPwdFragment : AccountPasswordFragment() {

    override fun onDelayedLayout() {
        super.onDelayedLayout()
        // Uses the set_pwd_str title.
        binding.pageTitleView.text = getString(R.string.set_pwd_str)
    }
    override fun submit() {
        showLoading()
        loginViewModel.setPassword(account, password) {
            hideLoading()
            it ?: return@setPassword
            EventBusHelper.postStickyEvent(LoginSuccessEvent())
            baseActivity.finish()
        }
    }

}
