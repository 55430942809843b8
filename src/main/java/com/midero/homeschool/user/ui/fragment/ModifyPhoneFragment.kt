/*
 * Reuses the account form to change the phone number. It hides the password and current-phone
 * views, then sets the title and the phone hint. On continue it validates the phone and calls
 * modifyPhone with only the phone and the code, or shows an error toast. The buttons follow the
 * same rule: 11 characters for the phone and 4 for the code.
 */
package com.midero.homeschool.user.ui.fragment

import android.view.View
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.util.TextUtil
import com.midero.homeschool.util.showToast

class ModifyPhoneFragment : BaseAccountFragment() {
    override fun onStart() {
        super.onStart()
        binding.passwordLayout.visibility = View.GONE
        binding.phoneText.visibility = View.GONE
        binding.titleText.setText(R.string.modify_phone_str)
        binding.phoneInput.setHint(R.string.modify_phone_hint)
        binding.continueLayout.setOnClickListener { onModifyPhoneClick(it) }
    }

    private fun onModifyPhoneClick(view: View) {
        if (TextUtil.isValidPhone(baseActivity, phone)) {
            // The cast throws if the host activity is not a BaseActivity.
            accountViewModel.modifyPhone(activity as BaseActivity, phone, code)
        } else {
            baseActivity.showToast(getString(R.string.phone_error))
        }
    }

    override fun onInputChanged() {
        binding.verifyButton.isEnabled = phone != null && phone?.length == 11
        // Both lengths must match exactly; a 5-character code keeps continue disabled.
        binding.continueLayout.isEnabled =
            code != null && code!!.length == 4 && phone != null && phone!!.length == 11
    }
}
