/*
 * Shows a full-screen, non-cancelable dialog that offers to update a periodically refreshed data
 * set. Declining starts a cache clear in the background and closes the dialog at once. Accepting
 * shows the activity's loading dialog and runs the view model's clearFlowSetting. When that
 * finishes, it hides the loading dialog, calls the caller's callback and closes. The callback
 * lives only in the constructor, so a system-recreated instance dismisses itself in onCreate.
 */
package com.midero.homeschool.main.ui.fragment

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.viewmodel.EditionSettingViewModel
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.toolkit.thirdparty.reactivex.RxHelper
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.midero.toolkit.util.ViewClickHelper

/**
 * 存在定期更新数据集的弹窗提示
 */
class UpdateFlowFragment(val updateCompleteCallback: () -> Unit = {}) : DialogFragment() {

    val baseActivity: BaseActivity by lazy { requireActivity() as BaseActivity }

    // Taken from the activity's ViewModelProvider, so the dialog shares the VipStudyViewModel
    // instance with the hosting activity.
    val viewModel: VipStudyViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ViewModelProvider(requireActivity()).get(VipStudyViewModel::class.java)
    }

    lateinit var rootView: View

    // Both lazy button lookups read rootView, so they may only be touched after onCreateView has
    // inflated it.
    val btnNot: TextView by lazy {
        rootView.findViewById(R.id.btnNot)
    }

    val btnOk: TextView by lazy {
        rootView.findViewById(R.id.btnOk)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored by the system without the caller's callback, it closes.
        if (savedInstanceState != null) {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // A fully transparent background plus a match-parent window lets the inflated layout
            // draw its own backdrop across the screen.
            window?.setBackgroundDrawable(ColorDrawable(0x00FFFFFF))
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Back presses and outside touches cannot close the dialog, so only its two buttons
            // end it.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = LayoutInflater.from(baseActivity)
            .inflate(R.layout.dialog_update_flow_view, container, false)

        with(ViewClickHelper) {
            throttleClick(btnNot) {
                // The context is captured before the async call, since dismiss follows right away
                // and the fragment may detach before the work runs.
                val ctx = requireContext()
                // The lambda returns an empty string only so the call has a String result for the
                // no-op observer.
                RxHelper.execute({
                    EditionSettingViewModel.requestClearCache(ctx, false)
                    ""
                }, RxObserver<String>({ }))
                dismiss()
            }

            throttleClick(btnOk) {
                baseActivity.showLoadingDialog()
                // Dismissal waits for clearFlowSetting's completion callback. Until then, the
                // loading dialog covers the screen.
                viewModel.clearFlowSetting {
                    baseActivity.dismissLoadingDialog()
                    updateCompleteCallback.invoke()
                    dismiss()
                }
            }
        }
        return rootView
    }

    companion object {

        fun show(activity: BaseActivity, updateCompleteCallback: () -> Unit) {
            // Each call shows a new instance under an empty tag.
            UpdateFlowFragment(updateCompleteCallback).show(activity.supportFragmentManager, "")
        }
    }
}
