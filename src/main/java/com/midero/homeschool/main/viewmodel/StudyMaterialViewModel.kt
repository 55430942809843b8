/*
 * Loads the user's bought books, collected books and product usage data through DiscoveryBiz. Each
 * method passes the DiscoveryBiz callback result on to the caller's optional callback.
 */
package com.midero.homeschool.main.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.discovery.biz.DiscoveryBiz
import com.midero.homeschool.main.bean.BoughtProductInfoBean
import com.midero.homeschool.main.bean.CollectionBookBean

class StudyMaterialViewModel(application: Application) : AndroidViewModel(application) {
    fun loadBoughtInfo(
        act: BaseActivity,
        complete: ((data: BoughtProductInfoBean?) -> Unit)?
    ) {
        // The request is made even when complete is null; the result is then dropped.
        DiscoveryBiz.getInstance().getBoughtBooks(act) { boughtBooks ->
            complete?.invoke(boughtBooks)
        }
    }

    fun loadCollectionInfo(
        act: BaseActivity,
        complete: ((data: ArrayList<CollectionBookBean>?) -> Unit)?
    ) {
        DiscoveryBiz.getInstance().getCollectionBooks(act) { boughtCollection ->
            complete?.invoke(boughtCollection)
        }
    }

    fun loadUseInfo(act: BaseActivity,
                    complete: ((data: BoughtProductInfoBean?) -> Unit)?) {
        // Delivers the same BoughtProductInfoBean type as loadBoughtInfo, from getUseProductData.
        DiscoveryBiz.getInstance().getUseProductData(act){
            complete?.invoke(it)
        }
    }
}
