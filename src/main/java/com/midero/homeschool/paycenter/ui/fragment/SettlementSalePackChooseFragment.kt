/*
 * Lets the user drop some of several chosen sale packs before paying. The list is filled once from
 * viewModel.copySalesPacks. It is redrawn on SalePackToggleEvent and on
 * SettlementDirChooseDoneEvent, which SettlementDirChooseFragment posts after its confirm. Toggles
 * also recount the selected packs to enable or disable OK. OK restores sales packs, submits
 * payment and closes the screen; the sales-pack backup is cleared when the view is destroyed.
 */
package com.midero.homeschool.paycenter.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.midero.homeschool.R
import com.midero.homeschool.bindView
import com.midero.homeschool.paycenter.adapter.SettlementSalePackChooseAdapter
import com.midero.homeschool.paycenter.viewmodel.SettlementBoardViewModel
import com.midero.homeschool.view.AdmireListView
import com.midero.toolkit.util.ViewClickHelper
import com.midero.toolkit.view.BaseRecyclerView
import com.midero.toolkit.view.BoardShadowDrawable
import events.SalePackToggleEvent
import events.SettlementDirChooseDoneEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** a fragment to display all the sale-packs that user chose.
 * will update viewModel when user click on bottomOpt-confirm button.
 * 选零售包的fragment，展示用户选择的所有零售包，供用户从多个零售包中删去其中一些，
 * 点击确认按钮后会更新viewModel.
 */

class SettlementSalePackChooseFragment : SettlementAnimatedFragment() {


    //views
    val listView by bindView<AdmireListView>(R.id.list_view)
    val defineTitleView by bindView<TextView>(R.id.defineTitleView)
    val btnOkView by bindView<TextView>(R.id.btnOkView)
    val bottomOptBoard by bindView<View>(R.id.bottomOptBoard)

    /**
     * Assigned in initViews; both event handlers use !!, so they rely on the view having been
     * created.
     */
    private var adapter: SettlementSalePackChooseAdapter? = null
    val viewModel by activityViewModels<SettlementBoardViewModel>()

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView: View =
            inflater.inflate(R.layout.fragment_settlement_choose_sale_pack, container, false)
        this.rootView = rootView
        initViews()
        return this.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the view model's sales-pack backup once this screen's view is gone.
        viewModel.clearSalesPacksBackup()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSettlementDirChooseChanged(event: SettlementDirChooseDoneEvent) {
        // Catalog choices for a pack changed on the catalog screen, so every row is redrawn.
        adapter!!.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSettlementSalePackChanged(event: SalePackToggleEvent) {
        adapter!!.notifyDataSetChanged()

        // A null item list counts as zero selected and disables OK; for example, 2 of 3 packs
        // selected enables it.
        val items = adapter!!.getItems()
        var hasItemSelected = 0
        if (items != null) {
            for (i in items.indices) {
                if (items[i].isSelected) {
                    hasItemSelected++
                }
            }
        }

        btnOkView.isEnabled = if (hasItemSelected > 0) true else false
    }

    /**
     * OK's enabled state is not set here; only SalePackToggleEvent changes it.
     */
    protected fun initViews() {
        BoardShadowDrawable.applyTo(bottomOptBoard)
        ViewClickHelper.throttleClick(btnOkView) {
            // Sales packs are restored before submitPay so the payment call runs after the
            // restore, then the screen is closed.
            viewModel.restoreSalesPacks()
            viewModel.submitPay(baseActivity, true)
            onBackPressed()
        }

        listView.addItemDecoration(
            BaseRecyclerView.ColorDividerDecoration(
                baseActivity,
                8.0f
            ).setFlags(BaseRecyclerView.left or BaseRecyclerView.bottom)
        )

        // A null result leaves the adapter with no items.
        val salePacks = viewModel.copySalesPacks()

        defineTitleView.setText(getString(R.string.select))
        adapter = SettlementSalePackChooseAdapter()
        this.listView.adapter = adapter
        if (salePacks != null) {
            adapter!!.replaceItems(salePacks)
        }
    }


}
