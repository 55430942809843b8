/*
 * Asks a third-party login user for a phone number and a code, then binds them to the account.
 * Both text fields feed updateButtonState on each change. That method stores the phone text in
 * loginViewModel.account and the code in phoneNumber, and it enables the OK button only when both
 * pass their checks. A throttled click checks the phone, shows loading and calls bindPhone. A
 * non-null result posts a sticky LoginSuccessEvent and finishes the activity. When the code field
 * has focus or the keyboard opens, the scroll view brings the button into view.
 */
package com.midero.homeschool.user.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import chapter.LoginSuccessEvent
import com.midero.homeschool.R
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.TextUtil
import com.midero.homeschool.util.showToast
import com.midero.toolkit.util.KeyboardUtil
import com.midero.toolkit.util.ViewClickHelper
import app.binding.FragmentAccountAddPhoneNumberBinding
import com.jakewharton.rxbinding4.widget.textChanges

class ThirdPlatformAddPhoneFragment : BaseLoginFragment() {

    lateinit var binding: FragmentAccountAddPhoneNumberBinding
    /**
     * Despite its name, this holds the text of codeView and is what gets sent to bindPhone as the
     * code.
     */
    private var phoneNumber = ""

    /**
     * The two text handlers do the same thing, so an edit in either field rechecks the whole form.
     */
    private fun onDelTextChanged(it: CharSequence?) {
        updateButtonState()
    }

    private fun onPhoneViewTextChanged(it: CharSequence?) {
        updateButtonState()
    }

    private fun onPhoneFocusChanged(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            // The scroll is posted so it runs after the focus change has been handled, not while
            // it is still in progress.
            handler.post {
                scrollToButton()
            }
        }
    }

    /**
     * The target scrollY lines up the button's bottom edge with the bottom of the scroll view. For
     * example, y 900 plus height 100 minus a visible height of 600 gives 400.
     */
    private fun scrollToButton() {
        binding.scrollView.smoothScrollTo(
            0,
            (binding.btnOkLayout.y + binding.btnOkLayout.height - binding.scrollView.height).toInt()
        )
    }

    /**
     * This uses the same arithmetic as scrollToButton. It is reached from onKeyboardShown through
     * a posted call.
     */
    private fun scrollToButtonDelayed() {
        binding.scrollView.smoothScrollTo(
            0,
            (binding.btnOkLayout.y + binding.btnOkLayout.height - binding.scrollView.height).toInt()
        )
    }

    private fun updateButtonState() {
        // Saved first, so the account below is the latest text.
        loginViewModel.account = binding.phoneNumberView.text.toString()
        // When codeView is null, the safe call turns into the text "null" here and no exception is
        // thrown.
        phoneNumber = codeView?.text.toString()
        // The button stays disabled until both checks pass, so clicks before that never reach the
        // click handler.
        binding.btnOkLayout.isEnabled = isValidCode(phoneNumber)
                && isValidPhone(loginViewModel.account.length)
    }

    /**
     * hideLoading and showLoading toggle the same three views in opposite directions, and the mask
     * is shown only while bindPhone is running.
     */
    fun hideLoading() {
        binding.btnOk.visibility = View.VISIBLE
        binding.loadingView.visibility = View.GONE
        binding.maskView.visibility = View.GONE
    }

    fun showLoading() {
        binding.btnOk.visibility = View.GONE
        binding.loadingView.visibility = View.VISIBLE
        binding.maskView.visibility = View.VISIBLE
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAccountAddPhoneNumberBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onGlobalLayoutComplete() {
        super.onGlobalLayoutComplete()

        // Each subscription sends the current text of its field to updateButtonState.
        codeView?.textChanges()?.subscribe {
            onDelTextChanged(it)
        }
        binding.phoneNumberView.textChanges().subscribe {
            onPhoneViewTextChanged(it)
        }
        codeView?.setOnFocusChangeListener { v, hasFocus ->
            onPhoneFocusChanged(v, hasFocus)
        }
        // The one-second throttle drops repeat taps that would otherwise start more than one
        // bindPhone request.
        ViewClickHelper.throttleClickWithInterval(binding.btnOkLayout, 1000L) {
            // The account is checked again here with the fuller TextUtil rule, which is stricter
            // than the length check that enabled the button.
            if (TextUtil.isValidPhone(baseActivity, loginViewModel.account)) {
                showLoading()
                loginViewModel.bindPhone(
                    baseActivity, loginViewModel.account, phoneNumber
                ) {
                    // Loading is hidden whatever the outcome, and only a non-null result counts as
                    // success and leaves the screen.
                    hideLoading()
                    if (it != null) {
                        // The event is posted sticky, so subscribers that register later still
                        // receive the login success.
                        EventBusHelper.postStickyEvent(LoginSuccessEvent())
                        baseActivity.dismissLoadingDialog()
                        baseActivity.finish()
                    }
                }
            } else {
                baseActivity.showToast(getString(R.string.phone_error))
            }
            // Focus is cleared and the keyboard hidden straight after the request starts or the
            // toast shows, without waiting for the callback.
            binding.phoneNumberView.clearFocus()
            codeView?.clearFocus()
            KeyboardUtil.hideKeyboard(activity)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The account is cleared so that the phone typed here does not stay in loginViewModel
        // after the view is gone.
        loginViewModel.account = ""
    }

    override fun onKeyboardShown(keyboardHeight: Int) {
        super.onKeyboardShown(keyboardHeight)
        // The scroll happens only when the code field is the focused one, and focus in the phone
        // field leaves the position unchanged.
        if (codeView!!.hasFocus()) {
            handler.post {
                scrollToButtonDelayed()
            }
        }
    }

}
