/*
 * Shows a full-screen, undimmed wait dialog playing a looping Lottie animation, and can later
 * switch it to a one-shot completion animation. The root layout is inflated once, lazily, and
 * shared by onCreate, show and showDoneAnimation; animView looks up the animation view inside it
 * on each access. show loads the looping composition from assets and starts it once loading
 * finishes. showDoneAnimation loads a second asset, plays it once and hands animation events to
 * the caller's listener.
 */
package com.midero.homeschool.main.ui.view

import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import animation.AnimationListener
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.toolkit.view.RectangleDrawable

class RbSettingWaitDialog(val activity: BaseActivity) :
    Dialog(activity, R.style.RbSettingWaitDialog) {

    /**
     * Lazy, so the same inflated view serves setContentView and every later animView lookup.
     */
    private val rootViewLazy = lazy {
        return@lazy LayoutInflater.from(activity).inflate(R.layout.view_rb_setting_wait_layout, null, false)
    }
    private val rootView: View
        get() = rootViewLazy.value
    private val animView: LottieAnimationView
        get() = rootView.findViewById<LottieAnimationView>(R.id.loadAnimImgView)
    /**
     * Starts as true, so back presses and outside taps close the dialog.
     */
    private var cancelable = true

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(rootView)
        val window = this.window!!
        val layoutParams = window.attributes
        // No dimming behind the window; with the full-screen size set below, the dialog covers the
        // screen without darkening it.
        layoutParams.dimAmount = 0f
        window.attributes = layoutParams
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Lets the window draw the backgrounds of the system bars.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.CENTER)
        this.setCanceledOnTouchOutside(cancelable)
        this.setCancelable(this.cancelable)
        val bgView = rootView.findViewById<RelativeLayout>(R.id.bgView)
        RectangleDrawable.applyTo(bgView)
    }

    /**
     * super.show runs first so the dialog and its content exist before the animation view is
     * touched. The composition loads asynchronously, and the listener then sets it and plays it,
     * looping because repeatCount is INFINITE.
     */
    override fun show() {
        super.show()
        this.animView.apply {
            repeatCount = LottieDrawable.INFINITE
            LottieCompositionFactory.fromAsset(activity, "AeAnimation/RbSetting.json").addListener{ result ->
                setComposition(result)
                playAnimation()
            }
        }
    }

    private fun applyDoneComposition(animView: LottieAnimationView, result: LottieComposition){
        animView.apply {
            setComposition(result)
            playAnimation()
        }
    }

    /**
     * A repeatCount of 0 makes the done animation play once. The caller's listener is added to the
     * view itself and is not removed here, so it stays for later animations, and each call adds it
     * again.
     */
    fun showDoneAnimation(simpleAnimator: AnimationListener) {
        val animView = animView
        animView.apply {
            repeatCount = 0
            addAnimatorListener(simpleAnimator)
            LottieCompositionFactory.fromAsset(activity, "AeAnimation/RbSettingDone.json").addListener{result ->
                applyDoneComposition(animView, result)
            }
        }
    }

    companion object {
        fun create(activity: BaseActivity): RbSettingWaitDialog {
            return RbSettingWaitDialog(activity)
        }
    }
}
