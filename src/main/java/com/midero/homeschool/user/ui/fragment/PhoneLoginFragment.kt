/*
 * Phone-number step of login: each edit of the number field is copied into loginViewModel.account
 * and toggles the continue controls. A continue tap hides the keyboard and checks the number with
 * TextUtil.isValidPhone. It then either shows an error toast or swaps the button for a progress
 * indicator while loginViewModel.continueByPhone runs. The callback passed to continueByPhone
 * restores the button, so showVerifyCodeView and hideVerifyCodeView always come in pairs. When the
 * keyboard opens, the form scrolls to its end and the number field takes focus.
 */
package com.midero.homeschool.user.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.PhoneLoginStartBinding
import com.midero.homeschool.R
import com.midero.homeschool.util.TextUtil
import com.midero.homeschool.util.showToast
import com.midero.toolkit.util.KeyboardUtil
import com.midero.toolkit.util.ViewClickHelper
import com.jakewharton.rxbinding4.widget.textChanges

class PhoneLoginFragment : BaseLoginFragment() {

    lateinit var binding: PhoneLoginStartBinding

    override fun onBackPressed(): Boolean {
        if (binding.phoneNumberEdit.hasFocus()) {
            binding.phoneNumberEdit.clearFocus()
        }
        return super.onBackPressed()
    }

    @SuppressLint("CheckResult")
    override fun onDelayedLayout() {
        super.onDelayedLayout()

        // 初始按钮不可点击
        binding.continueLayout.isEnabled = false
        // Both controls stay disabled until the text subscription below reports a number whose
        // length isValidPhone accepts.
        binding.continueButton.isEnabled = false
        ViewClickHelper.throttleClick(binding.continueLayout) {
            KeyboardUtil.hideKeyboard(activity)
            if (TextUtil.isValidPhone(baseActivity, loginViewModel.account)) {
                showVerifyCodeView()
                // The callback restores the continue button and removes the progress and mask
                // views.
                loginViewModel.continueByPhone {
                    hideVerifyCodeView()
                }
            }else{
                baseActivity.showToast(getString(R.string.phone_error))
            }
        }
        // textChanges also emits the current text on subscribe, so the enabled state is set at
        // once from any text already in the field.
        binding.phoneNumberEdit.textChanges().subscribe {
            loginViewModel.account = it.toString()
            binding.continueLayout.isEnabled = isValidPhone(loginViewModel.account.length)
            // The button mirrors the layout's state, so the two are always enabled or disabled
            // together.
            binding.continueButton.isEnabled = binding.continueLayout.isEnabled
        }
    }

    override fun onKeyboardShown(height: Int) {
        // Scrolls to the end of the form when the keyboard opens, then gives the number field
        // focus.
        binding.scrollView.fullScroll(View.FOCUS_DOWN)
        binding.phoneNumberEdit.requestFocus()
    }

    override fun onKeyboardHidden() {

    }

    override fun onResume() {
        super.onResume()
        loginViewModel.clearFragments()
    }

    fun showVerifyCodeView() {
        binding.continueButton.visibility = View.GONE
        binding.loadingProgress.visibility = View.VISIBLE
        binding.maskView.visibility = View.VISIBLE
    }

    fun hideVerifyCodeView() {
        binding.continueButton.visibility = View.VISIBLE
        binding.loadingProgress.visibility = View.GONE
        binding.maskView.visibility = View.GONE
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PhoneLoginStartBinding.inflate(inflater, container, false)
        return binding.root
    }
}
