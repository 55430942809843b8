/*
 * Registration page: the shared form under the regist_str title, with the password shown in plain
 * text. It submits account and password to loginViewModel.regist and closes the activity after a
 * non-null result.
 */
package com.midero.homeschool.user.ui.fragment

import android.text.method.HideReturnsTransformationMethod
import chapter.LoginSuccessEvent
import com.midero.homeschool.R
import com.midero.homeschool.util.EventBusHelper

/**
 * 注册
 */
class AccountRegistFragment : AccountPasswordFragment() {

    override fun onDelayedLayout() {
        super.onDelayedLayout()
        binding.pageTitleView.text = getString(R.string.regist_str)
        binding.etPwdView.transformationMethod = HideReturnsTransformationMethod.getInstance()
        // Unchecked matches plain text, because the eye treats checked as masked.
        binding.btnPwdEye.isChecked = false
    }

    override fun submit() {
        showLoading()
        loginViewModel.regist(account, password) {
            hideLoading()
            it ?: return@regist
            EventBusHelper.postStickyEvent(LoginSuccessEvent())
            baseActivity.finish()
        }
    }

}
