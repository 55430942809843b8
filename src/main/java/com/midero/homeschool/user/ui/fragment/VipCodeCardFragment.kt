/*
 * Second redemption page, where a study-card code is entered. The OK button is enabled only while
 * the code is exactly 16 characters long. A throttled tap sends the text to getStudyCardDiscount
 * on the view model it shares with its activity.
 */
package com.midero.homeschool.user.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.midero.homeschool.BaseFragment
import com.midero.homeschool.R
import com.midero.homeschool.bindView
import com.midero.homeschool.user.viewmodel.VipCodeViewModel
import com.midero.homeschool.view.EditTextWithDel
import com.midero.toolkit.util.ViewClickHelper

class VipCodeCardFragment : BaseFragment() {

    /**
     * activityViewModels gives the VipCodeViewModel instance scoped to the host activity, which is
     * the same one that activity gets from viewModels.
     */
    private val viewModel: VipCodeViewModel by activityViewModels()
    val codeInput by bindView<EditTextWithDel>(R.id.etCode)
    val okButton by bindView<View>(R.id.tvOk)

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // rootView is set before it is returned. Both views are first read in
        // onGlobalLayoutComplete, after this inflation.
        rootView = inflater.inflate(R.layout.fragment_vipcode_card, container, false)
        return rootView
    }

    override fun onGlobalLayoutComplete() {
        super.onGlobalLayoutComplete()
        codeInput.addTextChangedListener(object : TextWatcher {
            // For example, 15 or 17 characters leave the button disabled. Only the length is
            // checked, not which characters are used.
            override fun afterTextChanged(s: Editable?) {
                // The card code is exactly 16 characters long
                okButton.isEnabled = codeInput.text.length == 16
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })
        // The code is sent exactly as typed, with no trimming.
        ViewClickHelper.throttleClick(okButton) {
            viewModel.getStudyCardDiscount(baseActivity, codeInput.text.toString())
        }

    }
}
