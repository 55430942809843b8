/*
 * Shows a full-screen reward animation in a dialog and closes it when the user taps the layout or
 * when the animation finishes. The companion show creates the fragment, stores the optional
 * DismissCallback and adds it to the activity's fragment manager. Once the dialog exists, its
 * window is made transparent and full size. The Lottie asset loads asynchronously and plays only
 * after it arrives. Both closing paths call the callback before dismissing, so the caller hears of
 * every close made through them.
 */
package com.midero.homeschool.main.ui.fragment

import android.animation.Animator
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import app.binding.RewardFragmentBinding
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.midero.homeschool.BaseActivity

class RewardGotDialogFragment : DialogFragment() {
    /**
     * Set in onCreateView; the click handler and the animation listener both read it later.
     */
    lateinit var vBinding: RewardFragmentBinding
    var dismissListener: DismissCallback? = null

    companion object {
        fun show(activity: BaseActivity, dismissListener: DismissCallback? = null) {
            val rewardGotDialogFragment = RewardGotDialogFragment()
            rewardGotDialogFragment.dismissListener = dismissListener
            rewardGotDialogFragment.show(activity.supportFragmentManager, "")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.dialog?.let {
            // The ColorDrawable's alpha byte is zero, so the area behind the layout is
            // transparent. This needs the dialog's window, which exists by this callback.
            it.window?.setBackgroundDrawable(ColorDrawable(0x00FFFFFF))
            it.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        vBinding = RewardFragmentBinding.inflate(inflater, container, false)
        dialog?.let {
            // requestWindowFeature has to be called before the dialog's content is added, so it
            // sits here in onCreateView.
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            it.setCanceledOnTouchOutside(true)
        }
        return vBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vBinding.frameLayout.setOnClickListener {
            onCloseClick(it)
        }
        // Loading is asynchronous. Until the composition arrives, the animation view is empty and
        // only the tap can close the dialog.
        LottieCompositionFactory.fromAsset(context, "AeAnimation/AniGetreward.json")
            .addListener{ composition ->
                onCompositionLoaded(composition)
            }
    }

    private fun onCloseClick(view: View) {
        vBinding.animView.cancelAnimation()
        dismissListener?.let {
            it.onDismiss()
        }
        dismiss()
    }

    private fun onCompositionLoaded(composition: LottieComposition) {
        vBinding.animView.setComposition(composition)
        vBinding.animView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            // Closing on end makes the dialog dismiss itself once the animation has played
            // through, without any tap.
            override fun onAnimationEnd(animation: Animator) {
                dismissListener?.let {
                    it.onDismiss()
                }
                dismiss()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }
        })
        vBinding.animView.playAnimation()
    }

    interface DismissCallback {
        fun onDismiss()
    }
}
