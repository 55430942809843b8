/*
 * Clears the parent lock once the user confirms an SMS verification code sent to the phone stored
 * for the current user. onCreate shows the masked phone, closes the page when the shared lock
 * state says no lock is set, and wires two throttled buttons. The verify button requests a code,
 * and onVerifyResult starts the countdown only when the send succeeds. The clear button passes the
 * typed code to the view model.
 */
package com.midero.homeschool.user.ui.activity

import android.os.Bundle
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.bindString
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.viewmodel.ParentLockViewModel
import com.midero.homeschool.util.MyCountDownTimer
import com.midero.homeschool.util.TextUtil
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.util.showToastRes
import com.midero.toolkit.util.KeyboardUtil
import com.midero.toolkit.util.ViewClickHelper
import app.binding.ActivityParentLockClearBinding
import com.jakewharton.rxbinding4.widget.textChanges

/**
 * 清除家长锁
 */
@Route(group = "needLogin", path = "/needLogin/ParentLockClear")
class ParentLockClearActivity : BaseActivity() {

    companion object {
        fun startClearPage() {
            val param = Bundle()
            // The path must match the @Route path above; the empty Bundle adds no extras.
            ARouter.getInstance().build("/needLogin/ParentLockClear")
                .with(param).navigation()
        }
    }

    val viewModel: ParentLockViewModel by viewModels()
    val verifyText: String by bindString(R.string.get_verify)

    val binding by lazy { ActivityParentLockClearBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        updateTitle(getString(R.string.parent_lock_clear1))
        // This first reads the lazy timer, so it is built and observing the lifecycle before any
        // send result can start it.
        lifecycle.addObserver(countDownTimer)

        val userInfo = UserBiz.getInstance().getCurrentUserInfo()

        binding.tvPhone.text = "${getString(R.string.phone)}： ${
            TextUtil.maskPhone(
                this,
                userInfo?.phone ?: ""
            )
        }"

        // 未设置家长锁时退出页面
        ParentLockViewModel.lockLiveData.observe(this) {
            // A null value and a lock that is not set are treated the same: both leave the page.
            if (it == null || !it.hasSet()) {
                handleBack()
            }
        }

        // 验证码满 4 位才允许清除
        binding.etVerifyView.textChanges().subscribe {
            // The button is enabled only at exactly four characters; three or five leave it
            // disabled and dimmed to 0.48 alpha.
            binding.btnClearPwd.isEnabled = binding.etVerifyView.text.length == 4
            binding.btnClearPwd.alpha = if (binding.btnClearPwd.isEnabled) 1f else 0.48f
        }

        ViewClickHelper.throttleClick(binding.btnVerify, {
            // The button is disabled before the request so repeated taps cannot send twice. The
            // first callback re-enables it, and the second hands the result to onVerifyResult.
            binding.btnVerify.isEnabled = false
            UserBiz.getInstance().sendVerifyCode(
                this,
                userInfo?.phone ?: "",
                {
                    binding.btnVerify.isEnabled = true
                },
                {
                    onVerifyResult(it)
                }
            )
        })

        ViewClickHelper.throttleClick(binding.btnClearPwd, {
            viewModel.verifyLockNumber(this, binding.etVerifyView.text.toString())
        })
    }

    private val countDownTimer: MyCountDownTimer by lazy {
        MyCountDownTimer(60000, 1000) { millisUntilFinished ->
            binding.btnVerify.text =
                (if (millisUntilFinished > 0) "${millisUntilFinished}秒后重试" else verifyText)
            // This reads isRunning rather than the remaining time, so the button stays disabled
            // exactly as long as the timer reports it is running.
            binding.btnVerify.isEnabled = !countDownTimer.isRunning()
        }
    }

    fun onVerifyResult(it: NetResultEntity?) {
        if (it == null) {
            return
        }
        //验证码发送成功 - 获取焦点
        if (it.isSuccess) {

            binding.etVerifyView.requestFocus()
            KeyboardUtil.instance.hideKeyboard(binding.etVerifyView)

            countDownTimer.start()

        } else {
            //验证码发送失败
            this.showToastRes(R.string.verifycode_error)
            // The countdown is not started on failure, so the button is re-enabled right away for
            // another try.
            binding.btnVerify.isEnabled = true
        }
    }
}
