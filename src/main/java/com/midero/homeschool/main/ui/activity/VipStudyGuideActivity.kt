/*
 * Shows a study guide for lower grades: two subject preview images the user can switch between,
 * and a continue button that records the guide as seen. The companion `launch` routes by grade.
 * Zero opens a grade-selection screen, three and up only store the seen flag, and any other grade
 * opens this activity with the grade as an extra. `onCreate` wires the button, styles a hint and
 * requests a member count. `onGlobalLayoutComplete` then fits the two size rectangles to the
 * container and loads grade-specific images. `setViewSize` applies those shared rectangles to
 * whichever image is in front.
 */
package com.midero.homeschool.main.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.media.image.ImageUrlBuilder
import com.midero.homeschool.system.EventTracker
import com.midero.homeschool.system.AppConstants
import com.midero.toolkit.thirdparty.reactivex.RxHelper
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.midero.toolkit.util.ViewClickHelper
import com.midero.homeschool.util.dpToPx
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import preference.PreferenceHelper
import com.midero.homeschool.view.AdmireImageView
import io.reactivex.functions.Consumer

class VipStudyGuideActivity : BaseActivity() {
    /**
     * Read from the "__DATA" extra and defaults to 0. Only 1 and 2 lead to images being loaded
     * later.
     */
    val grade by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        intent.getIntExtra("__DATA", 0)
    }

    /**
     * Pixel box for the front image. This Rect is mutated in `onGlobalLayoutComplete`, so its size
     * after layout can be smaller than these dp values.
     */
    val imgBigSize by lazy {
        Rect(0, 0, dpToPx(228.0f), dpToPx(296.0f))
    }

    /**
     * Pixel box for the back image. It is scaled by the same factor as the big box, so the ratio
     * between the two images is kept.
     */
    val imgSmallSize by lazy {
        Rect(0, 0, dpToPx(210.0f), dpToPx(264.0f))
    }

    companion object {
        fun launch(activity: BaseActivity, grade: Int) {
            when {
                grade == 0 -> SetNotLoginGradeActivity.start(activity)
                // Grades three and up never see the screen, but they get the same flag, key and
                // group that the continue button writes, so the guide counts as seen.
                grade >= 3 -> {
                    PreferenceHelper.put(
                        activity,
                        "USER_VIP_STUDY_GUIDE",
                        true, "GLOBAL_USER_SETTING"
                    )
                }
                else -> {
                    val bundle = Bundle()
                    bundle.putInt("__DATA", grade)
                    val intent = Intent(activity, VipStudyGuideActivity::class.java)
                    intent.putExtras(bundle)
                    activity.startActivity(intent)
                }
            }
        }
    }

    /**
     * Both here and in `onCreate` the transition is set to `R.anim.none`, so the screen opens and
     * closes without the default animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.none, R.anim.none)
    }

    /**
     * Closes the guide without writing the seen flag, unlike the continue button.
     */
    override fun handleBack() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        supportActionBar?.hide()
        overridePendingTransition(R.anim.none, R.anim.none)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_study_guide)
        // The flag is written and the event tracked before `finish`, so both happen on every
        // accepted tap.
        ViewClickHelper.throttleClick(findViewById<TextView>(R.id.btnContinueView)) {
            PreferenceHelper.put(this, "USER_VIP_STUDY_GUIDE", true, "GLOBAL_USER_SETTING")
            EventTracker.trackEvent(this, "grade_enable")
            finish()
        }

        val hint1 = getString(R.string.vip_study_guide_hint_1)
        val span = SpannableString(hint1)
        // Colours and enlarges characters 2 and 3 to 25dp. The hint string must have at least four
        // characters, or `setSpan` throws.
        span.setSpan(ForegroundColorSpan(Color.parseColor("#FF8E00")), 2, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val span0 = AbsoluteSizeSpan(25, true)
        span.setSpan(span0, 2, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.desTxt1View).text = span

        // Language starts as the selected image: full opacity, with math dimmed to half.
        val subjectLanguageImg = findViewById<AdmireImageView>(R.id.subjectLanguageImg)
        subjectLanguageImg.alpha = 1.0f
        val subjectMathImg = findViewById<AdmireImageView>(R.id.subjectMathImg)
        subjectMathImg.alpha = 0.5f
        // Selecting math swaps the opacities and raises math in the FrameLayout's drawing order.
        // It gives math the big box and language the small one, then requests a layout so the new
        // params take effect.
        findViewById<AdmireImageView>(R.id.subjectMathImg).setOnClickListener {
            findViewById<AdmireImageView>(R.id.subjectMathImg).alpha = 1.0f
            findViewById<AdmireImageView>(R.id.subjectLanguageImg).alpha = 0.5f

            findViewById<AdmireImageView>(R.id.subjectMathImg).bringToFront()

            setViewSize(findViewById<AdmireImageView>(R.id.subjectMathImg), findViewById<AdmireImageView>(R.id.subjectLanguageImg))
            findViewById<FrameLayout>(R.id.imgLayout).requestLayout()
            findViewById<FrameLayout>(R.id.imgLayout).invalidate()
        }
        // Mirror of the math handler, with the roles of the two images swapped.
        findViewById<AdmireImageView>(R.id.subjectLanguageImg).setOnClickListener {
            findViewById<AdmireImageView>(R.id.subjectLanguageImg).alpha = 1.0f
            findViewById<AdmireImageView>(R.id.subjectMathImg).alpha = 0.5f

            findViewById<AdmireImageView>(R.id.subjectLanguageImg).bringToFront()

            setViewSize(findViewById<AdmireImageView>(R.id.subjectLanguageImg), findViewById<AdmireImageView>(R.id.subjectMathImg))
            findViewById<FrameLayout>(R.id.imgLayout).requestLayout()
            findViewById<FrameLayout>(R.id.imgLayout).invalidate()
        }

        // Posts to `API_USER_SCHOOL_CLASS` and formats a primitive `data` as a count, e.g. 120
        // becomes "120人已领先启用导学服务". A missing or non-primitive value yields an empty string, which
        // the observer writes to the text view.
        RxHelper.execute({
            val builder = HttpRequester.RequestBuilder(this, AppConstants.API_USER_SCHOOL_CLASS)
            builder.setService("go-discovery")
            builder.setMethod(1)
            val requester = builder.execute()
            val statObj = NetResultEntity.parse(requester)
            val useMember = statObj.data
            val useMemberStr = useMember?.let {
                if (it.isJsonPrimitive) {
                    "${useMember.asInt}人已领先启用导学服务"
                } else {
                    ""
                }
            } ?: ""
            useMemberStr
        }, RxObserver(Consumer<String> {
            findViewById<TextView>(R.id.useMemberCountView).text = it
        }))
    }

    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        val imgLayout = findViewById<FrameLayout>(R.id.imgLayout)
        val imgLayoutHeight = imgLayout.height
        // Scales both boxes only when the container has a positive height no taller than the big
        // box. For example, at density 1 with a 148px container, scale is 0.5, the big box becomes
        // 114x148 and the small one 105x132.
        if (imgBigSize.height() >= imgLayoutHeight && imgLayoutHeight > 0) {
            val scale = imgLayoutHeight.toFloat() / imgBigSize.height() // 0~1
            val rightBig = (imgBigSize.width() * scale).toInt()
            val bottomBig = (imgBigSize.height() * scale).toInt()
            imgBigSize.right = rightBig
            imgBigSize.bottom = bottomBig

            val rightSmall = (imgSmallSize.width() * scale).toInt()
            val bottomSmall = (imgSmallSize.height() * scale).toInt()
            imgSmallSize.right = rightSmall
            imgSmallSize.bottom = bottomSmall
        }
        // Language gets the big box here, matching its full opacity from `onCreate`.
        setViewSize(findViewById<AdmireImageView>(R.id.subjectLanguageImg), findViewById<AdmireImageView>(R.id.subjectMathImg))
        findViewById<FrameLayout>(R.id.imgLayout).requestLayout()
        findViewById<FrameLayout>(R.id.imgLayout).invalidate()

        // Grades other than 1 and 2 leave both images without a loaded source.
        if (grade == 1) {
            val imageId = "/VipStudy/vipguide_grade_1_math.webp"
            findViewById<AdmireImageView>(R.id.subjectMathImg).setImage(ImageUrlBuilder.build(imageId))
            val imageId1 = "/VipStudy/vipguide_grade_1_language.webp"
            findViewById<AdmireImageView>(R.id.subjectLanguageImg).setImage(ImageUrlBuilder.build(imageId1))
        } else if (grade == 2) {
            val imageId = "/VipStudy/vipguide_grade_2_math.webp"
            findViewById<AdmireImageView>(R.id.subjectMathImg).setImage(ImageUrlBuilder.build(imageId))
            val imageId1 = "/VipStudy/vipguide_grade_2_language.webp"
            findViewById<AdmireImageView>(R.id.subjectLanguageImg).setImage(ImageUrlBuilder.build(imageId1))
        }
    }

    /**
     * The casts require both views to sit directly in a FrameLayout. Reassigning `layoutParams` is
     * what makes the new width and height apply.
     */
    private fun setViewSize(bigView: View, smallView: View) {
        bigView.layoutParams = (bigView.layoutParams as FrameLayout.LayoutParams).apply {
            width = imgBigSize.width()
            height = imgBigSize.height()
        }
        smallView.layoutParams = (smallView.layoutParams as FrameLayout.LayoutParams).apply {
            width = imgSmallSize.width()
            height = imgSmallSize.height()
        }
    }

    // Consume every key so the guide cannot be dismissed with the back key
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return true
    }
}
