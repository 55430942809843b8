/*
 * Provides a login base screen that looks up its code input and verify button by id once layout
 * completes. Tapping verify sends a code to the view model's account and runs a retry countdown on
 * the button. Keyboard show and hide events from KeyboardRelativeLayout.KeyboardHelper go to
 * overridable hooks, and the helper is unregistered in onDestroyView. The companion holds
 * length-only checks for phone, password and code.
 */
package com.midero.homeschool.user.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.BaseFragment
import com.midero.homeschool.R
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.viewmodel.LoginViewModel
import com.midero.homeschool.util.MyCountDownTimer
import com.midero.homeschool.util.TextUtil
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.util.showToast
import com.midero.homeschool.util.showToastRes
import com.midero.homeschool.view.EditTextWithDel
import com.midero.homeschool.view.KeyboardRelativeLayout
import com.midero.toolkit.util.KeyboardUtil
import com.midero.toolkit.util.ViewClickHelper

abstract class BaseLoginFragment : BaseFragment() {

    private var keyboardHelper: KeyboardRelativeLayout.KeyboardHelper? = null
    /**
     * Null until onGlobalLayoutComplete, and it stays null if the layout lacks et_verify_view;
     * only this class sets it.
     */
    protected var codeView: EditTextWithDel? = null
        private set
    protected var verifyButton: TextView? = null
        private set
    protected val countDownTimer: MyCountDownTimer by lazy {
        // The timer runs for 60000 ms in 1000 ms steps. Ticks do nothing when the layout has no
        // btn_verify; otherwise the label counts down and the button stays disabled while
        // counting.
        MyCountDownTimer(60000, 1000) { seconds ->
            if (verifyButton == null) return@MyCountDownTimer
            if (seconds > 0) {
                verifyButton?.text = "${seconds}秒后重试"
            } else {
                verifyButton?.text = verifyText
            }
            verifyButton?.isEnabled = !countDownTimer.isCounting()
        }
    }

    protected val verifyText: String by lazy { getString(R.string.get_verify) }
    protected val loginViewModel: LoginViewModel by activityViewModels()

    /**
     * Subclasses supply onClick. The link text draws in the given color, which defaults to a grey,
     * without the usual underline.
     */
    abstract class ColorClickableSpan(private val color: Int = Color.parseColor("#777B8B")) : ClickableSpan() {

        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            ds.isUnderlineText = false
        }
    }

    override fun onGlobalLayoutComplete() {
        codeView = rootView.findViewById(R.id.et_verify_view)
        verifyButton = rootView.findViewById(R.id.btn_verify)

        // A new helper is built for each view, pairing with the unregister in onDestroyView.
        keyboardHelper = KeyboardRelativeLayout.KeyboardHelper(rootView)
        keyboardHelper?.addListener(object : KeyboardRelativeLayout.KeyboardStateListener {
            override fun onKeyboardShown(keyboardHeight: Int) {
                this@BaseLoginFragment.onKeyboardShown(keyboardHeight)
            }

            override fun onKeyboardHidden() {
                this@BaseLoginFragment.onKeyboardHidden()
            }
        })

        // The whole verify flow is skipped when the layout has no btn_verify.
        if (verifyButton != null) {
            verifyButton!!.setOnClickListener {
                // Disabling the button on tap blocks repeat requests. It is enabled again by the
                // request's lambda, by onVerifyResult on failure, or right away for an invalid
                // phone.
                verifyButton!!.isEnabled = false
                // context!! throws if the fragment is detached when the tap arrives.
                if (TextUtil.isValidPhone(context!!, loginViewModel.account)) {
                    UserBiz.getInstance().sendVerifyCode(
                        requireActivity() as BaseActivity,
                        loginViewModel.account,
                        {
                            verifyButton!!.isEnabled = true
                        }
                    ) {
                        onVerifyResult(it)
                    }
                } else {
                    verifyButton!!.isEnabled = true
                    baseActivity.showToast(getString(R.string.phone_error))
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The timer is registered before super builds the view, so it observes the whole view
        // lifecycle.
        lifecycle.addObserver(countDownTimer)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Unregistering and nulling the helper drops its listener, which calls back into this
        // fragment.
        keyboardHelper?.unregister()
        keyboardHelper = null

        KeyboardUtil.hideKeyboard(activity)
    }

    protected open fun onKeyboardShown(height: Int) {

    }

    protected open fun onKeyboardHidden() {

    }

    /**
     * Same flow as the account form. On success, codeView!! throws if the layout had no
     * et_verify_view.
     */
    fun onVerifyResult(result: NetResultEntity?) {
        if (result == null) {
            return
        }
        if (!result.isSuccess) {
            requireActivity().showToastRes(R.string.verifycode_error)

            verifyButton?.isEnabled = true
            return
        }
        codeView?.requestFocus()
        KeyboardUtil.showKeyboard(codeView!!)
        countDownTimer.start()
    }

    companion object {

        fun isValidPhone(length: Int): Boolean {
            // Only the length is checked: 11 passes, and 10 or 12 fails.
            return 11 == length
        }

        fun isValidPassword(pwd: String): Boolean {
            val len = pwd.length
            // The range is inclusive, so 6 and 16 pass while 5 and 17 fail.
            return len in 6..16
        }

        fun isValidCode(code: String): Boolean {
            // Only exactly 4 characters passes, with no check on the content.
            return 4 == code.length
        }
    }
}
