/*
 * Drives a checkout board: it loads a product and its sales packs, builds the order payload from
 * whatever is selected, and asks the server for price and coupon data and then for a
 * pre-settlement. Blocking HTTP calls run inside RxJava chains on the io scheduler, and results
 * are applied on the main thread. Results go back through boardView, which is told about loading
 * state, product info and consumption; rechargeView is told which payment method to use. State is
 * shared through the public fields, so order matters. preProduct must be set before
 * loadProductInfo or reportAction, and initPaymentMethods must run before restoreLastPayment or
 * selectPayment.
 */
package com.midero.homeschool.paycenter.viewmodel

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.app.Application
import android.content.Context
import android.util.SparseArray
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.AndroidViewModel
import com.google.gson.JsonObject
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.BaseFragment
import com.midero.homeschool.R
import com.midero.homeschool.coupon.bean.Coupon
import com.midero.homeschool.main.biz.ReportBiz
import com.midero.homeschool.paycenter.bean.PreSettlementInfo
import com.midero.homeschool.paycenter.bean.SettlementResultToH5
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.PaymentMethodBean
import com.midero.homeschool.user.bean.PreProductBean
import com.midero.homeschool.user.bean.ProductPayBean
import com.midero.homeschool.user.bean.ProductPayInfoBean
import com.midero.homeschool.user.bean.SettlementBookDirBean
import com.midero.homeschool.user.bean.SettlementOnlineBookBean
import com.midero.homeschool.user.bean.UserCoinAccount
import com.midero.homeschool.user.viewmodel.MyAccountViewModel
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.util.net.NetworkChecker
import com.midero.homeschool.util.showToast
import com.midero.toolkit.thirdparty.reactivex.RxErrorThrowable
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.toJsonString
import chapter.PreProductRequest
import settlement.SettlementHolder
import http.NameValuePair
import settlement.SettlementBoardView
import settlement.SettlementListener
import settlement.SettlementLoader
import preference.PreferenceHelper

/**
 * 结算界面的整体交互中心，对页面上的事件进行封装和处理
 * @param application
 * @property boardView 结算界面事件回调接口定义
 * @property loader Html 交互对象
 * @property payInfo 结算计算后返回的结果对象
 * @property preProduct 前端或h5请求预结算返回的结果
 */
class SettlementBoardViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the preference key under which selectPayment stores the chosen payment id, which
     * restoreLastPayment reads back.
     */
    companion object {
        /**
         * 最后的支付方式
         */
        private const val KEY_LAST_PAYMENT = "LAST_PAYMENT_ID"
    }

    /**
     * 支付信息类，如果当次下单已经调用预购买接口
     * 则把ProductPayInfoBean对象保存下来，
     * 在获取优惠卷的时候，直接利用
     */
    var payInfo: ProductPayInfoBean? = null

    /**
     * 预结算接口返回结构
     */
    var preProduct: PreProductBean? = null

    /**
     * 结算板视图回调
     */
    var boardView: SettlementBoardView? = null

    /**
     * 支付回调
     */
    private var rechargeView: SettlementListener? = null
    /**
     * Filled by initPaymentMethods with ids 1 and 2; selectPayment and restoreLastPayment
     * dereference it with !!, so they fail if it is still null.
     */
    var paymentMethods: ArrayList<PaymentMethodBean>? = null
    /**
     * Set by restoreLastPayment or selectPayment; settle reads its id with !! when a
     * pre-settlement is not completed.
     */
    var selectedPayment: PaymentMethodBean? = null

    /**
     * 和h5交互对象
     */
    var loader: SettlementLoader? = null

    /**
     * 在线商品详情，用于存储从网络获取的商品信息
     */
    @Volatile
    var bookInfo: SettlementOnlineBookBean? = null
    /**
     * Written by loadUserCoinInfo; nothing else in this class reads it.
     */
    var coinAccount: UserCoinAccount? = null

    /**
     * 标记是否自动选中优惠卷
     */
    var autoSelectCoupon: Boolean = false
    /**
     * Deep copies made by copySalesPacks; restoreSalesPacks puts them back onto bookInfo, and
     * clearSalesPacksBackup drops them.
     */
    private var salesPacksBackup: ArrayList<SettlementOnlineBookBean.SalesPacksBean>? = null
    /**
     * Root directory nodes built by parseCatalogs, one per distinct serialLvl1, in ascending
     * serialLvl1 order.
     */
    var bookDirs: ArrayList<SettlementBookDirBean>? = null
    /**
     * Deep copies of the catalogs of selectedSalesPack, made by parseCatalogs; level-1 entries are
     * the same objects placed in bookDirs.
     */
    var catalogsBackup: ArrayList<SettlementOnlineBookBean.CatalogBean>? = null

    /**
     * 章节备份所属的销售包
     */
    private var selectedSalesPack: SettlementOnlineBookBean.SalesPacksBean? = null
    /**
     * 是否购买错题本会员，默认为false
     */
    var mistakeMembership: Boolean = false

    /**
     * 计算优惠券，返回产品支付需要的信息
     */
    fun submitPay(ctx: BaseActivity, useCoupon: Boolean) {
        // The loader is shown before the chain starts, and each of onNext, onError and onComplete
        // hides it again.
        showLoading()
        Observable.just("")
            .map {
                val coupon = if (useCoupon) null else getSelectedCoupon()
                // Returns null when bookInfo is not loaded yet; postGoDiscovery then skips the
                // request and parses null.
                val b = buildPayBean(bookInfo, coupon)
                b?.buyMistakeMembership = mistakeMembership
                // Runs a blocking request on the io thread, so this lambda must stay behind
                // subscribeOn(Schedulers.io()).
                postGoDiscovery(ctx, b)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RxObserver<NetResultEntity>(onNext = {
                hideLoading()
                if (it.isSuccess) {
                    // The previous payInfo is replaced whenever the server reports success,
                    // including its cardBag.
                    payInfo = JsonHelper.fromJsonElement(ProductPayInfoBean::class.java, it.data)
                    payInfo?.also { p ->
                        if (autoSelectCoupon) {
                            // Marking the returned coupon as selected makes buildPayBean include
                            // its id as cardbagId on the next request.
                            p.cardBag?.isSelected = true
                        }
                        // Only refreshes the board when parsing produced a non-null payInfo.
                        showPayInfo()
                    }
                } else {
                    val msg = it.errorMessage
                    // A failure with an empty message gets no toast; the loader is still hidden.
                    if (msg.isNotEmpty()) {
                        ctx.showToast(msg)
                    }
                }
            }, onError = {
                hideLoading()
            }, onComplete = {
                hideLoading()
            }))
    }

    /**
     * Needs an earlier successful submitPay, because payInfo is dereferenced with !!.
     */
    fun selectCoupon(baseActivity: BaseActivity, selCouponInfo: Coupon.CouponInfo) {
        // Storing the coupon on payInfo is what makes getSelectedCoupon return it during the
        // resubmission.
        payInfo!!.cardBag = selCouponInfo
        submitPay(baseActivity, false)
    }

    /**
     * 解析商品目录树，解析结果交给subscriber
     *
     * @param salesPacksBean 销售包对象
     * @param subscriber 接收解析出的目录树
     */
    fun parseCatalogs(salesPacksBean: SettlementOnlineBookBean.SalesPacksBean?, subscriber: (ArrayList<SettlementBookDirBean>) -> Unit) {
        // Does nothing, and never calls subscriber, when the pack is null, sold as a whole, or has
        // no catalogs; in that case the earlier backup and tree stay as they were.
        salesPacksBean?.also { sale ->
            if (!sale.isOverallSale() && sale.hasCatalogs()) {
                selectedSalesPack = sale
                bookDirs = ArrayList()

                // The backup holds deep copies, so edits made through the tree do not touch
                // sale.catalogs until restoreCatalogs swaps the copies in.
                catalogsBackup = ArrayList(sale.catalogs!!.size)
                // SparseArray keeps its keys sorted, so the roots come out ordered by serialLvl1
                // no matter what order the catalogs arrive in.
                val lvl1Catalog = SparseArray<SettlementBookDirBean>()
                for (item in sale.catalogs!!) {
                    val copyCataLog = item.deepCopy()
                    catalogsBackup!!.add(copyCataLog)

                    // 查找serial_lv1的根节点目录
                    var child = lvl1Catalog.get(copyCataLog.serialLvl1)
                    // The first catalog seen for a serialLvl1 creates that group, whether or not
                    // it is the level-1 entry. For example, catalogs (lvl1=3, level 2), (lvl1=3,
                    // level 1), (lvl1=1, level 1) give two roots: key 1, and key 3 with one child.
                    if (child == null) {
                        child = SettlementBookDirBean()
                        lvl1Catalog.put(copyCataLog.serialLvl1, child)
                    }
                    if (1 == copyCataLog.level) { // 一级节点
                        // If a group never gets a level-1 catalog, its catalogBean stays unset.
                        child.catalogBean = copyCataLog
                    } else { // 子孙节点
                        child.addChildList(copyCataLog)
                    }
                }

                // 复制根节点数据集合
                var index = 0
                val size = lvl1Catalog.size()
                if (size > 0) {
                    // Copies each root in key order; the size > 0 guard keeps valueAt(0) from
                    // being called on an empty array.
                    do {
                        bookDirs!!.add(lvl1Catalog.valueAt(index++))
                    } while (index < size)
                }
                subscriber(bookDirs!!)
            }
        }
    }

    /**
     * 从网络获取在线产品信息
     * 获取信息按照默认逻辑进行选中
     *
     * @param productId 产品id
     */
    fun loadProductInfo(activity: BaseActivity, productId: String) {
        // The whole chain runs on the io thread, and only onNext touches the field and the view.
        // No onError is given here, so failures are left to RxObserver.
        Observable.just(productId)
            .map {
                val result = HttpRequester.RequestBuilder(activity, AppConfig.productInfoUrl())
                    .setMethod(1)
                    .setParameters(listOf(NameValuePair("type", "shopping")))
                    .setPathParams(listOf(NameValuePair("id", productId)))
                    .setService("discovery")
                    .execute()
                val netResult = NetResultEntity.parse(result)
                // The returned bean becomes the lambda parameter named bookInfo in the next map,
                // which shadows the field of the same name.
                JsonHelper.fromJsonElement(SettlementOnlineBookBean::class.java, netResult.data)
            }
            .map { bookInfo ->
                // 来源为 2、3、4 时只保留预选的销售包
                when (preProduct!!.sourcePoint) {
                    // For sources 2, 3 and 4, any pack whose type, as a string, differs from the
                    // first preselected salesPackType is removed. For example, with a preselected
                    // "2", packs of type 1, 2 and 3 reduce to type 2 alone.
                    2, 3, 4 -> {
                        val pack = preProduct!!.salesPacks!![0]
                        val packIter = bookInfo.salesPacks?.iterator()
                        packIter?.also {
                            while (it.hasNext()) {
                                val next = it.next()
                                if (next.type.toString() != pack.salesPackType) {
                                    it.remove()
                                }
                            }
                        }
                    }
                }
                bookInfo
            }
            .map {
                // 来源为 2 时只选中预选的销售包及其章节，否则全选
                var currentBook = it
                // Source 2 selects only the matching pack and the catalog whose id equals the
                // first preselected catalog id; every other source selects everything.
                if (2 == preProduct!!.sourcePoint) {
                    val pack = preProduct!!.salesPacks!![0]
                    for (pack0 in currentBook.salesPacks!!) {
                        if (pack0.type.toString() == pack.salesPackType) { // 找到指定包
                            pack0.isSelected = true
                            if (!pack0.isOverallSale() && pack0.hasCatalogs()) {
                                // Requires preProduct to carry at least one catalog id whenever
                                // the matching pack is split into catalogs.
                                val catalogId = pack.catalogIds!![0] // 取第一个章节
                                for (cat in pack0.catalogs!!) {
                                    if (cat.id == catalogId) { // 找到指定章节
                                        cat.isSelected = true
                                        break
                                    }
                                }
                            }
                        }
                    }
                } else {
                    currentBook.selectAll()
                }
                currentBook
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RxObserver<SettlementOnlineBookBean>(onNext = {
                bookInfo = it
                boardView?.onBookInfoLoaded(it)
            }))
    }

    /**
     * When the account arrives, the consume display is refreshed with the current payInfo.
     */
    fun loadUserCoinInfo(activity: BaseActivity) {
        MyAccountViewModel.loadUserCoinInfo(activity) {
            coinAccount = it
            showPayInfo()
        }
    }

    /**
     * Returns how many coins are missing, never a negative number. For example, 30 coins against
     * 50 to pay gives -20, so 20 is returned; 60 coins gives 0.
     */
    fun calculateLackCoins(productPayInfo: ProductPayInfoBean, userCoinAccount: UserCoinAccount): Int {
        val calPayCoins = userCoinAccount.coins - productPayInfo.calculatePayCoins()
        return if (calPayCoins >= 0) {
            0
        } else {
            calPayCoins * -1
        }
    }

    /**
     * Does nothing until setSettlementRechargeView has registered a listener.
     */
    fun pay(@PaymentMethodBean.PaymentMethodId paymentMethodId: Int, info: PreSettlementInfo?) {
        rechargeView?.onPaymentTypeSelected(paymentMethodId, info)
    }

    /**
     * 报表统计：页面交互或一次购买提交
     */
    fun reportAction(activity: BaseActivity) {
        // Nothing is reported when no user is signed in; preProduct must already be set.
        val userInfo = UserBiz.getInstance().getCurrentUserInfo() ?: return
        val params = JsonObject()
        // Source 1 is reported as user-info action 42 keyed by user id with "action_time"; every
        // other source is reported as a purchase, action 10, keyed by phone with "time".
        if (1 == preProduct!!.sourcePoint) {
            params.addProperty("index", "pro_user_info")
            params.addProperty("action_time", System.currentTimeMillis())
            params.addProperty("product_name", bookInfo?.basicInfo?.title ?: "")
            params.addProperty("from", "app")
            params.addProperty("user_id", userInfo.userId)
            params.addProperty("action", 42)
        } else {
            params.addProperty("index", "buy_product")
            params.addProperty("time", System.currentTimeMillis())
            params.addProperty("user_type", "家长")
            params.addProperty("product_name", bookInfo?.basicInfo?.title ?: "")
            params.addProperty("from", "app")
            params.addProperty("account", userInfo.phone)
            params.addProperty("action", 10)
        }
        ReportBiz.reportData(activity, params)
    }


    /**
     * Produces null only when no product is loaded. Otherwise salesPacks is always a list,
     * possibly empty, holding only the selected packs.
     */
    private fun buildPayBean(bean: SettlementOnlineBookBean?, info: Coupon.CouponInfo?): ProductPayBean? {
        if (bean == null) {
            return null
        }
        val productPayBean = ProductPayBean()
        productPayBean.productId = bean.id
        // A coupon counts only when it is flagged selected; an unselected cardBag sends no
        // cardbagId.
        if (info != null && info.isSelected) {
            productPayBean.cardbagId = info.id.toString()
        }
        productPayBean.salesPacks = ArrayList()
        bean.salesPacks?.also {
            it.forEach { sale ->
                if (sale.isSelected) {
                    val pack = ProductPayBean.SalePack()
                    pack.salesPackType = sale.type
                    // 章节列表
                    val catalogIds = ArrayList<String>()
                    // Packs without catalogs, or with no selected catalogs, are sent with an empty
                    // catalogIds list; a catalog with a null id is sent as "".
                    if (sale.hasCatalogs()) {
                        sale.selectedCatalogList?.also { list ->
                            if (list.size > 0) {
                                list.forEach { catalog ->
                                    catalogIds.add(if (catalog.id != null) catalog.id!! else "");
                                }
                            }
                        }
                    }
                    pack.catalogIds = catalogIds
                    productPayBean.salesPacks!!.add(pack)
                }
            }
        }
        return productPayBean
    }

    /**
     * Replaces the contents of the board container; the back-stack entry, when requested, is named
     * after the fragment's simple class name.
     */
    fun replaceFragment(activity: BaseActivity, fragment: BaseFragment, containerViewId: Int = R.id.opt_board_view, addToBackStack: Boolean = false) {
        val fragmentManager = activity.supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(containerViewId, fragment)
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragment::class.simpleName)
        }
        // commit schedules the transaction, so the new fragment is not attached when this returns.
        fragmentTransaction.commit()
    }

    /**
     * 用备份的章节集合还原当前选中的销售包
     */
    fun restoreCatalogs() {
        // Requires parseCatalogs to have run and clearCatalogsBackup not to have been called
        // since; otherwise the !! throws.
        selectedSalesPack!!.catalogs = catalogsBackup
    }

    /**
     * 用备份的销售包集合还原商品信息
     */
    fun restoreSalesPacks() {
        // Needs bookInfo to be non-null. If copySalesPacks was never called, or the backup was
        // cleared, this sets salesPacks to null.
        bookInfo!!.salesPacks = salesPacksBackup
    }

    fun selectPayment(ctx: Context, paymentMethodId: Int) {
        // Every method is unchecked first; if no id matches, selectedPayment keeps its previous
        // value.
        paymentMethods!!.forEach {
            it.isChecked = false
            if (it.id == paymentMethodId) {
                selectedPayment = it
            }
        }
        selectedPayment!!.isChecked = true
        // Closes the H5 loader, then redraws with payInfo, which must already be loaded, and then
        // persists the choice for restoreLastPayment.
        loader?.close()
        boardView?.updateConsume(payInfo!!)
        saveLastPayment(ctx, selectedPayment!!)
    }

    /**
     * Unlike replaceFragment, this stacks the fragment over the current one, tagged with its class
     * name, and goes onto the back stack by default.
     */
    fun addFragment(
        activity: BaseActivity,
        fragment: BaseFragment,
        containerViewId: Int = R.id.opt_board_view,
        addToBackStack: Boolean = true
    ) {
        val fragmentManager = activity.supportFragmentManager
        val ft = fragmentManager.beginTransaction()
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        ft.add(containerViewId, fragment, fragment::class.simpleName)
        if (addToBackStack) {
            ft.addToBackStack(fragment::class.simpleName)
        }
        ft.commit()
    }

    /**
     * Blocking network call that must run off the main thread; a null bean skips the request and
     * returns the result of parsing null.
     */
    fun postGoDiscovery(activity: BaseActivity, bean: ProductPayBean?): NetResultEntity {
        if (bean == null) {
            return NetResultEntity.parse(null)
        }

        val result = HttpRequester.RequestBuilder(activity, AppConfig.payInfoUrl())
            .setJsonBody(bean.toJsonString())
            .setMethod(3)
            .setService("go-discovery")
            .execute()
        return NetResultEntity.parse(result)
    }

    fun settle(ctx: BaseActivity, useCoupon: Boolean) {
        // With no connection, only a toast is shown: no loader and no report.
        if (!NetworkChecker.isConnected(ctx)) {
            ctx.showToast(ctx.getString(R.string.network_exception_label_str))
            return
        }
        showLoading()
        Observable.just("")
            .map {
                // Throws if bookInfo is null. That error is not an RxErrorThrowable, so onError
                // only hides the loader.
                val b = buildPayBean(bookInfo, getSelectedCoupon())!!
                b.buyMistakeMembership = mistakeMembership
                val ret = postSettlement(ctx, b)
                if (!ret.isSuccess) {
                    val error = ret.errorMessage.let { msg ->
                        if (msg != null && msg.isNotEmpty()) {
                            msg
                        } else {
                            "余额预购失败！"
                        }
                    }
                    // Server failures become RxErrorThrowable, using the server message or a fixed
                    // fallback, so that onError can show it and close the screen.
                    throw RxErrorThrowable(error)
                } else {
                    JsonHelper.fromJsonElement(PreSettlementInfo::class.java, ret.data)
                        ?: throw RxErrorThrowable("余额预购失败！")
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RxObserver<PreSettlementInfo>(onNext = {
                hideLoading()
                it?.also { preInfo ->
                    when (preInfo.completed) {
                        // A completed pre-settlement needs no further payment: the request is
                        // reposted and a sticky success result is left for the H5 side.
                        true -> {
                            EventBusHelper.postEvent(PreProductRequest(preProduct!!))
                            EventBusHelper.postStickyEvent(SettlementHolder(SettlementResultToH5(true)))
                        }
                        false -> {
                            // An incomplete one goes to the payment listener with the chosen
                            // method, so selectedPayment must be set beforehand.
                            pay(selectedPayment!!.id, preInfo)
                        }
                    }
                }
            }, onError = { e ->
                if (e is RxErrorThrowable) {
                    ctx.showToast(e.message)
                    // Only RxErrorThrowable failures finish the activity; the loader is not hidden
                    // on this path.
                    ctx.finish()
                } else {
                    hideLoading()
                }
            }, onComplete = {
                hideLoading()
            }))

        // Runs right after subscribing, on the calling thread, so the report is sent before the
        // settlement result is known and whatever that result is.
        reportAction(ctx)
    }

    /**
     * Same blocking pattern as postGoDiscovery, but posts the order payload to the pre-settlement
     * endpoint.
     */
    fun postSettlement(activity: BaseActivity, bean: ProductPayBean?): NetResultEntity {
        if (bean == null) {
            return NetResultEntity.parse(null)
        }

        val result = HttpRequester.RequestBuilder(activity, AppConfig.preSettlementUrl())
            .setJsonBody(bean.toJsonString())
            .setService("go-discovery")
            .setMethod(3)
            .execute()
        return NetResultEntity.parse(result)
    }

    /**
     * 获取选中的优惠卷
     */
    fun getSelectedCoupon(): Coupon.CouponInfo? {
        // Null until submitPay has stored a payInfo, or when that payInfo has no coupon.
        return payInfo?.cardBag
    }

    /**
     * Built as already checked, with id 1, the same id restoreLastPayment uses as its default.
     */
    fun createWechatPayment(ctx: Context): PaymentMethodBean {
        return PaymentMethodBean(1, R.mipmap.ic_wechat_pay, ctx.getString(R.string.wechat_pay), true)
    }

    /**
     * Requires bookInfo. When it has no packs, this returns null and leaves any earlier backup in
     * place.
     */
    fun copySalesPacks(): ArrayList<SettlementOnlineBookBean.SalesPacksBean>? {
        if (bookInfo!!.salesPacks == null) {
            return null
        }
        salesPacksBackup = ArrayList(bookInfo!!.salesPacks!!.size)
        bookInfo!!.salesPacks!!.forEach { pack ->
            salesPacksBackup!!.add(pack.deepCopy())
        }
        return salesPacksBackup
    }

    fun getSalesPackCount(): Int {
        // Returns 0 both before bookInfo loads and when it has no packs.
        return if (bookInfo == null || bookInfo!!.salesPacks == null) {
            0
        } else {
            bookInfo!!.salesPacks!!.size
        }
    }

    fun clearSalesPacksBackup() {
        salesPacksBackup = null
    }

    /**
     * After this call, restoreCatalogs throws until parseCatalogs runs again.
     */
    fun clearCatalogsBackup() {
        catalogsBackup = null
        bookDirs = null
        selectedSalesPack = null
    }

    fun restoreLastPayment(ctx: Context) {
        // Falls back to id 1 when no choice was saved. For example, a stored 2 checks the Alipay
        // entry.
        val pmId = PreferenceHelper.get(ctx, KEY_LAST_PAYMENT, 1) as Int
        // Other entries are not unchecked here, and a selectedPayment left from an earlier call
        // stays in place if nothing matches.
        paymentMethods!!.forEach {
            if (it.id == pmId) {
                it.isChecked = true
                selectedPayment = it
            }
        }
        if (selectedPayment == null) {
            // The fallback is a new checked bean, not one of the entries in paymentMethods.
            selectedPayment = createWechatPayment(ctx)
        }
    }

    private fun saveLastPayment(context: Context, payment: PaymentMethodBean) {
        PreferenceHelper.put(context, KEY_LAST_PAYMENT, payment.id)
    }

    /**
     * Both methods start unchecked; restoreLastPayment or selectPayment decides which one is
     * checked.
     */
    fun initPaymentMethods(ctx: Context) {
        paymentMethods = ArrayList(3)
        paymentMethods!!.add(PaymentMethodBean(1, R.mipmap.ic_wechat_pay, ctx.getString(R.string.wechat_pay), false))
        paymentMethods!!.add(PaymentMethodBean(2, R.mipmap.ic_ali_pay, ctx.getString(R.string.alipay), false))
    }

    fun setSettlementRechargeView(settlementRechargeView: SettlementListener) {
        rechargeView = settlementRechargeView
    }

    fun showLoading() {
        boardView?.showLoading()
    }

    fun hideLoading() {
        boardView?.hideLoading()
    }

    /**
     * Unlike selectPayment, this passes payInfo through even when it is still null.
     */
    fun showPayInfo() {
        boardView?.updateConsume(payInfo)
    }
}
