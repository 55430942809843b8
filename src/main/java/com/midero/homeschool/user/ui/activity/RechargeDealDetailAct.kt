/*
 * Shows the details of one recharge order in DealDetailAct's layout. start packs the order into a
 * Bundle under "__DATA" and navigates by the ARouter path declared on the class. onCreate sets the
 * title and hint, then fillOrderDetail adds one labelled row per order field.
 */
package com.midero.homeschool.user.ui.activity

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.midero.homeschool.R
import com.midero.homeschool.user.bean.RechargeHistoryBean
import com.midero.homeschool.user.bean.UserCoinAccount

@Route(path = "/needLogin/myAccountRechargeDetail", group = "needLogin")
class RechargeDealDetailAct : DealDetailAct() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		updateTitle(getString(R.string.recharge_deal_detail_str))
		setHintText(getString(R.string.recharge_deal_detail_pay_str))
		fillOrderDetail()
	}

	private fun fillOrderDetail() {
		// Without the extra the method returns early, leaving only the title and hint on screen.
		val order = intent.getParcelableExtra<RechargeHistoryBean.Order>("__DATA")
			?: return

		vBinding.myAccountBalanceView.text = order.payMoney
		addTextItem(getString(R.string.deal_content_str), order.content!!)
		addTextItem(getString(R.string.deal_date_str), formatTime(order.createdAt))
		addTextItem(getString(R.string.deal_order_number_str), order.uuid!!)
		addTextItem(getString(R.string.deal_order_from_platform_str), order.fromPlatform!!)
		addTextItem(
			getString(R.string.deal_total_price_str),
			UserCoinAccount.formatDisplayCoins(order.totalAmount)
		)
		addTextItem(getString(R.string.deal_pay_way_str), order.paymentSpText ?: "")
	}

	companion object {
		fun start(bean: RechargeHistoryBean.Order) {
			val args = Bundle().apply {
				putParcelable("__DATA", bean)
			}
			// This path must match the @Route annotation, whose group is "needLogin".
			ARouter.getInstance().build("/needLogin/myAccountRechargeDetail")
				.with(args)
				.navigation()
		}
	}
}
