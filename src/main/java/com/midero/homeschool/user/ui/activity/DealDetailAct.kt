/*
 * Abstract base screen for transaction details. Subclasses append label and content rows to
 * dealDetailInfoBoard with addTextItem or addSpannableItem, and set the balance hint with
 * setHintText. vBinding is inflated lazily on first access and becomes the content view in
 * onCreate. The trailing words of the support line are turned into a tappable span that opens the
 * customer service chat.
 */
package com.midero.homeschool.user.ui.activity

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.binding.ActivityDealDetailBinding
import app.customerservice.QiyuServiceHelper
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.view.AdmireTextView
import com.midero.toolkit.util.dpToPx
import java.text.SimpleDateFormat

abstract class DealDetailAct : BaseActivity() {
    val vBinding by lazy { ActivityDealDetailBinding.inflate(layoutInflater) }

    /**
     * A timestamp of 0 gives an empty string. Any other value is read as epoch milliseconds and
     * formatted in the device's default time zone.
     */
    fun formatTime(timeStamp: Long): String {
        return if (0L == timeStamp) {
            ""
        } else SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeStamp)
    }

    fun addSpannableItem(
        title: String,
        content: SpannableString,
        clickListener: View.OnClickListener?
    ) {
        // The parent is passed only so the layout params resolve; attachToRoot is false because
        // addView appends the row below.
        val infoView = LayoutInflater.from(this)
            .inflate(R.layout.view_deal_detail_item_view, vBinding.dealDetailInfoBoard, false)
        val labelTextView = infoView.findViewById<View>(R.id.label_title_view) as TextView
        val contentTextView = infoView.findViewById<View>(R.id.content_view) as TextView
        val arrowView: View = infoView.findViewById(R.id.arrow_view)
        labelTextView.text = title
        contentTextView.text = content
        contentTextView.setTextIsSelectable(true)
        // Rows fill the width with a 16dp top margin and a 24dp left margin, converted to pixels
        // by dpToPx.
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.topMargin = dpToPx(this, 16f)
        layoutParams.leftMargin = dpToPx(this, 24f)
        // With a listener, the arrow is shown, both the content text and the whole row respond to
        // taps, and the right margin shrinks to 8dp next to the arrow. Without one, the right
        // margin is 16dp.
        clickListener?.let {
            arrowView.visibility = View.VISIBLE
            contentTextView.setOnClickListener(it)
            infoView.setOnClickListener(it)
            layoutParams.rightMargin = dpToPx(this, 8f)
        } ?: run {
            layoutParams.rightMargin = dpToPx(this, 16f)
        }
        infoView.layoutParams = layoutParams
        vBinding.dealDetailInfoBoard.addView(infoView)
    }

    /**
     * The listener defaults to null, so a plain row gets no arrow and no click handling.
     */
    fun addTextItem(title: String, content: String, clickListener: View.OnClickListener? = null) {
        addSpannableItem(title, SpannableString(content), clickListener)
    }

    protected fun setHintText(str: String) {
        vBinding.balanceHintView.text = str
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        applyServiceLink(vBinding.contactCustomerHintView)
    }

    fun applyServiceLink(textView: TextView) {
        val textContent = StringBuilder().run {
            append("如有疑问，点击 联系客服")
        }

        // 末尾 4 个字符作为可点击的客服链接
        val spannedString = SpannableString(textContent)
        // The span runs from length minus 4 to the end. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge outside the span, and the span is colored with
        // font_color_secondary.
        spannedString.setSpan(
            AdmireTextView.ClickableColorSpan(
                textView.resources.getColor(R.color.font_color_secondary),
                ServiceLinkClickListener()
            ),
            textContent.length - 4,
            textContent.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = spannedString
        // Without LinkMovementMethod the TextView would not deliver taps to the clickable span.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    class ServiceLinkClickListener : AdmireTextView.ClickableColorSpan.OnSpanClickListener {
        override fun onClick(widget: View) {
            // Opens the service chat with an empty first argument and two fixed labels for the
            // account and transaction detail screens.
            QiyuServiceHelper.openServiceChat(
                widget.context,
                "",
                "我的账户",
                "交易详情"
            )
        }
    }
}
