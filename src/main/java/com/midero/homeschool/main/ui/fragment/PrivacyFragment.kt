/*
 * Shows a full-screen privacy consent dialog that cannot be dismissed with back or outside taps.
 * The user must tick the agreement checkbox. When it is ticked, the OK button stores consent in
 * preferences, asks the activity-scoped PrivacyViewModel to check authorization, and closes the
 * dialog. Pressing OK without the tick finishes the host activity instead. Two clickable spans in
 * the description text open agreement pages in WebViewActivity. The companion start shows the
 * dialog on the given activity's fragment manager.
 */
package com.midero.homeschool.main.ui.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.binding.DialogPrivacyBinding
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.viewmodel.PrivacyViewModel
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.user.ui.fragment.BaseLoginFragment
import com.midero.toolkit.util.setThrottledClickListener
import preference.PreferenceHelper

class PrivacyFragment : DialogFragment() {
    lateinit var vBinding: DialogPrivacyBinding

    /**
     * activityViewModels shares this instance with the host activity and its other fragments, so
     * checkPrivacyAuthorized acts on the activity-level model.
     */
    private val viewModel: PrivacyViewModel by activityViewModels()
    /**
     * These are lazy because resources need an attached fragment; they are first read inside click
     * handlers, after attachment.
     */
    private val agreeAgreementStr2 by lazy { resources.getString(R.string.agree_agreement_2) }
    private val agreeAgreementStr3 by lazy { resources.getString(R.string.agree_agreement_3) }
    private val grayTxtColor by lazy { resources.getColor(R.color.font_color_tertiary) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0xFFFFFF))
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Together with the flag set in onCreateView, this leaves the OK button as the only way to
        // leave the dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // DialogFragment reapplies its own cancelable flag to the dialog, so this setting is what
        // keeps back presses from closing it.
        isCancelable = false
        vBinding = DialogPrivacyBinding.inflate(inflater, container, false)
        // A fully transparent highlight stops a tapped span from flashing a background color.
        vBinding.contentView.highlightColor = 0x00000000
        // Without LinkMovementMethod, the ClickableSpan onClick callbacks never fire.
        vBinding.contentView.movementMethod = LinkMovementMethod.getInstance()
        // The spans use fixed character offsets (62–68 and 69–75) into this string resource. If
        // the text is edited or translated, these ranges must be updated or other characters
        // become the links. Offsets past the string's length make setSpan throw.
        val source = SpannableString(resources.getString(R.string.authorize_des_str))
        // user agreement
        source.setSpan(object : BaseLoginFragment.ColorClickableSpan(resources.getColor(R.color.font_color_yellow)) {
            override fun onClick(widget: View) {
                // The cast requires the host to be a BaseActivity; any other host throws
                // ClassCastException.
                WebViewActivity.startWithUrl(requireActivity() as BaseActivity, AppConfig.getPrivacyUrl())
            }
        }, 62, 68, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // privacy agreement
        source.setSpan(object : BaseLoginFragment.ColorClickableSpan(resources.getColor(R.color.font_color_yellow)) {
            override fun onClick(widget: View) {
                WebViewActivity.startWithUrl(requireActivity() as BaseActivity, "https://www.app.example/privacy.html")
            }
        }, 69, 75, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        vBinding.contentView.text = source

        // The row toggles the checkbox itself, throttled to 200 ms so a burst of taps counts once.
        // The OK button then switches between the primary style with agree_agreement_3 and the
        // gray style with agree_agreement_2.
        vBinding.cbAgreeAgreementBtn.setThrottledClickListener(200L) {
            vBinding.cbAgreeAgreement.isChecked = !vBinding.cbAgreeAgreement.isChecked
            if (vBinding.cbAgreeAgreement.isChecked) {
                vBinding.btnOk.setBackgroundResource(R.drawable.selector_btn_primary)
                vBinding.btnOk.setTextColor(Color.WHITE)
                vBinding.btnOk.text = agreeAgreementStr3
            } else {
                vBinding.btnOk.setBackgroundResource(R.drawable.oval_shape_gray_f6f6f5)
                vBinding.btnOk.setTextColor(grayTxtColor)
                vBinding.btnOk.text = agreeAgreementStr2
            }
        }
        vBinding.btnOk.setThrottledClickListener {
            if (vBinding.cbAgreeAgreement.isChecked) {
                // The consent flag is written before the view model check runs.
                PreferenceHelper.put(requireActivity(), "user_give_authorize", true, "GLOBAL_USER_SETTING")
                viewModel.checkPrivacyAuthorized(requireActivity() as BaseActivity)
                dismiss()
            } else {
                // Declining closes the whole host activity rather than just the dialog.
                requireActivity().finish()
            }
        }
        return vBinding.root
    }


    companion object {
        /**
         * Shown with an empty tag; each call creates and shows a new instance.
         */
        fun start(activity: BaseActivity) {
            val privacyPolicyFragment = PrivacyFragment()
            privacyPolicyFragment.show(activity.supportFragmentManager, "")
        }
    }
}
