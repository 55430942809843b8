/*
 * Shows a redemption-code field and an OK button, both bound from fragment_vipcode_spree. After
 * layout completes, a text watcher enables OK only for a 12-character entry. A throttled click on
 * OK passes the text to the activity-scoped VipCodeViewModel's getSpreeDiscount and records a
 * tracking event.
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
import com.midero.homeschool.system.EventTracker
import com.midero.homeschool.user.viewmodel.VipCodeViewModel
import com.midero.homeschool.view.EditTextWithDel
import com.midero.toolkit.util.ViewClickHelper

class VipCodeSpreeFragment: BaseFragment() {

    /**
     * Scoped to the host activity, so every fragment of that activity shares this VipCodeViewModel
     * instance and any result it holds.
     */
    private val viewModel by activityViewModels<VipCodeViewModel>()

    val codeInput by bindView<EditTextWithDel>(R.id.etCode)

    val okView by bindView<View>(R.id.tvOk)

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflated view is stored in the base class's rootView as well as returned.
        rootView = inflater.inflate(R.layout.fragment_vipcode_spree, container, false)
        return rootView
    }


    override fun onGlobalLayoutComplete() {
        codeInput.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The OK button is only enabled once a full 12-character code has been entered
            override fun afterTextChanged(s: Editable?) {
                // Reads the field itself rather than s; a 13-character paste, for example, leaves
                // OK disabled.
                okView.isEnabled = codeInput.text.length == 12
            }

        })
        ViewClickHelper.throttleClick(okView) {
            // The raw text is sent as typed, without trimming.
            viewModel.getSpreeDiscount(baseActivity, codeInput.text.toString())
            EventTracker.trackEvent(baseActivity, "礼包兑换")
        }
    }
}
