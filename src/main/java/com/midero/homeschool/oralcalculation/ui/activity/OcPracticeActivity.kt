/*
 * Runs one oral-calculation practice session. The screen shows the current equation with an answer
 * slot, a greyed preview of the next equation, a progress bar and an elapsed-time label. onCreate
 * reads the pre-info from the intent and hands it to the presenter. onGlobalLayoutComplete asks
 * the presenter to load the questions and hooks the start animation, whose end calls
 * presenter.start(). After that the presenter drives the screen through OcPracticeCallback:
 * showComparison slides each new pair of equations in and binds the keyboard, and the end of each
 * slide calls presenter.resume(). onDestroy releases the presenter and clears it, so late
 * animation callbacks use safe calls.
 */
package com.midero.homeschool.oralcalculation.ui.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieListener
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.bindActivityView
import com.midero.homeschool.bindColor
import com.midero.homeschool.main.ui.view.CustomDialog2
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.oralcalculation.model.OcPracticeInfo
import com.midero.homeschool.oralcalculation.model.OcPracticePreInfo
import com.midero.homeschool.oralcalculation.model.OcPracticeResultInfo
import com.midero.homeschool.oralcalculation.presenter.OralCalculationPresenter
import com.midero.homeschool.oralcalculation.ui.view.OcAnswerView
import com.midero.homeschool.oralcalculation.ui.view.OcPracticeCallback
import com.midero.homeschool.oralcalculation.ui.view.RoundIconDrawable
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.setFullScreen
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.util.dpToPxFloat
import animation.AnimationListener

/**
 * The presenter calls back into this screen through the OcPracticeCallback overrides below.
 */
class OcPracticeActivity : BaseActivity(), OcPracticeCallback {
    /**
     * Text colour for the current equation; the next-equation preview uses its own fixed grey.
     */
    val textColor by bindColor(R.color.black)
    private val curExpressionLayout by bindActivityView<LinearLayout>(R.id.curOcExpressionLayout)
    private val nextExpressionLayout by bindActivityView<LinearLayout>(R.id.nextOcExpressionLayout)
    private val startPracticeAnimationView by bindActivityView<LottieAnimationView>(R.id.startPracticeAnimationView)
    private val startPracticeAnimationLayer by bindActivityView<RelativeLayout>(R.id.startPracticeAnimationLayer)
    private val progressBarView by bindActivityView<ProgressBar>(R.id.progressBarView)
    private val progressTextView by bindActivityView<TextView>(R.id.progressTxtView)
    private val progressTotalTextView by bindActivityView<TextView>(R.id.progressTotalTxtView)
    private val keyView by bindActivityView<RelativeLayout>(R.id.keyView)
    private val useTimeView by bindActivityView<TextView>(R.id.useTimeView)

    /**
     * Read from the "__DATA" extra in onCreate and passed to the presenter unchanged, even when
     * the extra is absent.
     */
    private var preInfo: OcPracticePreInfo? = null

    /**
     * Holds the current equation row. During a swap it briefly holds both the outgoing and the
     * incoming view, and the outgoing one is removed when the animation ends.
     */
    private val curExpLayout: FrameLayout by lazy {
        val layout = FrameLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                MATCH_PARENT,
                expAnswerHeight
            )
        }
        layout
    }
    /**
     * 54dp in pixels. It serves as the current row height, the side of the square answer slot and
     * the slide distance for the current row.
     */
    private val expAnswerHeight by lazy {
        dpToPx(this, 54f)
    }
    /**
     * Preview container for the next equation, 40dp high. It is swapped the same way as
     * curExpLayout.
     */
    private val nextExpLayout: FrameLayout by lazy {
        val layout = FrameLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                MATCH_PARENT,
                nextExpAnswerHeight
            )
        }
        layout
    }
    /**
     * The answer slot of the equation on screen, handed to presenter.showKeyboard. It is cleared
     * for every new equation and stays null when that equation has no blank item.
     */
    private var answerView: OcAnswerView? = null
    private val nextExpAnswerHeight by lazy {
        dpToPx(this, 40f)
    }

    /**
     * Kept so that the next showComparison can slide this view out and remove it.
     */
    private var currentExpressionView: View? = null
    /**
     * Created with the activity and set to null in onDestroy. Calls with !! assume the activity
     * has not been destroyed yet.
     */
    private var presenter: OralCalculationPresenter? = OralCalculationPresenter(this)
    /**
     * Guards lastSubmitTime so that two onPracticeEnd calls cannot both pass the 2-second check.
     */
    private val lock3 = Any()
    /**
     * Time in epoch milliseconds of the last accepted commit. The starting value of 0 lets the
     * first call through.
     */
    private var lastSubmitTime: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        setFullScreen()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oc_practice)
        // The key must match the one startPractice puts in the bundle.
        preInfo = intent.getParcelableExtra<OcPracticePreInfo>("__DATA")
        presenter!!.setPreInfo(preInfo)
        // These are the first accesses to the lazy containers, so both are created and attached
        // here.
        curExpressionLayout.addView(curExpLayout)
        nextExpressionLayout.addView(nextExpLayout)
    }

    @SuppressLint("RestrictedApi")
    override fun handleBack() {
        // Back is ignored while the start animation is playing.
        if (startPracticeAnimationView.isAnimating) {
            return
        }
        // The positive button does nothing of its own. Only the negative button closes the
        // practice, through ActivityStack.
        CustomDialog2.showTextDialog(this,
            title = getString(R.string.out_practice),
            message = getString(R.string.out_practice_message),
            positive = getString(R.string.continue_practice),
            negative = getString(R.string.quit), listener1 = { _, _ ->
                //继续答题
            }, negativeListener = { _, _ ->
                ActivityStack.instance.finishActivity(this@OcPracticeActivity)
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released before its reference is dropped. After this point the
        // listeners' presenter?.start() and resume() do nothing.
        presenter!!.release2()
        presenter = null
    }

    /**
     * Loading waits for layout because measureScale divides by the container width, which is 0
     * before layout; at 0 every equation would be clamped to half size.
     */
    override fun onGlobalLayoutComplete(rootView: View) {
        presenter!!.loadPracticeInfo(this)
        // Fires when resetPractice plays the animation. On start the overlay is shown and the
        // ready-go sound is requested 100ms later. On end the overlay is hidden and the presenter
        // starts the practice.
        startPracticeAnimationView.addAnimatorListener(object : AnimationListener() {
            override fun onAnimationStart(animation: Animator) {
                startPracticeAnimationLayer.visibility = View.VISIBLE
                handler.postDelayed({ playReadyGo(this@OcPracticeActivity) }, 100L)
            }

            override fun onAnimationEnd(animation: Animator) {
                startPracticeAnimationLayer.visibility = View.GONE
                presenter?.start()
            }
        })
    }

    private fun playReadyGo(activity: OcPracticeActivity) {
        presenter!!.loadReadyGoSound(activity)
    }

    /**
     * The positive button opens the study point and finishes this screen. The negative button
     * finishes it through ActivityStack.
     */
    override fun onPracticeTimeOut() {
        CustomDialog2.showTextDialog(this,
            title = getString(R.string.oc_practice_time_out_title),
            message = getString(R.string.oc_practice_time_out_message),
            positive = getString(R.string.oc_practice_time_out_restart),
            negative = getString(R.string.quit), listener1 = { dialog, which ->
                onTimeOutConfirm(this@OcPracticeActivity, dialog, which)
            }, negativeListener = { dialog, which ->
                onTimeOutCancel(this@OcPracticeActivity, dialog, which)
            })
    }

    /**
     * A repeat call within 2000ms of the last accepted one is ignored. Example: a commit accepted
     * at t=10000 blocks a call at 11500 (1500 apart), but a call at 12000 (2000 apart) commits
     * again.
     */
    override fun onPracticeEnd() {
        synchronized(lock3) {
            // 2秒内重复调用不处理
            if (System.currentTimeMillis() - lastSubmitTime >= 2000L) {
                lastSubmitTime = System.currentTimeMillis()
                presenter!!.commitResult(this)
            }
        }
    }

    override fun updateTimer(useTimeMillis: Long) {
        // Posting to the handler sets the label on the handler's thread, whatever thread calls
        // updateTimer.
        handler.post { updateUseTimeText(this, useTimeMillis) }
    }

    override fun resetPractice() {
        startPracticeAnimationLayer.visibility = View.VISIBLE
        // The composition loads asynchronously from assets. Only once it arrives is it set and
        // played, which fires the listener registered in onGlobalLayoutComplete.
        LottieCompositionFactory.fromAsset(this, "AeAnimation/HandWave.json").addListener(object : LottieListener<LottieComposition> {
            override fun onResult(composition: LottieComposition) {
                startPracticeAnimationView.setComposition(composition)
                startPracticeAnimationView.playAnimation()
            }
        })
    }

    override fun showResult(resultInfo: OcPracticeResultInfo) {
        OcPracticeResultActivity.start(this, resultInfo)
    }

    override fun updateProgress(progress: Int, total: Int) {
        // max is set before progress because ProgressBar clamps progress to the current max.
        // Example: progress 15 and total 20 show "15" and "/20".
        progressBarView.max = total
        progressBarView.progress = progress
        progressTextView.text = progress.toString()
        progressTotalTextView.text = "/${total}"
    }

    override fun showComparison(
        curTopicIndex: Int,
        curTopic: OcPracticeInfo.Equation,
        nextTopicIndex: Int,
        nextTopic: OcPracticeInfo.Equation?
    ) {
        // The previous current view, or null on the first question, which then has nothing to
        // slide out.
        val oldNullableExpressionView = currentExpressionView
        currentExpressionView = buildCurExpression(curExpLayout, curTopic)
        // The new view stays invisible until its animator starts, so it does not appear at its
        // final spot before the translation is applied.
        currentExpressionView!!.visibility = View.INVISIBLE
        curExpLayout.addView(currentExpressionView)
        animateViewSwap(curExpLayout, oldNullableExpressionView, currentExpressionView, expAnswerHeight.toFloat())

        // The preview container's earlier view is taken as its first child.
        val oldNullableNextView = if (nextExpLayout.childCount > 0) {
            nextExpLayout.getChildAt(0)
        } else {
            null
        }
        // A null nextTopic still yields an empty row, which slides in and clears the preview.
        val nextView = buildNextExpression(nextExpLayout, nextTopic)
        nextView.visibility = View.INVISIBLE
        nextExpLayout.addView(nextView)
        animateViewSwap(nextExpLayout, oldNullableNextView, nextView, nextExpAnswerHeight.toFloat())

        // The last argument is true only when there is no next equation.
        presenter!!.showKeyboard(
            this,
            keyView,
            answerView,
            curTopic,
            nextTopic == null
        )
    }

    /**
     * The old view fades to half alpha and moves up by translateDistance, while the new view rises
     * from translateDistance below to its place, all in 200ms. When the animation ends, the old
     * view is removed and the presenter resumed, so each showComparison leads to two resume calls.
     */
    private fun animateViewSwap(
        group: ViewGroup, oldView: View?,
        newView: View?, translateDistance: Float
    ) {
        val animations: MutableList<Animator> = ArrayList()
        if (oldView != null) {
            val oldToHalf = ObjectAnimator.ofFloat(oldView, View.ALPHA, 1f, 0.5f)
            animations.add(oldToHalf)
            val oldToTop =
                ObjectAnimator.ofFloat(oldView, View.TRANSLATION_Y, 0f, -translateDistance)
            animations.add(oldToTop)
        }
        if (newView != null) {
            val newFromBottom =
                ObjectAnimator.ofFloat(newView, View.TRANSLATION_Y, translateDistance, 0f)
            animations.add(newFromBottom)
        }
        val animSet: AnimatorSet = AnimatorSet()
        (animSet.setDuration(200).setInterpolator(AccelerateDecelerateInterpolator()))
        animSet.playTogether(animations)
        animSet.addListener(object : AnimationListener() {
            override fun onAnimationStart(animation: Animator) {
                // Both callers pass a freshly built, non-null view here.
                newView!!.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                group.removeView(oldView)
                presenter?.resume()
            }
        })
        animSet.start()
    }

    /**
     * Returns [scale, natural width, natural height] of the view measured without constraints.
     * scale = container width / (natural width + 10dp), clamped to at least 0.5 and left at 1 when
     * above 1. Example with 10dp = 30px: container 1000, content 1200 gives 1000/1230 ≈ 0.81;
     * content 400 gives 2.33, so 1; content 3000 gives 0.32, so 0.5.
     */
    private fun measureScale(group: ViewGroup, view: View): FloatArray {
        val pair = floatArrayOf(1f, 0f, 0f)
        val widthSpec =
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightSpec =
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        view.measure(widthSpec, heightSpec)
        pair[1] = view.measuredWidth.toFloat()
        pair[2] = view.measuredHeight.toFloat()
        var scale: Float = group.width / (pair[1] + dpToPxFloat(this, 10f))
        if (scale < 0.5f) {
            scale = 0.5f
        }
        if (0.5f <= scale && scale <= 1.0f) {
            pair[0] = scale
        }
        return pair
    }

    /**
     * Builds one TextView per equation item inside a row.
     */
    private fun buildCurExpression(group: ViewGroup, topic: OcPracticeInfo.Equation): View {
        val expressionLayout = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
            val lp = FrameLayout.LayoutParams(WRAP_CONTENT, expAnswerHeight)
            lp.gravity = Gravity.CENTER
            layoutParams = lp
        }
        // Cleared so the keyboard never receives the previous equation's slot. If several items
        // are blank, the last one ends up in answerView.
        answerView = null
        topic.items?.apply {
            size.let { itemSize ->
                if (itemSize > 0) {
                    this.forEachIndexed { index, item ->
                        val textView: TextView
                        val textViewLp: LinearLayout.LayoutParams
                        // A blank item becomes a square OcAnswerView. It accepts up to 5
                        // characters when the keyboard type is 0 and 1 otherwise.
                        if (item.isBlank) {
                            textView = OcAnswerView(this@OcPracticeActivity).apply {
                                answerView = this
                                setMaxLength(if (topic.getKeyboardType() == 0) 5 else 1)
                            }
                            textViewLp = LinearLayout.LayoutParams(
                                expAnswerHeight,
                                expAnswerHeight
                            )
                        } else {
                            textView = TextView(this@OcPracticeActivity)
                            textViewLp = LinearLayout.LayoutParams(
                                WRAP_CONTENT,
                                WRAP_CONTENT
                            )
                        }
                        textView.run {
                            gravity = Gravity.CENTER
                            setTextColor(textColor)
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f)
                            maxLines = 1
                            // The blank's text stays empty so the user's input fills it.
                            this.text = (if (item.isBlank) "" else item.value)
                        }
                        textViewLp.run {
                            leftMargin = dpToPx(this@OcPracticeActivity, 4f)
                            rightMargin = dpToPx(this@OcPracticeActivity, 4f)
                        }
                        expressionLayout.addView(textView, textViewLp)
                    }
                }
            }
        }
        // When the row is shrunk, its width is fixed at its natural width so the container does
        // not squeeze the content. The centred row is then drawn smaller through scaleX/scaleY.
        val pViewScale = measureScale(group, expressionLayout)
        if (1.0f != pViewScale[0]) {
            val lp = FrameLayout.LayoutParams(pViewScale[1].toInt(), expAnswerHeight)
            lp.gravity = Gravity.CENTER
            expressionLayout.layoutParams = lp
            expressionLayout.scaleX = pViewScale[0]
            expressionLayout.scaleY = pViewScale[0]
        }
        return expressionLayout
    }

    /**
     * Builds the same row for the preview with grey 25sp text and 3dp margins. A null topic or an
     * empty item list gives an empty row.
     */
    private fun buildNextExpression(
        group: ViewGroup, topic: OcPracticeInfo.Equation?
    ): View {
        val expressionLayout = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
            val lp = FrameLayout.LayoutParams(WRAP_CONTENT, nextExpAnswerHeight)
            lp.gravity = Gravity.CENTER
            layoutParams = lp
        }

        topic?.items?.apply {
            size.let { itemSize ->
                if (itemSize > 0) {
                    this.forEachIndexed { index, item ->
                        val textView: TextView = TextView(this@OcPracticeActivity).apply {
                            setTextColor(Color.parseColor("#B6C3D5"))
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f)
                            maxLines = 1
                            this.text = (if (item.isBlank) "" else item.value)
                        }
                        // A blank in the preview gets no input view, only a rounded tinted
                        // background with a question icon, sized as a 40dp square.
                        val textViewLp = if (item.isBlank) {
                            textView.background = RoundIconDrawable(
                                this@OcPracticeActivity,
                                Color.parseColor("#D2E1F7"),
                                R.mipmap.symbol_question_small,
                                radius = dpToPxFloat(this@OcPracticeActivity, 12f),
                                inset = dpToPx(this@OcPracticeActivity, 6f)
                            )
                            LinearLayout.LayoutParams(nextExpAnswerHeight, nextExpAnswerHeight)
                        } else {
                            LinearLayout.LayoutParams(
                                WRAP_CONTENT,
                                WRAP_CONTENT
                            )
                        }
                        textViewLp.run {
                            leftMargin = dpToPx(this@OcPracticeActivity, 3f)
                            rightMargin = dpToPx(this@OcPracticeActivity, 3f)
                        }
                        expressionLayout.addView(textView, textViewLp)
                    }
                }
            }
        }

        // Uses the same shrink-to-fit rule as the current row, with the 40dp height.
        val pViewScale = measureScale(group, expressionLayout)
        if (1.0f != pViewScale[0]) {
            val lp =
                FrameLayout.LayoutParams(pViewScale[1].toInt(), nextExpAnswerHeight)
            lp.gravity = Gravity.CENTER
            expressionLayout.layoutParams = lp
            expressionLayout.scaleX = pViewScale[0]
            expressionLayout.scaleY = pViewScale[0]
        }
        return expressionLayout
    }

    private fun updateUseTimeText(activity: OcPracticeActivity, useTime: Long) {
        // formatElapsedTime takes seconds. Example: 75500ms becomes 75s and shows "01:15".
        activity.useTimeView.text = DateUtils.formatElapsedTime(useTime / 1000)
    }

    /**
     * Restart is done by opening the study point again and finishing this screen.
     */
    private fun onTimeOutConfirm(activity: OcPracticeActivity, dialog: DialogInterface, which: Int) {
        // 重新开始
        VipStudyViewModel.openStudyPoint(activity)
        activity.finish()
    }

    private fun onTimeOutCancel(activity: OcPracticeActivity, dialog: DialogInterface, which: Int) {
        // 退出
        ActivityStack.instance.finishActivity(activity)
    }


    companion object {
        /**
         * Launches the practice only when both learningListId and contentId are non-empty.
         * Otherwise the call does nothing.
         */
        fun startPractice(activity: BaseActivity, preInfo: OcPracticePreInfo) {
            if (preInfo.learningListId.isNotEmpty()
                && preInfo.contentId.isNotEmpty()) {
                val bundle = Bundle().apply {
                    putParcelable("__DATA", preInfo)
                }
                ActivityStack.instance.startActivity(
                    activity,
                    OcPracticeActivity::class.java,
                    bundle
                )
            }
        }
    }
}
