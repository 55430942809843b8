/*
 * Offers a two-way choice when settling a purchase: buy only the catalog already picked, or the
 * whole first sales pack that has catalogs. initViews reads the activity-scoped
 * SettlementBoardViewModel to build the rows. A main-thread EventBus handler applies the chosen
 * row to the shared beans, submits payment through the view model and goes back.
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
import com.midero.homeschool.paycenter.adapter.SettlementTopicDirChooseAdapter
import com.midero.homeschool.paycenter.viewmodel.SettlementBoardViewModel
import com.midero.homeschool.user.bean.SettlementTopicDirBean
import com.midero.homeschool.view.AdmireListView
import com.midero.toolkit.view.BaseRecyclerView
import events.SettlementTopicDirChooseEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettlementTopicDirChooseFragment : SettlementAnimatedFragment() {

    val listView by bindView<AdmireListView>(R.id.list_view)
    val titleView by bindView<TextView>(R.id.defineTitleView)
    private var adapter = SettlementTopicDirChooseAdapter()

    val boardViewModel by activityViewModels<SettlementBoardViewModel>()

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_settlement_topic_dir_choose, container, false)
        initViews()
        return rootView
    }

    protected fun initViews() {
        listView.addItemDecoration(BaseRecyclerView.ColorDividerDecoration(baseActivity, 8f).setFlags(BaseRecyclerView.left))
        listView.setAdapter(adapter)
        titleView.text = getString(R.string.select)

        // The preselected catalog id is the first catalog id of the first pack of preProduct; the
        // non-null assertions throw if preProduct, its packs or its catalog ids are missing.
        val onlinePacksBean = boardViewModel.bookInfo?.salesPacks
        val preProductBean = boardViewModel.preProduct
        val sPreProductPack = preProductBean?.salesPacks!![0]
        val catalogId = sPreProductPack.catalogIds!![0]
        val choiceList = ArrayList<SettlementTopicDirBean>(2)
        if (onlinePacksBean != null) {
            for (salesPack in onlinePacksBean) {
                if (!salesPack.hasCatalogs()) {
                    continue
                }
                // Counts the catalogs flagged selected after the matching one has been marked, to
                // tell whether the whole pack is already chosen.
                var selectCount = 0
                salesPack.catalogs!!.forEach { catalog ->
                    if (catalog.id == catalogId) {
                        val choiceBean = SettlementTopicDirBean()
                        catalog.isSelected = true
                        choiceBean.isSelected = catalog.isSelected
                        choiceBean.name = catalog.name
                        choiceBean.catalogBean = catalog
                        choiceBean.totalPrice = catalog.price
                        choiceList.add(choiceBean)
                    }

                    if (catalog.isSelected) {
                        selectCount++
                    }
                }

                // The pack row is added after the catalog row, so when a catalog matched, row 0 is
                // the single catalog and row 1 is the whole pack.
                val choiceBean = SettlementTopicDirBean()
                choiceBean.name = baseActivity.getString(R.string.has_online_hint_str, salesPack.level1Count)
                choiceBean.salesPacksBean = salesPack
                choiceBean.totalPrice = salesPack.totalPrice
                choiceList.add(choiceBean)

                // Example: a pack with 3 catalogs, all flagged selected, gives selectCount 3, so
                // the pack row is highlighted instead of the single catalog.
                if (selectCount == salesPack.catalogs!!.size) {
                    choiceList[0].isSelected = false
                    choiceList[1].isSelected = true
                }
                // Only the first sales pack that has catalogs is offered.
                break
            }
        }

        adapter.replaceItems(choiceList)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSettlementTopicDirChanged(event: SettlementTopicDirChooseEvent) {
        val choiceList = adapter.getItems()
        // Row 0 clears every catalog in the pack, then reselects only the matched catalog; any
        // other row selects all catalogs of the pack. These beans are the catalog and pack objects
        // taken from the view model's bookInfo, so the change is made there before submitPay is
        // called.
        if (event.position == 0) {
            choiceList[1].salesPacksBean!!.selectAllCatalog(false)
            choiceList[0].catalogBean!!.isSelected = true
        } else {
            choiceList[1].salesPacksBean!!.selectAllCatalog(true)
        }

        boardViewModel.submitPay(baseActivity, true)
        onBackPressed()
    }
}
