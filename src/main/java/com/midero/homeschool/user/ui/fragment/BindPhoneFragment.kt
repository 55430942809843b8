/*
 * On continue, the phone is checked with TextUtil.isValidPhone. If it passes,
 * accountViewModel.bindPhone gets the phone, password and code; otherwise an error toast is shown.
 * onInputChanged enables the buttons only for an 11-character phone and a 4-character code.
 */
package com.midero.homeschool.user.ui.fragment

import android.view.View
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.util.TextUtil
import com.midero.homeschool.util.showToast

/**
 * Account form cut down to the phone and code inputs by hiding the password layout and the
 * current-phone text.
 */
class BindPhoneFragment : BaseAccountFragment() {
    /**
     * The setup runs on every start, and each run replaces the previous click listener.
     */
    override fun onStart() {
        super.onStart()
        binding.passwordLayout.visibility = View.GONE
        binding.phoneText.visibility = View.GONE
        binding.titleText.setText(R.string.bind_phone_str)
        binding.continueLayout.setOnClickListener { onPhoneBindClick(it) }
    }

    private fun onPhoneBindClick(view: View) {
        if (TextUtil.isValidPhone(baseActivity, phone)) {
            // The password is still passed, even though its input layout is hidden.
            accountViewModel.bindPhone(activity as BaseActivity, phone, password, code)
        } else {
            baseActivity.showToast(getString(R.string.phone_error))
        }
    }

    override fun onInputChanged() {
        // For example, a 10-character phone keeps the verify button off. An 11-character phone
        // with a 3-character code enables verify but keeps continue off.
        binding.verifyButton.isEnabled = phone != null && phone?.length == 11
        binding.continueLayout.isEnabled =
            code != null && code!!.length == 4 && phone != null && phone!!.length == 11
    }
}
