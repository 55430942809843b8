/*
 * Builds an on-screen keyboard inside a RelativeLayout. On first attachment it sets padding, takes
 * the key layout from the subclass hook createKeyView and adds it, then styles and wires every
 * KeyView child of gridLayout. After the first global layout it reports readiness and slides the
 * parent view in. Subclasses must set gridLayout inside createKeyView, because initKeys runs right
 * after it and does nothing while gridLayout is null. Key clicks reach the registered
 * KeyEventListener as a category plus the key's value, and the ready and animation-end lambdas
 * must be set before those events fire.
 */
package com.midero.homeschool.oralcalculation.ui.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import androidx.gridlayout.widget.GridLayout
import com.midero.homeschool.R
import com.midero.toolkit.util.dpToPx
import animation.AnimationListener

/**
 * 口算键盘基类，子类通过 [createKeyView] 提供键盘布局
 */
open class OcKeyboardView(val ctx: Context,
                          val attrs: AttributeSet?,
                          val defStyleAttr: Int) : RelativeLayout(ctx, attrs, defStyleAttr) {

    /**
     * VALUE, DELETE and DONE are the categories passed to onKeyEvent and matched against each
     * KeyView's keyCategory.
     */
    annotation class KeyCategory {
        companion object {
            /** 键值  */
            const val VALUE = 0
            /** 删除键  */
            const val DELETE = 1
            /** 确定键  */
            const val DONE = 2
        }
    }

    /** 键盘事件回调  */
    interface KeyEventListener {
        fun onKeyEvent(@KeyCategory keyCategory: Int, value: String?)
    }

    constructor(ctx: Context, attrs: AttributeSet?) : this(ctx, attrs, 0)
    constructor(ctx: Context) : this(ctx, null, 0)

    protected val halfPadding = dpToPx(ctx, 4f)

    protected var keyView: View? = null
    protected var gridLayout: GridLayout? = null
    protected var keyEventListener: KeyEventListener? = null

    private var attached = false
    private var animEnd: (() -> Unit)? = null
    private var readyListener: (() -> Unit)? = null

    /**
     * The base returns null, so nothing is added and no keys are wired unless a subclass overrides
     * this.
     */
    open protected fun createKeyView(context: Context, attrs: AttributeSet?, defStyleAttr: Int): View? {
        return null
    }

    /**
     * Runs once, on the first global layout after attachment, just before the slide-in animation
     * starts.
     */
    open protected fun onKeyboardReady() {
        readyListener?.invoke()
    }

    fun setOnReadyListener(listener: () -> Unit) {
        readyListener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only the first attachment proceeds, so attaching again does not add a second key view or
        // register another layout listener.
        synchronized(this) {
            if (!attached) {
                attached = true
            } else {
                return
            }
        }
        // Left, right and bottom get three times halfPadding, which is 3 × 4dp = 12dp; the top
        // gets none.
        val halfDp = 3 * halfPadding
        setPadding(halfDp, 0, halfDp, halfDp)
        // 初始化键盘布局
        keyView = createKeyView(context, attrs, defStyleAttr)
        keyView?.let { addView(it) }
        initKeys()
        // Height is only known after layout, so readiness and the animation wait for it, and the
        // listener removes itself so it fires once.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                onKeyboardReady()
                animateIn(this@OcKeyboardView, this@OcKeyboardView.height.toFloat())
            }
        })
    }

    fun setAnimEnd(animEnd: () -> Unit) {
        this.animEnd = animEnd
    }

    /**
     * Moves the parent, not this view, from half of deltaHeight below down to its resting place
     * over 200 ms; a 600 px tall keyboard starts the parent 300 px lower. The parent becomes
     * visible when the animation starts, and animEnd is called when it ends.
     */
    private fun animateIn(target: View, deltaHeight: Float) {
        val parentView = target.parent as View
        val animators = arrayListOf<Animator>()
        val animatorY = ObjectAnimator.ofFloat(parentView, View.TRANSLATION_Y,
                deltaHeight / 2, 0f)
        animators.add(animatorY)
        val animatorSet = AnimatorSet()
        animatorSet.duration = 200
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.playTogether(animators)
        animatorSet.addListener(object : AnimationListener() {
            override fun onAnimationEnd(animation: Animator) {
                animEnd?.invoke()
            }

            override fun onAnimationStart(animation: Animator) {
                parentView.visibility = View.VISIBLE
            }
        })
        animatorSet.start()
    }

    /**
     * Only direct KeyView children of gridLayout are handled; DELETE and DONE keys get halfPadding
     * plus 2dp, and every other key gets halfPadding.
     */
    private fun initKeys() {
        gridLayout?.let {
            val keyCount = it.childCount
            if (keyCount > 0) {
                for (i in 0 until keyCount) {
                    (it.getChildAt(i) as? KeyView)?.let { keyView ->
                        when (keyView.keyCategory) {
                            KeyCategory.DELETE,
                            KeyCategory.DONE -> keyView.setContentDrawable(halfPadding + dpToPx(ctx, 2f))
                            else -> keyView.setContentDrawable(halfPadding)
                        }
                        setKeyClick(keyView)
                    }
                }
            }
        }
    }

    fun setDoneKeyTxt(txt: String) {
        // Searches this whole view tree for the done key and changes nothing if it is absent.
        findViewById<KeyView>(R.id.define_keyboard_done)?.text = txt
    }

    /** 设置键点击事件  */
    protected fun setKeyClick(itemView: KeyView) {
        // The listener is read at click time, so one set after the keys were wired still gets
        // events; with none set, clicks are dropped.
        itemView.setOnClickListener {
            val keyEventView = it as KeyView
            if (keyEventListener != null) {
                keyEventListener!!.onKeyEvent(keyEventView.keyCategory, keyEventView.value)
            }
        }

    }

    fun setKeyboardEventListener(keyEventListener: KeyEventListener) {
        this.keyEventListener = keyEventListener
    }

}
