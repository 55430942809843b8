/*
 * Provides a shared account form with phone, verification-code and password inputs, a verify
 * button with a retry countdown, and a checkbox that switches password visibility. Each onStart
 * clears the fields and rewires the listeners. After any edit, the text watcher copies the inputs
 * into phone, code and password and calls onInputChanged, which subclasses override to react.
 * Tapping verify checks the phone and sends a code request through UserBiz, and onVerifyResult
 * starts the countdown on success.
 */
package com.midero.homeschool.user.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.binding.BaseAccountBinding
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.BaseFragment
import com.midero.homeschool.R
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.viewmodel.AccountViewModel
import com.midero.homeschool.util.MyCountDownTimer
import com.midero.homeschool.util.TextUtil
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.util.showToast
import com.midero.homeschool.util.showToastRes
import com.midero.toolkit.util.KeyboardUtil

open class BaseAccountFragment : BaseFragment() {

    /**
     * Assigned in createContentView, so reading it before the view is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: BaseAccountBinding

    /**
     * These fields mirror the inputs: textWatcher updates them and reset empties them, so
     * subclasses can read them from onInputChanged.
     */
    var phone = ""
    var password = ""
    var code = ""

    val verifyText: String by lazy { getString(R.string.get_verify) }

    protected val accountViewModel: AccountViewModel by activityViewModels()

    override fun createContentView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This first access creates the lazy timer and ties it to the fragment lifecycle before
        // the view exists; the timer callback touches binding only when it ticks.
        lifecycle.addObserver(countDownTimer)
        binding = BaseAccountBinding.inflate(inflater, parent, false)
        return binding.root
    }

    /**
     * 倒计时
     */
    private val countDownTimer: MyCountDownTimer by lazy {
        // The timer runs for 60000 ms in 1000 ms steps, and the callback gets the seconds left, so
        // the button reads for example "59秒后重试" and shows verifyText again at 0. Enabled follows
        // isCounting, so the button stays disabled while the count runs.
        MyCountDownTimer(60000, 1000) { seconds ->
            if (seconds > 0) {
                binding.verifyButton.text = "${seconds}秒后重试"
            } else {
                binding.verifyButton.text = verifyText
            }
            binding.verifyButton.isEnabled = !countDownTimer.isCounting()
        }
    }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // Every edit to any of the three fields re-reads all of them, so it does not matter which
        // field fired.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // When the phone row is hidden, phone keeps its last value, which is empty after
            // reset.
            if (binding.phoneLayout.visibility == View.VISIBLE) {
                // 手机输入
                phone = binding.phoneInput.text.toString()
            }
            code = binding.codeInput.text.toString()
            password = binding.passwordInput.text.toString()

            onInputChanged()
        }
    }

    /**
     * The lambda given before the result callback re-enables the verify button, and the final
     * callback hands the response to onVerifyResult.
     */
    private fun requestVerifyCode() {
        UserBiz.getInstance().sendVerifyCode(
            requireActivity() as BaseActivity,
            phone,
            {
                binding.verifyButton.isEnabled = true
            }
        ) {
            onVerifyResult(it)
        }
    }

    override fun onStart() {
        super.onStart()
        // Clearing runs before the watchers are attached on first start, so those setText calls do
        // not trigger onInputChanged then.
        reset()
        binding.agreeCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // A checked box shows the password as plain text, and an unchecked box masks it.
                binding.passwordInput.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                binding.passwordInput.transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
            // 切换后将EditText光标置于结尾
            // 注意这里要获取EditText的内容而不是hint的内容
            binding.passwordInput.setSelection(binding.passwordInput.text.length)
        }
        binding.verifyButton.setOnClickListener {
            if (TextUtil.isValidPhone(baseActivity, phone)) {
                requestVerifyCode()
            } else {
                baseActivity.showToast(getString(R.string.phone_error))
            }
        }

        // Removing each watcher before adding it keeps a single registration per field when
        // onStart runs again; a duplicate would call onInputChanged twice per edit.
        binding.continueLayout.isEnabled = false
        binding.codeInput.removeTextChangedListener(textWatcher)
        binding.phoneInput.removeTextChangedListener(textWatcher)
        binding.passwordInput.removeTextChangedListener(textWatcher)
        binding.codeInput.addTextChangedListener(textWatcher)
        binding.phoneInput.addTextChangedListener(textWatcher)
        binding.passwordInput.addTextChangedListener(textWatcher)
        binding.verifyButton.isEnabled = false
        // Continue and verify start disabled, and this call lets a subclass recompute their state
        // for the now-empty fields.
        onInputChanged()
    }

    private fun reset() {
        phone = ""
        code = ""
        password = ""

        // setCounting(false) after cancel makes isCounting report idle, so later ticks cannot keep
        // the button disabled.
        if (countDownTimer.isCounting()) {
            countDownTimer.cancel()
            countDownTimer.setCounting(false)
        }
        binding.verifyButton.text = verifyText
        binding.codeInput.setText("")
        binding.phoneInput.setText("")
        binding.passwordInput.setText("")
    }

    open fun onInputChanged() {

    }

    /**
     * A null result changes nothing. A failure shows a toast and re-enables the button. Success
     * moves focus to the code field with the keyboard open and starts the countdown.
     */
    fun onVerifyResult(result: NetResultEntity?) {
        if (result == null) {
            return
        }
        if (!result.isSuccess) {
            requireActivity().showToastRes(R.string.verifycode_error)

            binding.verifyButton.isEnabled = true
            return
        }
        binding.codeInput.requestFocus()
        KeyboardUtil.showKeyboard(binding.codeInput)
        countDownTimer.start()
    }
}
