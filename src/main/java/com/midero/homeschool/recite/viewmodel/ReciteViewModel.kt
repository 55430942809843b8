/*
 * Loads the recite list through ReciteBiz, parses its JSON into ReciteBean objects, and keeps them
 * both in reciteBeans and in the process-wide SHARE object. The selection methods then scan
 * SHARE.reciteList for the first item not yet studied. SHARE is created lazily once and shared by
 * every instance, so it holds no data until a load succeeds.
 */
package com.midero.homeschool.recite.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.google.gson.reflect.TypeToken
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.recite.biz.ReciteBiz
import com.midero.homeschool.recite.model.ReciteBean
import com.midero.homeschool.recite.model.ReciteResultBean
import com.midero.homeschool.recite.model.ReciteShare
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.toolkit.util.JsonHelper
import kotlin.LazyThreadSafetyMode

class ReciteViewModel(application: Application) : AndroidViewModel(application) {
    val reciteBeans = ArrayList<ReciteBean>()

    // Makes the first unstudied recite the current one in SHARE.
    fun selectFirstUnstudied(): Boolean {
        // With studied flags [true, false, false], index 1 is chosen and position becomes 1. An
        // empty list, or one where every item is studied, returns false and leaves reciteBean and
        // position unchanged.
        for ((index, recite) in SHARE.reciteList.withIndex()) {
            if (!recite.studied) {
                SHARE.reciteBean = SHARE.reciteList[index]
                SHARE.position = index
                return true
            }
        }
        return false
    }

    fun hasUnstudiedRecite(): Boolean {
        for ((_, recite) in SHARE.reciteList.withIndex()) {
            if (!recite.studied) {
                return true
            }
        }
        return false
    }

    fun loadReciteDataInfo(
        act: BaseActivity,
        learningListId: String?,
        contentId: String?,
        complete: ((NetResultEntity?) -> Unit)?
    ) {
        // Both ids are stored before the request starts, so they are kept even if the request
        // fails.
        SHARE.learningListId = learningListId
        SHARE.contentId = contentId
        ReciteBiz.instance.loadReciteList(act, learningListId, contentId) { netResultEntity ->
            act.dismissLoadingDialog()
            // Both lists are replaced only when the request succeeds and data is non-null.
            // Otherwise they keep their previous contents.
            if (netResultEntity != null && netResultEntity.isSuccess) {
                netResultEntity.data?.let {
                    reciteBeans.clear()
                    // The list is parsed from dataAsString, not from data, and the !! throws if
                    // parsing yields null.
                    val data = JsonHelper.fromJsonStringToList<ReciteBean>(
                        netResultEntity.dataAsString, object :
                            TypeToken<ArrayList<ReciteBean>>() {

                        })!!
                    reciteBeans.addAll(data)
                    // After each successful load, SHARE.reciteList mirrors reciteBeans.
                    SHARE.reciteList.clear()
                    SHARE.reciteList.addAll(reciteBeans)
                }
            }
            // The callback runs for every outcome, including a null result.
            complete?.invoke(netResultEntity)
        }
    }

    fun uploadReciteResult(act: BaseActivity, reciteShare: ReciteShare, bean: ReciteResultBean?, complete: ((NetResultEntity?) -> Unit)?) {
        ReciteBiz.instance.submitRecite(act, reciteShare, bean) {
            complete?.invoke(it)
        }
    }

    companion object {
        /**
         * SYNCHRONIZED makes sure only one ReciteShare is ever built, even if several threads read
         * SHARE first at the same time.
         */
        private val shareLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ReciteShare()
        }
        val SHARE: ReciteShare
            get() {
                return shareLazy.value
            }
    }

}
