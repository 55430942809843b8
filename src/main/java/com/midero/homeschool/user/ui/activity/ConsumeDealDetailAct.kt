/*
 * Shows one trade from the consumption history as a list of labelled text rows. The trade comes in
 * as a Parcelable extra under "__DATA". navigateToDealDetail packs it and routes to the path this
 * class is registered under. onCreate sets the title and hint text first and then fills the rows.
 */
package com.midero.homeschool.user.ui.activity

import android.os.Bundle
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.midero.homeschool.R
import com.midero.homeschool.user.bean.ConsumeHistoryBean

/**
 * 消费记录中某个交易的详情页面
 */
@Route(group = "needLogin", path = "/needLogin/myAccountConsumeDetail")
class ConsumeDealDetailAct : DealDetailAct() {

    private fun showDealDetail() {
        // If the extra is missing, the page keeps only its title, hint and base layout, with no
        // rows.
        val bean = intent.getParcelableExtra<ConsumeHistoryBean.TradesBean>("__DATA") ?: return
        vBinding.myAccountBalanceView.text = bean.payCoins
        // The content, trade id and platform fields must be non-null here, or the screen throws
        // while being built.
        addTextItem(getString(R.string.deal_content_str), bean.content!!)
        // The validity row appears only when the text is both non-null and non-empty.
        bean.validTimeShowStr?.let {
            if (!TextUtils.isEmpty(it)) {
                addTextItem(getString(R.string.valid_date_str), it)
            }
        }
        addTextItem(getString(R.string.deal_date_str), formatTime(bean.createdAt))
        addTextItem(getString(R.string.deal_order_number_str), bean.tradeId!!)
        addTextItem(getString(R.string.deal_order_from_platform_str), bean.fromPlatform!!)
        // A pay-way row is added only when payMethod is 0, showing the fixed label followed by the
        // coin amount; any other method leaves the row out.
        if (bean.payMethod == 0) {
            addTextItem(getString(R.string.deal_pay_way_str), "余额 ${bean.payCoins}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.consume_deal_detail_str))
        setHintText(getString(R.string.consume_deal_detail_pay_str))
        showDealDetail()
    }

    companion object {
        fun navigateToDealDetail(bean: ConsumeHistoryBean.TradesBean) {
            val b = Bundle()
            // The key must match the one read in showDealDetail, and the path must match this
            // class's @Route.
            b.putParcelable("__DATA", bean)
            ARouter.getInstance().build("/needLogin/myAccountConsumeDetail")
                    .with(b).navigation()
        }
    }
}
