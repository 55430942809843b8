/*
 * Runs the purchase settlement board. It shows the selected packs, bonus and
 * recommended-membership rows, the coupon and payment-method rows, and the amount due, all read
 * from an activity-scoped SettlementBoardViewModel. While its view exists, the fragment registers
 * itself as that view model's boardView and asks it to load coin and product data; the overridden
 * SettlementBoardView methods then redraw the board. Taps on the coupon, payment and help rows
 * open sibling fragments through the view model. EventBus messages for coupon choice and purchase
 * success feed back into the same view model or swap in the completion screen.
 */
package com.midero.homeschool.paycenter.ui.fragment

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.activityViewModels
import com.midero.homeschool.R
import com.midero.homeschool.bindString
import com.midero.homeschool.bindView
import com.midero.homeschool.paycenter.viewmodel.SettlementBoardViewModel
import com.midero.homeschool.user.bean.ProductPayInfoBean
import com.midero.homeschool.user.bean.SettlementOnlineBookBean
import com.midero.homeschool.user.bean.UserCoinAccount
import com.midero.toolkit.util.ViewClickHelper
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.view.BoardShadowDrawable
import com.midero.toolkit.view.RectangleDrawable
import com.midero.toolkit.view.RectangleShadowDrawable
import chapter.PreProductRequest
import events.CouponSelectionEvent
import events.SelectCouponMessage
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import settlement.SettlementBoardView

class SettlementBoardFragment : SettlementAnimatedFragment(), SettlementBoardView {
    val titleView by bindView<TextView>(R.id.defineTitleView)

    val buyHintView by bindView<TextView>(R.id.buy_hint_view)

    val purchaseItemContentView  by bindView<LinearLayoutCompat>(R.id.purchase_item_content_view)

    val purchaseItemContentLayout by bindView<View>(R.id.purchase_item_content_layout)

    val bonusDesView   by bindView<TextView>(R.id.bonusDesView)

    val payWayView by bindView<TextView>(R.id.tv_pay_way)

    val discountView by bindView<TextView>(R.id.tv_discount)

    val couponItemArrow by bindView<View>(R.id.coupon_item_arrow)

    val needPayNumberLabelView by bindView<TextView>(R.id.need_pay_number_label_view)

    val needPayNumberDesView  by bindView<TextView>(R.id.need_pay_number_des_view)
    val itemCouponView by bindView<View>(R.id.item_coupon_view)
    val spChooseFlagView by bindView<View>(R.id.sp_choose_flag_view)
    val btnPayView by bindView<View>(R.id.btnPayView)
    val settlementLoadingView by bindView<View>(R.id.settlement_loading_view)
    val itemPayWayView by bindView<View>(R.id.item_pay_way_view)
    val payWayRightArrow by bindView<View>(R.id.pay_way_right_arrow)
    val defineBtnBackView by bindView<ImageView>(R.id.defineBtnBackView)
    val disableClickLayerView by bindView<View>(R.id.disable_click_layer_view)
    val bottomPayOptBoard by bindView<View>(R.id.bottomPayOptBoard)
    val buyItemContentLayout by bindView<View>(R.id.buyItemContentLayout)
    val recommendBuyContentLayout by bindView<View>(R.id.recommendBuyContentLayout)
    val recommendIsCheckedView by bindView<CheckBox>(R.id.recommendIsCheckedView)
    val bonusInfoLayout by bindView<View>(R.id.bonusInfoLayout)
    val bonusIconView by bindView<TextView>(R.id.bonusIconView)
    val recommendBuyLayout by bindView<View>(R.id.recommendBuyLayout)
    val recommendNameView by bindView<TextView>(R.id.recommendNameView)
    val recommendContentPriceView by bindView<TextView>(R.id.recommendContentPriceView)
    val recommendDes2View by bindView<TextView>(R.id.recommendDes2View)
    val recommendHelpView by bindView<ImageView>(R.id.recommendHelpView)
    val totalLabel:String by bindString(R.string.total_label_str)
    val discountLabel:String by bindString(R.string.discount_label_str)
    val totalPriceLabel:String by bindString(R.string.total_price_label_str)
    val coinsLabel:String by bindString(R.string.coins_label_str)
    private val voucherLabel:String by bindString(R.string.voucher_str)
    val discountNoAvailable:String by bindString(R.string.discount_no_available)
    val nonUseCouponText:String by bindString(R.string.non_use_coupon_str)
    /**
     * Format pattern that receives a pack's selectedLevel1Count through String.format in
     * updateConsume.
     */
    val hasSelectedDirCountHint:String by bindString(R.string.has_selected_dir_count_hint_str)

    /**
     * Scoped to the hosting activity, so the coupon, payment-method and completion fragments
     * opened from here read and change this same instance.
     */
    val viewModel by activityViewModels<SettlementBoardViewModel>()

    /**
     * Posted through handler, so the overlay changes run on that handler's thread after anything
     * already queued. The loading and disable layers swallow every touch, as set up in initView.
     */
    override fun showLoading() {
        handler.post {
            disableClickLayerView.visibility = View.VISIBLE
            settlementLoadingView.visibility = View.VISIBLE
        }
    }

    /**
     * Posted like showLoading, so a hide requested right after a show is applied in the same
     * order.
     */
    override fun hideLoading() {
        handler.post {
            disableClickLayerView.visibility = View.GONE
            settlementLoadingView.visibility = View.GONE
        }
    }

    override fun updateConsume(payInfo: ProductPayInfoBean?) {
        // Buttons are disabled first, so a null payInfo, or a coin account not loaded yet, leaves
        // them disabled; the coin account's arrival updates the board again. bookInfo and, for
        // packs, salesPacks must be non-null or this throws.
        disableButtons()
        if (payInfo == null || viewModel.coinAccount == null)
        {
            return
        }
        enableButtons()
        val bookInfo = viewModel.bookInfo
        val preProduct = viewModel.preProduct
        val coinAccount = viewModel.coinAccount
        val selectedCoupon = viewModel.getSelectedCoupon()
        // Shortfall the coin balance cannot cover; the branch below treats 0 as no online payment
        // needed.
        val payCoins = viewModel.calculateLackCoins(payInfo, coinAccount!!)
        val preSalesPacks = bookInfo!!.salesPacks
        val packCount = viewModel.getSalesPackCount()
        // Reset on every update and set again only when the pack list is editable, so a board that
        // drops to one plain pack stops reacting.
        purchaseItemContentLayout.isClickable = false
        if (packCount > 0) {
            // Starts true for two or more packs, and any pack with catalogs turns it on. For
            // example, one pack with no catalogs leaves it false, which hides the flag and keeps
            // the row inert. When packCount is 0 this block is skipped and earlier rows stay as
            // they were.
            var needsConsume = (packCount >= 2)
            // Cleared first because updateConsume runs again after each coupon, payment or
            // membership change; without it, rows would pile up.
            purchaseItemContentView.removeAllViews()
            for (pack in preSalesPacks!!) {
                //有章节的数据就可以允许用户选择
                if(pack.hasCatalogs())
                {
                    needsConsume= true
                }
                if (pack.isSelected) {
                    val view  = createPurchaseItemView(
                        purchaseItemContentView
                    )
                    val nameView = view.findViewById<TextView>(R.id.item_name_view)
                    val priceView = view.findViewById<TextView>(R.id.item_price_view)
                    val desView = view.findViewById<TextView>(R.id.item_des_view)
                    nameView.setText(pack.name)
                    priceView.setText(UserCoinAccount.formatDisplayCNY(pack.selectedCatalogPrice))
                    // Only sourcePoint 1 shows a description. For example, selectedLevel1Count 3
                    // formats the hint with 3, while a count of 0 sets null and clears any earlier
                    // text.
                    if (1 == preProduct!!.sourcePoint) {
                        val selectedLv1CatalogCount = pack.selectedLevel1Count
                        var hasSelectedDesc: String? = null
                        if (selectedLv1CatalogCount > 0) {
                            hasSelectedDesc = String.format(hasSelectedDirCountHint, selectedLv1CatalogCount)
                        }
                        desView.setText(hasSelectedDesc)
                    } else {
                        desView.setText(null)
                    }
                    purchaseItemContentView.addView(view)
                }
            }
            spChooseFlagView.visibility = View.INVISIBLE
            if (needsConsume) {
                purchaseItemContentLayout.isClickable = true
                spChooseFlagView.visibility = View.VISIBLE
                // Re-installed on every update, with a 300 ms throttle; the action receives the
                // current pack count.
                ViewClickHelper.throttleClickWithInterval(purchaseItemContentLayout, 300L, ConsumeClickAction(preProduct, this, packCount))
            }
        }
        //加入错题本会员体验卡赠送
        if(payInfo.mistakeMembershipExpDays > 0){
            bonusInfoLayout.visibility = View.VISIBLE
            bonusDesView.text = "错题本会员 ${payInfo.mistakeMembershipExpDays} 天体验卡"
        }else{
            bonusInfoLayout.visibility = View.GONE
        }
        //推荐购买错题本会员
        val mistakeMembershipPreferential = payInfo.mistakeMembershipPreferential
        if(mistakeMembershipPreferential != null && mistakeMembershipPreferential.enabled){
            recommendBuyLayout.visibility = View.VISIBLE
            recommendNameView.text = "错题本会员【${mistakeMembershipPreferential.months}个月】"
            recommendContentPriceView.text = UserCoinAccount.formatDisplayCNY(mistakeMembershipPreferential.price) + " "
            // Struck-through reference price computed as months × 2000 before formatting; 3 months
            // gives formatDisplayCNY(6000). The flag is OR-ed into the paint, so it stays set
            // across updates.
            recommendDes2View.text = UserCoinAccount.formatDisplayCNY(mistakeMembershipPreferential.months * 2000) + " "
            recommendDes2View.paint.flags = recommendDes2View.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

        } else {
            recommendBuyLayout.visibility = View.GONE
        }
        discountView.text = null
        // No coupon at all: the row shows the "not available" hint and is made non-clickable
        // again, overriding enableButtons above.
        if (selectedCoupon == null) {
            discountView.text = null
            discountView.hint = discountNoAvailable
            couponItemArrow.visibility = View.INVISIBLE
            itemCouponView.isClickable = false
        } else {
            itemCouponView.isClickable = true
            couponItemArrow.visibility = View.VISIBLE
            // A coupon that exists but is deselected, for example through onNonUseCouponMessage,
            // keeps the row clickable so another can be picked, but shows the "not used" hint.
            if (selectedCoupon.isSelected) {
                    discountView.text = StringBuilder().apply {
                        append(discountLabel).append(":")
                        append(UserCoinAccount.formatDisplayCNY(payInfo.preferentialPrice))
                    }
                    discountView.hint = null
            } else {
                discountView.text = null
                discountView.hint = nonUseCouponText
            }
        }
        // With no shortfall, the row shows the coin balance and loses its icon, arrow and
        // clickability, overriding enableButtons.
        if (payCoins == 0) {
            //不需要线上支付
            payWayView.setCompoundDrawables(null, null, null, null)
            payWayView.text = "$coinsLabel ${UserCoinAccount.formatDisplayCNY(coinAccount.coins)}"
            itemPayWayView.isClickable = false
            payWayRightArrow.visibility = View.INVISIBLE
        } else {
            // Reached only with a shortfall; selectedPayment and its icon must be non-null here or
            // this throws.
            val selectedPayment = viewModel.selectedPayment
            val drawable =
                baseActivity.getDrawable(selectedPayment!!.iconResId)!!
            // setCompoundDrawables uses the bounds as given, so the icon is drawn at 80% of its
            // minimum size; for example, 40×40 becomes 32×32.
            drawable.setBounds(
                0,
                0,
                (drawable.minimumWidth * 0.8f).toInt(),
                (drawable.minimumHeight * 0.8f).toInt()
            )
            payWayView.setCompoundDrawables(drawable, null, null, null)
            payWayView.text = selectedPayment.name
            itemPayWayView.isClickable = true
            payWayRightArrow.visibility = View.VISIBLE
        }
        // Breakdown line: the total price always, the discount when payInfo allows coupons, and
        // the coin balance only when coins pay part and part remains.
        val buffer = StringBuilder()
        buffer.append(totalPriceLabel)
        buffer.append(":")
        buffer.append(UserCoinAccount.formatDisplayCNY(payInfo.totalPrice))
        if (payInfo.canUseCoupon()) {
            buffer.append(" ")
            buffer.append(discountLabel)
            buffer.append(":")
            buffer.append(UserCoinAccount.formatDisplayCNY(payInfo.preferentialPrice))
        }
        if (payCoins > 0 && coinAccount.coins > 0) {
            buffer.append(" ")
            buffer.append(coinsLabel)
            buffer.append(":")
            buffer.append(UserCoinAccount.formatDisplayCNY(coinAccount.coins))
        }
        val text = SpannableString(buffer)
        needPayNumberDesView.text = text
        needPayNumberDesView.visibility = View.VISIBLE
        // Hidden when coins play no part (no shortfall or an empty balance) and no coupon is
        // applied. For example, payCoins 0 with a deselected coupon hides it even though the text
        // was just set.
        if ((payCoins == 0 || coinAccount.coins == 0) && (selectedCoupon == null || !selectedCoupon.isSelected)) {
            needPayNumberDesView.visibility = View.GONE
        }

        // Buffer reused for the headline amount.
        buffer.setLength(0)
        buffer.append(totalLabel)
        buffer.append("  ")
        // With a shortfall, that shortfall is shown; otherwise payInfo's own calculatePayCoins()
        // value is shown.
        if (payCoins > 0) {
            buffer.append(UserCoinAccount.formatDisplayCNY(payCoins))
        } else {
            buffer.append(UserCoinAccount.formatDisplayCNY(payInfo.calculatePayCoins()))
        }
        val payCoinsText = SpannableString(buffer)
        // Enlarges characters from index 5 to the end to 20 dp (true means the size is in dip);
        // the span is added only when the text is longer than 5 characters.
        if (payCoinsText.length > 5) {
            payCoinsText.setSpan(
                AbsoluteSizeSpan(20, true),
                5,
                payCoinsText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // The color span starts right after totalLabel, so it covers the two spaces and the amount
        // but not the label.
        payCoinsText.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF8E00")), totalLabel.length,
            payCoinsText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        needPayNumberLabelView.text = payCoinsText
    }

    override fun onBookInfoLoaded(bookInfo: SettlementOnlineBookBean) {
        // Book info arriving triggers a fresh submitPay, which gets the board recomputed through
        // the view model.
        viewModel.submitPay(baseActivity, true)
    }

    /**
     * Paired with enableButtons; updateConsume calls this first and re-enables only once pay info
     * and the coin account are both present.
     */
    private fun disableButtons() {
        itemCouponView.isClickable = false
        itemPayWayView.isClickable = false
        btnPayView.isClickable = false
    }

    private fun enableButtons() {
        itemCouponView.isClickable = true
        itemPayWayView.isClickable = true
        btnPayView.isClickable = true
    }

    /**
     * The layout is inflated and stored in rootView before initView runs, and the same stored view
     * is returned.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_settlement_board, container, false)
        this.rootView = rootView
        initView()
        return this.rootView
    }



    /**
     * One-time setup of backgrounds, touch blocking, the notice link, button actions and the
     * membership checkbox. It ends with the buttons disabled until the first complete
     * updateConsume.
     */
    protected fun initView() {
        RectangleDrawable.applyTo(
            bonusIconView,
            intArrayOf(Color.parseColor("#FFEFED")),
            baseActivity.dpToPx(4f)
        )
        // 加载层与禁止点击层拦截所有触摸事件
        settlementLoadingView.setOnTouchListener { _, _ -> true }
        disableClickLayerView.setOnTouchListener { _, _ -> true }
        RectangleShadowDrawable.applyTo(buyItemContentLayout)
        BoardShadowDrawable.applyTo(bottomPayOptBoard)
        BoardShadowDrawable.applyTo(settlementLoadingView, shadowColor = 0)
        titleView.text = getString(R.string.buy_str)
        defineBtnBackView.rotation =-90f
        // A transparent highlight stops the link from flashing a background when tapped.
        buyHintView.highlightColor = resources.getColor(android.R.color.transparent)

        //点击查看购买须知
        buyHintView.setTextColor(Color.parseColor("#A2ACB6"))
        val notice = "你将购买的为虚拟内容，请确保已了解 购买须知 的内容。"
        val spannable = SpannableString(notice)
        // Span indices 18 to 22 (exclusive) cover exactly the four characters 购买须知 in notice;
        // editing the sentence means moving these indices.
        spannable.setSpan(object: ClickableSpan(){
            override fun onClick(widget: View) {
                viewModel.addFragment(baseActivity, SettlementPrecautionsFragment())
            }
            // Draws the link in black with no underline or bold, unlike the default link style.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.BLACK
                ds.isUnderlineText = false
                ds.isFakeBoldText = false
            }
        },18,22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        buyHintView.text= spannable
        // Without LinkMovementMethod the ClickableSpan never receives taps.
        buyHintView.movementMethod = LinkMovementMethod.getInstance()
        ViewClickHelper.throttleClick(btnPayView) {
            viewModel.settle(baseActivity, true)
        }
        ViewClickHelper.throttleClick(recommendHelpView){
            viewModel.addFragment(baseActivity, SettlementWrongBookIntroFragment())
        }
        // Starts in the unchecked look; the listener below switches between this flat background
        // and the default shadowed one.
        RectangleShadowDrawable.applyTo(recommendBuyContentLayout, intArrayOf(Color.parseColor("#F8F8F8")), shadowColor = 0)
        recommendIsCheckedView.setOnCheckedChangeListener { _, isChecked ->
            //更改颜色值
            if (isChecked) {
                RectangleShadowDrawable.applyTo(recommendBuyContentLayout)
            } else {
                RectangleShadowDrawable.applyTo(
                    recommendBuyContentLayout, intArrayOf(
                        Color.parseColor("#F8F8F8")
                    ), shadowColor = 0)
            }
            // The flag is written before submitPay so the resubmission sees the new choice.
            viewModel.mistakeMembership = isChecked
            viewModel.submitPay(baseActivity, true)
        }
        disableButtons()
    }



    /**
     * Wiring that happens after layout. boardView is set before the loads start so their results
     * can reach this fragment. The product load runs only when preProduct exists, and its
     * productId must then be non-null.
     */
    override fun onDelayedLayout() {
        super.onDelayedLayout()
        viewModel.boardView = this
        viewModel.loadUserCoinInfo(baseActivity)
        viewModel.preProduct?.let {
            viewModel.loadProductInfo(baseActivity, it.productId!!)
        }
        itemCouponView.setOnClickListener {
            // Taps are ignored until pay info has loaded, so the coupon list never opens without
            // prices.
            if (viewModel.payInfo != null) {
                viewModel.addFragment(baseActivity, SettlementCouponFragment())
            }
        }
        itemPayWayView.setOnClickListener {
            viewModel.addFragment(baseActivity, SettlementChoosePaymentMethodFragment())
        }
    }



    /**
     * The parent is passed only for layout params; with attachToRoot false, updateConsume adds the
     * row itself.
     */
    private fun createPurchaseItemView(parent: ViewGroup?): View {
        return LayoutInflater.from(baseActivity).inflate(
            R.layout.view_settlement_board_purchase_item,
            parent,
            false
        )
    }

    /**
     * Drops the view model's reference so it no longer calls into a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.boardView = null
    }

    /**
     * Delivered on the main thread. Deselects the current coupon and turns off auto-selection, so
     * showPayInfo redraws without a discount and no coupon is picked again automatically.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNonUseCouponMessage(msg: CouponSelectionEvent){
        val selectedCoupon = viewModel.getSelectedCoupon()
        if (selectedCoupon != null) {
            selectedCoupon.isSelected = false
        }
        viewModel.autoSelectCoupon = false
        viewModel.showPayInfo()
    }

    /**
     * A successful purchase replaces this board with the completion screen rather than stacking it
     * on top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProductBuySucceedMessage(msg: PreProductRequest){
        viewModel.replaceFragment(baseActivity, SettlementCompletedFragment())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectCouponMessage(msg: SelectCouponMessage?){
        if (msg == null) {
            return
        }
        val coupon = msg.coupon
        if (coupon != null) {
            viewModel.autoSelectCoupon = true
            viewModel.selectCoupon(baseActivity, coupon)
        }
    }
}
