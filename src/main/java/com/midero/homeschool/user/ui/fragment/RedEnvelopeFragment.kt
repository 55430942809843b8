/*
 * Card dialog announcing a scholarship reward. show stores the coin count in the arguments under
 * "__DATA" and displays the dialog. createContentView supplies the lazily inflated card layout,
 * and onViewCreated turns the count into the message text with the amount enlarged. Without that
 * argument, the message view keeps whatever text its layout gives it.
 */
package com.midero.homeschool.user.ui.fragment

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.base.BaseCardDialog
import com.midero.homeschool.user.bean.UserCoinAccount

class RedEnvelopeFragment: BaseCardDialog() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cardContentView.setBackgroundColor(resources.getColor(R.color.transparent))
        arguments?.apply {
            if (!containsKey("__DATA")) {
                // Returning here leaves the message untouched rather than reading a default count.
                return
            }
            val coins: Int = getInt("__DATA")
            val sb = StringBuilder()
            sb.append(UserCoinAccount.formatDisplayCoins(coins))
            // len marks where the formatted amount ends, before the "元奖学金" suffix is appended; if
            // formatDisplayCoins gave "12.5", len is 4 and only those four characters get the
            // larger size.
            val len = sb.length
            val content = sb.append("元奖学金")
            val messageView = mainView.findViewById<TextView>(R.id.messageView)
            val sp = SpannableString(content)
            // 放大金额部分
            sp.setSpan(AbsoluteSizeSpan(56, true), 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            messageView.text = sp
        }
    }

    /**
     * Inflated against cardContentView for its layout params but not attached; createContentView
     * hands over this same instance, so onViewCreated finds messageView in the view that is shown.
     */
    val mainView: View by lazy {
        LayoutInflater.from(activity)
            .inflate(R.layout.card_dialog_red_envelope, cardContentView, false)
    }

    override fun createContentView(): View {
        return mainView
    }

    companion object {
        fun show(activity: BaseActivity, coins: Int) {
            val frag = RedEnvelopeFragment()
            val bundle = Bundle()
            bundle.putInt("__DATA", coins)
            frag.arguments = bundle
            frag.show(activity.supportFragmentManager, "")
        }
    }
}
