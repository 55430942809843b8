/*
 * Stores and reads per-product playback history in the app database's video play history table.
 * Each query runs on the IO scheduler, and results are delivered to callbacks on the main thread.
 * Two kinds of record share the table. One is a JSON-serialized VideoInfo keyed by the bare
 * product id. The other is a free-form string keyed by the product id with a "str_" prefix, so
 * both can exist for one product.
 */
package com.midero.homeschool.discovery.biz

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.midero.homeschool.database.AppDbHelper
import com.midero.homeschool.database.entity.VideoPlayHistory
import com.midero.homeschool.mediaplayer.bean.VideoInfo
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.toJsonString
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object VideoHistoryBiz {
    @SuppressLint("CheckResult")
    fun loadVideoInfo(ctx: Context,productId:String,complete:(VideoInfo?)->Unit){
        // An empty id returns at once, calling complete on the caller's thread instead of the main
        // thread.
        if(TextUtils.isEmpty(productId)){
            complete(null)
            return
        }
        // The single dummy item only starts the chain; map does the database read on the IO thread
        // chosen by subscribeOn.
        Observable.just("").map {
            val db = AppDbHelper.getInstance(ctx).appDb
            val value = db.videoPlayHistoryDao().queryByKey(productId)
            if(value!=null){
                JsonHelper.fromJsonString(VideoInfo::class.java,value.value)
            }else{
                // RxJava 2 does not accept null from map, so a missing record arrives through
                // onError, which also completes with null.
                null
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(RxObserver(
            onNext = {
                complete(it)
            },
            onError = {
                complete(null)
            }
        ))
    }


    @SuppressLint("CheckResult")
    fun loadHistoryData(ctx: Context,productId:String,complete:(String)->Unit){
        if(TextUtils.isEmpty(productId)){
            complete("")
            return
        }
        Observable.just("").map {
            val db = AppDbHelper.getInstance(ctx).appDb
            // A missing row or value becomes an empty string, the same result as an empty id.
            db.videoPlayHistoryDao().queryByKey("str_"+productId)?.value?:""
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(RxObserver(
            onNext = {
                complete(it)
            },
            onError = {
                complete("")
            }
        ))
    }


    @SuppressLint("CheckResult")
    fun saveVideoHistory(ctx: Context,info:VideoInfo?,complete: () -> Unit){
        val productId = info?.productId
        if(productId.isNullOrEmpty())
            return
        Observable.just("").map {
            val db = AppDbHelper.getInstance(ctx).appDb
            val videoPlayHistory = VideoPlayHistory()
            // These assertions are backed by the isNullOrEmpty check on productId above.
            videoPlayHistory.key = info!!.productId!!
            // Stored as JSON, which loadVideoInfo parses back into VideoInfo.
            videoPlayHistory.value = info.toJsonString()
            db.videoPlayHistoryDao().insert(videoPlayHistory)
            ""
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(RxObserver(
            onNext = {
                complete()
            }
        ))
    }

    @SuppressLint("CheckResult")
    fun saveHistoryRecord(ctx: Context,key: String?,value: String?,complete: () -> Unit){
        if(key.isNullOrEmpty() || value.isNullOrEmpty())
            return
        Observable.just("").map {
            val db = AppDbHelper.getInstance(ctx).appDb
            val videoPlayHistory = VideoPlayHistory()
            // The prefix keeps string records apart from VideoInfo rows, and loadHistoryData reads
            // with the same prefix; key "42" is stored as "str_42".
            videoPlayHistory.key = "str_$key"
            videoPlayHistory.value = value
            db.videoPlayHistoryDao().insert(videoPlayHistory)
            ""
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(RxObserver(
            onNext = {
                complete()
            }
        ))
    }
}
