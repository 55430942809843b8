/*
 * Shared form behind the login, registration and password pages: subclasses provide submit() and
 * may narrow isInputValid(). onDelayedLayout wires the code and password fields so that each text
 * change copies them into account and password and enables the confirm button only for valid
 * input. The button then calls submit(), which subclasses wrap in showLoading and hideLoading.
 * Touching or focusing a field stores a scroll action in pendingAction, and onKeyboardShown posts
 * it once. A help line offers a phone call, which is retried through request code 1000 after a
 * permission grant, and a customer-service chat.
 */
package com.midero.homeschool.user.ui.fragment

import android.Manifest
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding4.widget.textChanges
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.PermissionHelper
import com.midero.homeschool.R
import com.midero.homeschool.util.DeviceInfo
import com.midero.toolkit.util.ViewClickHelper
import app.customerservice.QiyuServiceHelper
import app.binding.AccountPasswordLayoutBinding

/**
 * 账号密码页面（登录@账号密码登录，注册@账号密码注册）
 */
abstract class AccountPasswordFragment : BaseLoginFragment() {

    /**
     * Both are written only by updateButtonState, from etPwdView and codeView, so they hold what
     * the fields last showed.
     */
    protected var password: String = ""
        private set
    protected var account: String = ""
        private set
    /**
     * Assigned in createContentView; reading it before then throws, because it is lateinit.
     */
    lateinit var binding: AccountPasswordLayoutBinding
    private var tipText: String = ""
    /**
     * Holds at most one action: a newer touch or focus replaces one that has not run, and
     * onKeyboardShown consumes it.
     */
    private var pendingAction: Runnable? = null

    abstract fun submit()

    /**
     * 帮助电话号码
     */
    val helpPhone: String by lazy {
        // Lazy, so getString runs only on first use, once the fragment has a context.
        getString(R.string.help_phone)
    }
    val customerLabel: String by lazy {
        getString(R.string.online_customer_service_label_str)
    }

    override fun createContentView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to container; the returned root becomes the fragment's
        // content.
        binding = AccountPasswordLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDelayedLayout() {
        super.onDelayedLayout()
        // Starts disabled; the first updateButtonState sets the real state.
        binding.btnOkLayout.isEnabled = false
        binding.btnOk.isEnabled = false
        // The phone number line shows loginViewModel.account, not the values typed into the
        // fields.
        tipText = loginViewModel.account
        binding.phoneNumberView.visibility = View.VISIBLE
        binding.phoneNumberView.text = tipText
        // Puts back input still held in account and password when the view is built again for the
        // same fragment instance.
        if (!TextUtils.isEmpty(account)) {
            codeView!!.setText(account)
        }
        if (!TextUtils.isEmpty(password)) {
            binding.etPwdView.setText(password)
        }

        binding.etPwdView.transformationMethod = PasswordTransformationMethod.getInstance()
        binding.btnPwdEye.setOnCheckedChangeListener { _, isChecked ->
            binding.etPwdView.transformationMethod = if (isChecked)
                PasswordTransformationMethod.getInstance()
            else
                HideReturnsTransformationMethod.getInstance()
            // Keeps the cursor at the end of the text after the transformation changes.
            binding.etPwdView.setSelection(
                binding.etPwdView.text!!.length
            )
        }

        ViewClickHelper.throttleClick(binding.btnOkLayout) { submit() }

        // RxBinding's textChanges emits the current text on subscribe, so updateButtonState runs
        // once right away and again on every edit to either field.
        codeView?.textChanges()?.subscribe { updateButtonState() }

        binding.etPwdView.textChanges().subscribe { updateButtonState() }

        // 点击密码输入框，推起软键盘(然后确定按钮显示在屏幕内)
        binding.etPwdView.setOnTouchListener { _, _ ->
            deferUntilKeyboardShown {
                val targetY = binding.btnOkLayout.y + binding.btnOkLayout.height
                // Scrolls so the bottom of btnOkLayout lines up with the bottom of the scroll
                // view: with y 900, height 100 and a scroll view 600 high, it scrolls to 400.
                binding.scrollView.smoothScrollTo(0, (targetY - binding.scrollView.height).toInt())
            }
            // Returning false leaves the touch to the EditText, so it still takes focus and places
            // the cursor.
            false
        }

        // 密码到获取焦点，推起软键盘后(确定按钮显示在屏幕内)
        binding.etPwdView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                deferUntilKeyboardShown {
                    val targetY = binding.btnOkLayout.y + binding.btnOkLayout.height
                    binding.scrollView.smoothScrollTo(
                        0, (targetY - binding.scrollView.height).toInt()
                    )
                }
            }
        }

        showHelpText(View.VISIBLE)
    }

    /**
     * 更新按钮状态
     */
    private fun updateButtonState() {
        // Runs on each text change of either field; account takes codeView's text.
        this.password = binding.etPwdView.text.toString()
        account = codeView?.text.toString()
        // btnOk copies the layout's enabled state so that both stay in step.
        binding.btnOkLayout.isEnabled = isInputValid()
        binding.btnOk.isEnabled = binding.btnOkLayout.isEnabled
    }

    /**
     * 验证输入内容
     */
    open fun isInputValid(): Boolean {
        // 是否是有效密码
        return isValidPassword(password) && isValidCode(account)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1000 is the request code the help-text span passes to callPhone; once the permission is
        // granted, the call is retried with false and no request code.
        if (1000 == requestCode) {
            val context = requireContext()
            if (PermissionHelper.hasPermission(
                    context, Manifest.permission.CALL_PHONE
                )
            ) {
                DeviceInfo.callPhone(this, helpPhone, false)
            }
        }
    }

    /**
     * 显示加载中
     */
    protected open fun showLoading() {
        // Hides btnOk and shows loadingView and mask. Subclasses call this before a request and
        // call hideLoading first in the request's callback, so the button comes back on both
        // success and a null result.
        with(binding) {
            btnOk.visibility = View.GONE
            loadingView.visibility = View.VISIBLE
            mask.visibility = View.VISIBLE
        }
    }


    /**
     * 隐藏加载中
     */
    protected open fun hideLoading() {
        with(binding) {
            btnOk.visibility = View.VISIBLE
            loadingView.visibility = View.GONE
            mask.visibility = View.GONE
        }
    }

    override fun onKeyboardShown(keyboardHeight: Int) {
        // Posts the action to handler instead of running it inside this callback; clearing the
        // field makes each stored action run at most once.
        pendingAction?.let {
            handler.post(it)
            pendingAction = null
        }
    }

    /**
     * Nothing happens on hide; an action that has not run stays stored until the next
     * onKeyboardShown.
     */
    override fun onKeyboardHidden() {
    }

    /**
     *  显示帮助文本
     */
    protected fun showHelpText(visibility: Int) {
        if (visibility == View.VISIBLE) {
            // The formatted text must contain both helpPhone and customerLabel: each indexOf gives
            // a span start, and the span end adds that label's length.
            val fullString = getString(R.string.code_faq_hint_str, helpPhone)
            val helpPhoneStrStartPos = fullString.indexOf(helpPhone)
            val ss = SpannableString(fullString)
            ss.setSpan(
                object : BaseLoginFragment.ColorClickableSpan() {
                    override fun onClick(widget: View) {
                        // Passes true and request code 1000, which onRequestPermissionsResult
                        // matches.
                        DeviceInfo.callPhone(
                            this@AccountPasswordFragment, helpPhone, true, 1000
                        )
                    }
                },
                helpPhoneStrStartPos,
                helpPhoneStrStartPos + helpPhone.length, // 不包括特殊结尾
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            val customStrStartPos = fullString.indexOf(customerLabel)
            ss.setSpan(
                LoginRegisterSpan(),
                customStrStartPos,
                customStrStartPos + customerLabel.length, // 不包括特殊结尾
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            binding.codeFaqHintView.text = ss
            // The transparent highlight hides the tap highlight, and LinkMovementMethod is what
            // delivers taps to the clickable spans.
            binding.codeFaqHintView.highlightColor = Color.TRANSPARENT
            binding.codeFaqHintView.movementMethod =
                LinkMovementMethod.getInstance()
        }
        // Visibility and centring apply for any value; the spanned text is built only for VISIBLE.
        binding.codeFaqHintView.visibility = visibility
        binding.codeFaqHintView.gravity = Gravity.CENTER
    }

    protected fun deferUntilKeyboardShown(action: Runnable) {
        // Only stores the action; nothing runs until onKeyboardShown is next called.
        pendingAction = action
    }

    private class LoginRegisterSpan : BaseLoginFragment.ColorClickableSpan() {
        override fun onClick(view: View) {
            // Needs the view's context to be a BaseActivity, or the cast throws
            // ClassCastException.
            QiyuServiceHelper.openServiceChat(view.context as BaseActivity, "", "登录注册", "")
        }
    }

    /**
     * 设置可点击文本
     */
    protected fun setClickableText(tv: TextView, str: String, click: (View) -> Unit) {
        // The span covers the whole string, so a tap anywhere on the text calls click.
        val ss = SpannableString(str)
        // (从0至end,是包括start不包括end）
        ss.setSpan(
            CallbackClickSpan(click), 0, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        tv.text = ss
        tv.highlightColor = Color.TRANSPARENT
        tv.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * 回调点击
     */
    private class CallbackClickSpan(
        private val click: (View) -> Unit,
    ) : ClickableSpan() {
        override fun onClick(view: View) {
            click(view)
        }

        override fun updateDrawState(ds: TextPaint) {
            // Draws the clickable text grey and without the default link underline.
            ds.color = Color.parseColor("#777B8B")

            ds.isUnderlineText = false
        }
    }
}
