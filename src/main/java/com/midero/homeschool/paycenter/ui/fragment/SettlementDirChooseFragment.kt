/*
 * Lets the user pick which catalogs of a sale pack to keep before paying. The list comes from the
 * view model's bookDirs and is shown through SettlementDirChooseAdapter. Each
 * SettlementDirChooseEvent from the list and each tap on the select-all row is followed by
 * updateSelectionState. That method recounts the selected items and syncs the select-all box, the
 * count hint and the confirm button. Confirm restores catalogs and then either pays directly or
 * tells the sale-pack screen to refresh. The catalog backup is cleared when the view is destroyed.
 */
package com.midero.homeschool.paycenter.ui.fragment

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.midero.homeschool.R
import com.midero.homeschool.bindView
import com.midero.homeschool.paycenter.adapter.SettlementDirChooseAdapter
import com.midero.homeschool.paycenter.viewmodel.SettlementBoardViewModel
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.view.AdmireListView
import com.midero.toolkit.util.ViewClickHelper
import com.midero.toolkit.view.BaseRecyclerView
import com.midero.toolkit.view.BoardShadowDrawable
import events.SettlementDirChooseDoneEvent
import events.SettlementDirChooseEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** a fragment to display all the catalogs from one of sale-pack that user chose.
 * will update viewModel when user click on bottomOpt-confirm button.
 * 选零售目录的fragment，展示由某个零售包包含的所有目录，供用户从零售目录中选择，
 * 点击确认按钮后会更新viewModel.
 */
class SettlementDirChooseFragment : SettlementAnimatedFragment() {

    //views
    val listView by bindView<AdmireListView>(R.id.list_view)
    /**
     * Views are bound by id against the layout inflated in createContentView, so they are only
     * usable after that.
     */
    val defineTitleView by bindView<TextView>(R.id.defineTitleView)

    val hintView by bindView<TextView>(R.id.hint_view)
    val btnSelectAllView by bindView<RadioButton>(R.id.btn_select_all_view)
    val btnSelectAllLayout by bindView<View>(R.id.btn_select_all_layout)

    val bottomOptBoardView by bindView<View>(R.id.bottomOptBoardView)
    val btnConfirmView by bindView<TextView>(R.id.btnConfirmView)
    val selHintTxtView by bindView<TextView>(R.id.selHintTxtView)

    /**
     * Nullable until initViews runs; the event handler and updateSelectionState dereference it
     * with !!, so they assume the view was created first.
     */
    private var adapter: SettlementDirChooseAdapter? = null
    val viewModel by activityViewModels<SettlementBoardViewModel>()

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView: View = inflater.inflate(R.layout.fragment_settlement_choose_dir, container, false)
        this.rootView = rootView
        initViews()
        return this.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clears the view model's catalog backup once this screen's view is gone.
        viewModel.clearCatalogsBackup()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSettlementDirChanged(event: SettlementDirChooseEvent) {
        // Redraws only the row named by the event's position, then recounts so the select-all box
        // and the confirm button follow the change.
        adapter!!.notifyItemChanged(event.position)

        this.updateSelectionState()
    }

    protected fun initViews() {
        // Starts disabled; updateSelectionState below enables it once at least one item is
        // selected.
        btnConfirmView.isEnabled = false
        BoardShadowDrawable.applyTo(bottomOptBoardView)
        ViewClickHelper.throttleClick(btnConfirmView) {
            // With fewer than two sale packs there is no pack screen to return to, so catalogs and
            // sales packs are both restored before submitPay runs. Otherwise only catalogs are
            // restored, and the done event makes SettlementSalePackChooseFragment refresh its
            // list. Both branches then leave this screen.
            if (viewModel.getSalesPackCount() < 2) {
                viewModel.restoreCatalogs()
                viewModel.restoreSalesPacks()
                viewModel.submitPay(baseActivity, true)
            } else {
                viewModel.restoreCatalogs()
                EventBusHelper.postEvent(SettlementDirChooseDoneEvent())
            }
            onBackPressed()
        }

        listView.addItemDecoration(
            BaseRecyclerView.ColorDividerDecoration(
                baseActivity,
                8.0f
            ).setFlags(BaseRecyclerView.left or BaseRecyclerView.bottom)
        )
        // Null leaves the adapter empty and the hint text unset.
        val salesPack = viewModel.bookDirs

        defineTitleView.setText(getString(R.string.select))
        adapter = SettlementDirChooseAdapter()
        this.listView.adapter = adapter
        if (salesPack != null) {
            adapter!!.replaceItems(salesPack)
            // The hint is formatted with the number of catalogs in the list.
            hintView.text = baseActivity.getString(R.string.settlement_choose_dir_hint_str, salesPack.size)
        }

        // Sets the initial select-all, hint and confirm state from the loaded items.
        updateSelectionState()

        this.btnSelectAllLayout.setOnClickListener { onSelectAllClicked(view = it) }
    }


    private fun updateSelectionState() {
        // Each item's catalogBean is assumed non-null.
        val items = adapter!!.getItems()
        var hasItemSelected = 0
        for (i in items.indices) {
            if (items[i].catalogBean!!.isSelected) {
                hasItemSelected++
            }
        }
        // Checked only when every item is selected; for example, 5 of 5 gives true and 3 of 5
        // gives false. An empty list counts 0 of 0, so it also shows as checked while confirm
        // stays disabled.
        this.btnSelectAllView.isChecked = items.size == hasItemSelected

        val hint: String = baseActivity.getString(R.string.settlement_choose_dir_hint_str2, hasItemSelected)
        // The formatted hint is parsed as HTML, so the string resource may carry markup.
        this.selHintTxtView.text = Html.fromHtml(hint)
        btnConfirmView.isEnabled = if (hasItemSelected > 0) true else false
    }


    /**
     * Clicking inverts the current box state: when all items are selected this clears them all,
     * otherwise it selects them all. The selection flags are written on viewModel.catalogsBackup,
     * and a null backup changes nothing. The adapter is then redrawn and the count recomputed from
     * its items.
     */
    private fun onSelectAllClicked(view: View) {
        val checked = !this.btnSelectAllView.isChecked
        this.btnSelectAllView.isChecked = checked
        viewModel.catalogsBackup?.forEach {
            it.isSelected = checked
        }
        adapter!!.notifyDataSetChanged()
        updateSelectionState()
    }


}
