/*
 * Fetches two models from the go-discovery service and saves or restores the user's filter set.
 * Both fetch methods build a request, parse the response envelope and map its data element into a
 * model, returning the result directly. The filter set lives in a companion-level CCStateHolder
 * that every instance shares. restoreFilterSet loads the filter set from the key-value store into
 * that shared object, and saveFilterSetData writes it back off the main thread.
 */
package com.midero.homeschool.studytool.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.main.KeyValueStore
import com.midero.homeschool.studytool.model.CCFilterData
import com.midero.homeschool.studytool.model.CCFilterSetData
import com.midero.homeschool.studytool.model.CCSrcBean
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.toJsonString
import http.NameValuePair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChineseCharacterViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        /**
         * Because it is held in the companion, this state outlives any single ViewModel and is
         * shared by all instances.
         */
        val state = CCStateHolder()
    }

    //get cc data from http
    fun fetchCcSrc(activity: BaseActivity, ccId: String): CCSrcBean? {
        // ccId is sent as the masteryId path parameter. The response is used in place with no
        // dispatcher switch, so this runs on the caller's thread.
        return HttpRequester.RequestBuilder(activity, AppConfig.instance.ccSourceUrl()).setService("go-discovery").
                setPathParams(listOf(NameValuePair("masteryId", ccId))).setMethod(1).execute().let {res ->
                    NetResultEntity.parse(res).let {
                       // Only the envelope's data element is mapped, and whatever fromJsonElement
                       // returns, null included, becomes the result.
                       JsonHelper.fromJsonElement(CCSrcBean::class.java, it.data)
                    }
        }
    }

    fun fetchFilterData(activity: BaseActivity) : CCFilterData? {
        return HttpRequester.RequestBuilder(activity, AppConfig.instance.ccFilterUrl()).setService("go-discovery").
                setMethod(1).execute().let {res ->
                    NetResultEntity.parse(res).let {
                        JsonHelper.fromJsonElement(CCFilterData::class.java, it.data)
                    }
        }
    }

    fun restoreFilterSet() : Boolean {
        // This reads the same KEY_CC_FILTER_SET key that saveFilterSetData writes, so the two keys
        // must stay identical.
        KeyValueStore.loadString(getApplication(), "KEY_CC_FILTER_SET", "").let {
            // When parsing gives null, the run block returns false from restoreFilterSet itself
            // and leaves the shared filter set as it was.
            JsonHelper.fromJsonString(CCFilterSetData::class.java, it)?.let {
                // The parsed values are copied into the existing filterSet object, because
                // filterSet is a val and cannot be replaced.
                state.filterSet.set(it)
            } ?: kotlin.run { return false }
        }
        return true
    }

    fun saveFilterSetData() {
        // The coroutine starts on Main but serializes and writes on Default. Because it runs in
        // viewModelScope, it is cancelled if the ViewModel is cleared first.
        viewModelScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.Default) {
                state.filterSet.toJsonString(true).let {
                    KeyValueStore.saveString(getApplication(), "KEY_CC_FILTER_SET", it)
                }
            }
        }
    }
}
