/*
 * Shows the result of an oral-calculation practice. A caller passes an OcPracticeResultInfo
 * through start, onCreate reads it back from the intent and styles the static panels, and
 * onGlobalLayoutComplete fills in the title, the summary lines and one row per equation. Each row
 * comes from createEquationView, which lays the equation's items out horizontally and colors its
 * answer slots by whether the equation was right. The same callback wires the two bottom buttons
 * and asks VipStudyViewModel to sync, showing a reward dialog when that succeeds. If the intent
 * carries no result, practiceResult stays null and only the buttons and the sync are set up.
 */
package com.midero.homeschool.oralcalculation.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.bindColor
import com.midero.homeschool.main.ui.fragment.RewardGotDialogFragment
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.oralcalculation.model.OcPracticeResultInfo
import com.midero.homeschool.oralcalculation.ui.view.OcAnswerView
import com.midero.homeschool.oralcalculation.ui.view.RoundIconDrawable
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.setStatusBarTransparent
import com.midero.toolkit.util.ViewClickHelper
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.util.dpToPxFloat
import com.midero.toolkit.view.BoardShadowDrawable
import com.midero.toolkit.view.DashBorderDrawable
import app.binding.OcPracticeResultBinding

class OcPracticeResultActivity : BaseActivity() {

    companion object {
        /**
         * The "__DATA" key must match the one onCreate reads back with getParcelableExtra.
         */
        fun start(activity: BaseActivity, resultInfo: OcPracticeResultInfo) {
            val bundle = Bundle().apply {
                putParcelable("__DATA", resultInfo)
            }
            ActivityStack.startActivity(
                activity, OcPracticeResultActivity::class.java, bundle, finishSelf = false
            )
        }
    }

    /**
     * Null until onCreate reads the intent extra, and stays null if the extra is missing.
     */
    private var practiceResult: OcPracticeResultInfo? = null
    val blackColor by bindColor(R.color.black)
    val grayColor by bindColor(R.color.background_gray)
    /**
     * Slot background and text color for an equation answered wrong; right equations use grayColor
     * and blackColor instead.
     */
    private val wrongBackgroundColor = Color.parseColor("#FFEFED")
    private val wrongTextColor = Color.parseColor("#FF5E49")

    /**
     * Turns each item into either a 28dp answer slot (blank items, showing the user's answer) or a
     * wrap-content text view (fixed items, showing item.value), each with 4dp side margins, and
     * ends the row with a 14dp correct or wrong icon. For example, three items with the middle one
     * blank give text, slot, text, icon. If items is null or empty, the row holds only the icon.
     */
    private fun createEquationView(equation: OcPracticeResultInfo.Equation): View {
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        val itemsSize = equation.items?.size ?: 0
        if (itemsSize > 0) {
            for (i in 0 until itemsSize) {
                val item = equation.items?.get(i)
                // A null entry inside the list throws IllegalStateException here instead of
                // leaving a gap in the row.
                checkNotNull(item)
                val itemView: TextView
                val layoutParams: LinearLayout.LayoutParams
                if (item.isBlank) {
                    itemView = OcAnswerView(this).apply {
                        applyBackground(
                            RoundIconDrawable(
                                ctx = this@OcPracticeResultActivity,
                                color = if (equation.isRight) grayColor else wrongBackgroundColor,
                                radius = dpToPxFloat(8f),
                                inset = dpToPx(6f)
                            )
                        )
                        // Auto-sizing between 5 and 15 sp lets a long answer shrink to fit the
                        // fixed 28dp square.
                        setAutoSizeText(5,15)
                        // A null answer becomes an empty string, which makes setAnswer put the
                        // question-mark icon in the slot.
                        setAnswer(item.userAnswer ?: "")
                        setTextColor(if (equation.isRight) blackColor else wrongTextColor)
                    }
                    layoutParams = LinearLayout.LayoutParams(dpToPx(28f), dpToPx(28f))
                } else {
                    itemView = TextView(this).apply {
                        text = item.value
                        setTextColor(blackColor)
                    }
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                // Styling shared by both kinds of item: centered, one line, 17sp.
                itemView.apply {
                    gravity = Gravity.CENTER
                    maxLines = 1
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                }
                layoutParams.leftMargin = dpToPx(4f)
                layoutParams.rightMargin = dpToPx(4f)
                layoutParams.gravity = Gravity.CENTER_VERTICAL

                container.addView(itemView, layoutParams)

            }
        }
        val imageResId = if (equation.isRight) {
            R.mipmap.icon_result_correct
        } else {
            R.mipmap.icon_result_fault
        }
        val imageView = ImageView(this).apply {
            setImageResource(imageResId)
        }
        container.addView(
            imageView, LinearLayout.LayoutParams(dpToPx(14f), dpToPx(14f)).apply {
                gravity = Gravity.CENTER_VERTICAL
                leftMargin = dpToPx(4f)
            }
        )
        return container
    }

    val binding by lazy {
        OcPracticeResultBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These run before super.onCreate so the status-bar settings are already in place when the
        // base class's onCreate runs.
        statusBarTintEnabled = false
        setStatusBarTransparent()
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        practiceResult = intent.getParcelableExtra("__DATA")
        binding.contentTopRoundView.let {
            BoardShadowDrawable.applyTo(
                it, cornerRadius = dpToPx(24f)
            )
        }
        BoardShadowDrawable.applyTo(binding.bottomBtnLayout)
        DashBorderDrawable.applyTo(
            binding.answerDesInfoView,
            intArrayOf(Color.parseColor("#FFF9EE"))
        )
    }

    override fun onGlobalLayoutComplete(rootView: View) {
        practiceResult?.equations?.let { equations ->
            val wrongResults = equations.filter { !it.isRight }
            if (wrongResults.isEmpty()) {
                binding.title1View.text = "全对，太棒啦！"
                binding.topAnimView.setImageResource(R.mipmap.result_img_excellent)
            } else {
                binding.title1View.text = "错了${wrongResults.size}题，继续加油吧~"
                binding.topAnimView.setImageResource(R.mipmap.result_img_fighting)
            }
            binding.practiceNameView.text = practiceResult?.name ?: ""
            binding.practiceTotalNumView.text = getString(R.string.oc_practice_total_num, equations.size)
            // formatElapsedTime takes seconds, so a usedTime of 125 shows as 02:05 inside the
            // oc_practice_use_time string.
            binding.practiceUseTimeView.text = getString(
                R.string.oc_practice_use_time,
                DateUtils.formatElapsedTime(practiceResult!!.usedTime.toLong())
            )
            // A 24dp gap goes below each equation row, and the rows are centered horizontally.
            val embedding = dpToPx(24f)
            practiceResult?.equations?.let {
                for (equation in it) {
                    val childView = createEquationView(equation)
                    binding.expressionListLayout.addView(
                        childView, LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            bottomMargin = embedding
                            gravity = Gravity.CENTER_HORIZONTAL
                        }
                    )
                }
            }
        }

        // Opens a new study point, then closes this result screen.
        ViewClickHelper.throttleClick(binding.btnPracticeOneMore) {
            VipStudyViewModel.openStudyPoint(this)
            finish()
        }
        // Leaves through the same path as the back action.
        ViewClickHelper.throttleClick(binding.btnPracticeResultDone) {
            handleBack()
        }
        // The reward dialog appears only when the sync result reports success; a failed sync shows
        // nothing here.
        VipStudyViewModel.syncVipStudyInfo(this) {
            if (it.isSuccess) {
                RewardGotDialogFragment.show(this)
            }
        }
    }
}
