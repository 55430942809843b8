/*
 * Password-change screen built on the shared account form: it hides the phone input and fills the
 * masked phone label and the stored phone from the observed user info. When continue is tapped, it
 * sends the new password together with the verification code to accountViewModel.
 */
package com.midero.homeschool.user.ui.fragment

import android.view.View
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.UserInfo
import com.midero.homeschool.util.TextUtil

class ModifyPasswordFragment: BaseAccountFragment() {
    private var userInfo: UserInfo? = null

    override fun onInputChanged() {
        // Continue is enabled only for a code of exactly 4 characters and a password of at least
        // 6, so a 3-character code or a 5-character password keeps it off.
        binding.continueLayout.isEnabled = !code.isNullOrEmpty() && code.length == 4
                && !password.isNullOrEmpty() && password.length >= 6
    }

    override fun onStart() {
        super.onStart()
        UserBiz.getInstance().observeUserInfo(this) { info ->
            userInfo = info
            // A missing user or phone becomes an empty number, which is both masked for display
            // and stored as phone.
            val mobile = userInfo?.phone ?: ""
            binding.phoneText.text = TextUtil.maskPhone(context!!, mobile)
            phone = mobile
        }
        binding.phoneLayout.visibility = View.GONE
        // The verify button is enabled at once, since no phone has to be typed on this screen.
        binding.verifyButton.isEnabled = true
        binding.titleText.setText(R.string.modify_pass_str)
        binding.continueLayout.setOnClickListener {
            accountViewModel.modifyPassword(activity as BaseActivity, password, code)
        }
    }
}
