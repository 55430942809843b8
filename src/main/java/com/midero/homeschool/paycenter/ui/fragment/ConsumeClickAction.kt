/*
 * Click handler that chooses which settlement chooser fragment to push, based on the product's
 * source point and the count of sale packs. Each branch pushes a fragment through the shared board
 * view model onto the fragment's base activity.
 */
package com.midero.homeschool.paycenter.ui.fragment

import android.view.View
import com.midero.homeschool.user.bean.PreProductBean
import com.midero.homeschool.user.bean.SettlementOnlineBookBean

internal class ConsumeClickAction(
        private val preProductBean: PreProductBean?,
        private val fragment: SettlementBoardFragment,
        private val spCount: Int) : (View) -> Unit {

    override operator fun invoke(view: View) {
        // A source point of 2 goes straight to the topic directory chooser, whatever spCount is.
        if (2 == preProductBean!!.sourcePoint) {
            fragment.viewModel.addFragment(fragment.baseActivity, SettlementTopicDirChooseFragment())
        } else if (1 == spCount) {

            // With exactly one sale pack, that first pack's catalogs are parsed and the directory
            // chooser is added from the callback given to parseCatalogs, so it follows the
            // parsing.
            val salePacks: ArrayList<SettlementOnlineBookBean.SalesPacksBean>? = fragment.viewModel.copySalesPacks()
            val salePack = salePacks?.get(0)
            fragment.viewModel.parseCatalogs(salePack) {
                fragment.viewModel.addFragment(fragment.baseActivity, SettlementDirChooseFragment())
            }
        } else {
            // Any other pack count, including zero, opens the sale pack chooser.
            fragment.viewModel.addFragment(fragment.baseActivity, SettlementSalePackChooseFragment())
        }
    }
}
