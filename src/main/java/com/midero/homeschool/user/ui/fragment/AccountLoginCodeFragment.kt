/*
 * Code-login page: it reuses the shared form with the password row hidden. Only the code field,
 * stored in account, decides whether the button is enabled, and only account is sent to
 * loginViewModel.codeLogin. A side link goes back to password login. Touching or focusing the code
 * field queues the same scroll the password field uses, which keeps the confirm button on screen
 * once the keyboard shows.
 */
package com.midero.homeschool.user.ui.fragment

import android.view.View
import chapter.LoginSuccessEvent
import com.midero.homeschool.R
import com.midero.homeschool.util.EventBusHelper

/**
 * 验证码登录
 */
class AccountLoginCodeFragment : AccountPasswordFragment() {

    override fun onDelayedLayout() {
        super.onDelayedLayout()
        binding.llPasswordView.visibility = View.GONE
        binding.subFunLayoutView.visibility = View.VISIBLE
        binding.pageTitleView.text = getString(R.string.welcome_back)
        // The password-login link calls onBackPressed rather than opening a new page.
        setClickableText(binding.subFunTvLeftView, getString(R.string.pwd_login_str)) {
            onBackPressed()
        }
        binding.subFunLayoutView.visibility = View.VISIBLE
        // 点击Code输入框，推起软键盘(然后确定按钮显示在屏幕内)
        codeView?.setOnTouchListener { _, _ ->
            deferUntilKeyboardShown {
                val targetY = binding.btnOkLayout.y + binding.btnOkLayout.height
                binding.scrollView.smoothScrollTo(0, (targetY - binding.scrollView.height).toInt())
            }
            // Returning false lets the code field still handle the touch, so it takes focus and
            // places the cursor.
            false
        }

        // Code输入框获取焦点，推起软键盘后(确定按钮显示在屏幕内)
        codeView?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                deferUntilKeyboardShown {
                    val targetY = binding.btnOkLayout.y + binding.btnOkLayout.height
                    binding.scrollView.smoothScrollTo(
                        0, (targetY - binding.scrollView.height).toInt()
                    )
                }
            }
        }
    }


    /**
     * 验证输入内容
     */
    override fun isInputValid(): Boolean {
        // 是否是有效验证码
        return isValidCode(account)
    }

    override fun submit() {
        showLoading()
        loginViewModel.codeLogin(account) {
            hideLoading()
            // A null result stops here and leaves the page open, with the button already restored
            // by hideLoading.
            it ?: return@codeLogin
            EventBusHelper.postStickyEvent(LoginSuccessEvent())
            baseActivity.finish()
        }
    }
}
