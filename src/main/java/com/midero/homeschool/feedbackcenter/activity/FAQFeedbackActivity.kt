/*
 * Shows feedback categories, each a title over a wrapping row of tappable labels, for the
 * FAQPreBean passed in the "__DATA" extra. The ARouter-based start() stores that bean, onCreate
 * reads it back, and onGlobalLayoutComplete asks FAQFeedbackViewModel for the label groups. The
 * callback then inflates one category view per group and fills its FlexboxLayout with label views.
 * Each label carries its LabelBean in its tag, so a tap can open FAQFeedbackEditActivity with that
 * bean. A "_goback_flag" extra, on the first intent or a later one, calls handleBack instead.
 */
package com.midero.homeschool.feedbackcenter.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.flexbox.FlexboxLayout
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.bindActivityView
import com.midero.homeschool.bindColor
import com.midero.homeschool.feedbackcenter.bean.FAQLabelBean
import com.midero.homeschool.feedbackcenter.bean.FAQPreBean
import com.midero.homeschool.feedbackcenter.viewmodel.FAQFeedbackViewModel
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.view.RectangleDrawable
import com.alibaba.android.arouter.launcher.ARouter
import kotlin.math.ceil

@Route(group = "needLogin", path = "/needLogin/feedbackHome")
class FAQFeedbackActivity : BaseActivity(), View.OnClickListener {

    val contentRootView: LinearLayout by bindActivityView(R.id.feedback_content_root_view)
    /**
     * Set only in onCreate from the "__DATA" extra; while it is null, onGlobalLayoutComplete loads
     * nothing and no labels appear.
     */
    private var faqPreBean: FAQPreBean? = null
    val fontColorTertiary: Int by bindColor(R.color.font_color_tertiary)
    val backgroundGray: Int by bindColor(R.color.background_gray)
    /**
     * Horizontal padding in pixels for each label, from 8dp in onCreate; it is also added twice to
     * the measured text width when sizing a label.
     */
    private var labelPadding = 0

    private val viewModel: FAQFeedbackViewModel by viewModels()

    companion object {
        fun start(activity: BaseActivity, faqPreBean: FAQPreBean) {
            val bundle = Bundle()
            // Uses the same "__DATA" key that onCreate reads, and the path in build() matches this
            // class's @Route.
            bundle.putParcelable("__DATA", faqPreBean)
            ARouter.getInstance()
                    .build("/needLogin/feedbackHome")
                    .with(bundle)
                    .navigation()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq_feedback)
        val title = this.getString(R.string.feedback_content_hint_str)
        updateTitle(title)
        faqPreBean = intent.getParcelableExtra("__DATA")
        labelPadding = dpToPx(8.0f).toInt()
        // onNewIntent runs the same check for intents delivered to an existing instance.
        if (intent.hasExtra("_goback_flag")) {
            handleBack()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null && intent.hasExtra("_goback_flag")) {
            handleBack()
        }
    }

    /**
     * Labels are loaded only after the first layout; the dialog stays up until the view model
     * calls back with the list.
     */
    override fun onGlobalLayoutComplete(rootView: View) {
        faqPreBean?.let {
            showLoadingDialog()
            viewModel.loadLabels(it) { list ->
                dismissLoadingDialog()
                addLabelGroups(list)
            }
        }
    }

    /**
     * A null list adds nothing; groups are appended below existing content in list order.
     */
    private fun addLabelGroups(list: ArrayList<FAQLabelBean>?) {
        list?.forEach {
            contentRootView.addView(createCategoryView(contentRootView, it))
        }
    }

    private fun createCategoryView(group: ViewGroup, bean: FAQLabelBean): View {
        val inflater = LayoutInflater.from(this)
        val root = inflater.inflate(R.layout.faq_feedback_category_layout_view, group, false)
        val titleView = root.findViewById<TextView>(R.id.category_title_view)
        val flayout = root.findViewById<FlexboxLayout>(R.id.category_item_layout_view)
        titleView.text = bean.labelsTypeName
        bean.labels?.forEach {
            addLabelView(flayout, it)
        }
        return root
    }

    private fun addLabelView(layout: FlexboxLayout, bean: FAQLabelBean.LabelBean?) {
        // Null entries in a group's label list are skipped, not shown.
        if (bean == null) return
        val view = AppCompatTextView(this)
        val colors: IntArray = intArrayOf(backgroundGray)
        RectangleDrawable.applyTo(view, colors, dpToPx(14.0f))
        view.gravity = Gravity.CENTER
        view.setPadding(labelPadding, 0, labelPadding, 0)
        view.text = bean.name
        view.setTextColor(fontColorTertiary)
        view.isSingleLine = true
        view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 14.0f)
        view.minWidth = dpToPx(65.0f).toInt()
        val height = dpToPx(36.0f).toInt()
        // Width from the measured label text plus horizontal padding; wrap content when unmeasurable
        val px = view.paint?.let {
            if (TextUtils.isEmpty(bean.name)) 0
            else ceil(it.measureText(bean.name)).toInt()
        } ?: 0
        // Example: at density 2, text measuring 99.3px rounds up to 100, plus 16px padding on each
        // side gives a width of 132px. An empty name yields 0 and falls back to WRAP_CONTENT.
        val params = FlexboxLayout.LayoutParams(if (px == 0) FlexboxLayout.LayoutParams.WRAP_CONTENT else (px + labelPadding * 2), height)
        layout.addView(view, params)
        view.setOnClickListener(this)
        // onClick casts this tag back to LabelBean, so every view given this listener must carry
        // one.
        view.tag = bean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Every label gets the same transition name; onClick passes the tapped view to
            // FAQFeedbackEditActivity.start.
            view.transitionName = "faq_label_name"
        }
    }

    override fun onClick(v: View) {
        val bean = v.tag as FAQLabelBean.LabelBean
        // Labels exist only after a load started with a non-null faqPreBean, and onCreate is the
        // only place that sets it.
        FAQFeedbackEditActivity.start(this, v, faqPreBean!!, bean)
    }
}
