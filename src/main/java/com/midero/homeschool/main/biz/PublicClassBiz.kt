/*
 * Fetches the public-class campaign list from the app API, keeps at most the first three entries
 * in the local activities cache, and reads them back for display. Database and network work runs
 * on the IO scheduler, and results reach consumers on the Android main thread. getPublicClassAsync
 * goes from network to savePublicClass to the consumer, while loadCachePublicClassData reads the
 * same table through CacheLoader. modifyCachePublicClass writes back one edited bean. The shared
 * instance is held through a soft reference guarded by a lock.
 */
package com.midero.homeschool.main.biz

import android.annotation.SuppressLint
import android.content.Context
import com.midero.homeschool.database.AppDbHelper
import com.midero.homeschool.database.entity.ActivitiesCache
import com.midero.homeschool.main.bean.CampaignsBean
import com.midero.homeschool.main.bean.PublicClassBean
import com.midero.homeschool.system.AppConstants
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.util.net.HttpRequester
import com.midero.toolkit.util.JsonHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.lang.ref.SoftReference

/**
 *
 * 公开课业务类
 */
class PublicClassBiz {

    companion object {
        private var instanceRef: SoftReference<PublicClassBiz>? = null
        /**
         * The soft reference lets the garbage collector clear the instance under memory pressure;
         * the getter then builds a new one, so callers may see different instances over time.
         */
        val INSTANCE: PublicClassBiz
            get() {
                synchronized(lock) {
                    if (instanceRef == null || instanceRef!!.get() == null) {
                        instanceRef = SoftReference<PublicClassBiz>(PublicClassBiz())
                    }
                    return instanceRef!!.get()!!
                }
            }
        private val lock = Any()
    }

    @SuppressLint("CheckResult")
    fun loadCachePublicClassData(ctx: Context, consumer: Consumer<ArrayList<PublicClassBean>>) {
        // The empty string only starts the chain.
        Observable.just("")
                .map(CacheLoader(ctx))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RxObserver<ArrayList<PublicClassBean>>(consumer))
    }

    fun getPublicClass(ctx: Context): CampaignsBean? {
        // Returns null without any request when no user is logged in; the async caller then ends
        // up with an empty list.
        if (!UserBiz.getInstance().isLoggedIn()) {
            return null
        }
        val hr = HttpRequester.RequestBuilder(ctx, AppConstants.API.publicClassUrl())
                .setService("appapi")
                .execute()
        return JsonHelper.fromJsonString(CampaignsBean::class.java, hr.bodyString())
    }

    @SuppressLint("CheckResult")
    fun getPublicClassAsync(ctx: Context, consumer: Consumer<ArrayList<PublicClassBean>>) {
        Observable.just("")
                .map(Function<String, ArrayList<PublicClassBean>> {
                    //从api返回数据，并写入数据到本地
                    val result = ArrayList<PublicClassBean>()
                    var bean = getPublicClass(ctx)
                    if (bean != null && bean.campaigns != null) {
                        // This caps the result at three entries: five campaigns give a count of 3,
                        // and two campaigns give 2.
                        val count = if (bean.campaigns!!.size < 3) bean.campaigns!!.size else 3
                        for (i in 0 until count) {
                            result.add(bean.campaigns!![i])
                        }
                    }
                    // Runs on the IO thread before the consumer gets the list; an empty result
                    // returns early from savePublicClass, so the existing cache stays.
                    savePublicClass(ctx, result)
                    result
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer)
    }

    private fun savePublicClass(ctx: Context, data: List<PublicClassBean>?) {
        if (data == null || data.isEmpty()) {
            return
        }
        val list = ArrayList<ActivitiesCache>(data!!.size)
        for (bean in data!!) {
            // Beans without an oid are skipped because covert dereferences oid as the row id.
            if (bean.oid == null || bean.oid!!.isEmpty()) {
                continue
            }
            list.add(covert(bean))
        }
        AppDbHelper.getInstance(ctx).appDb.activitiesCacheDao().insert(list)
    }

    private fun covert(bean: PublicClassBean): ActivitiesCache {
        val cache = ActivitiesCache()
        cache.id = bean.oid!!
        cache.createAt = bean.longBeginTime
        cache.hasRead = bean.hasRead
        // CacheLoader parses this toString output back as JSON, so toString must produce JSON for
        // the cache round trip to work.
        cache.content = bean.toString()
        return cache
    }

    @SuppressLint("CheckResult")
    fun modifyCachePublicClass(ctx: Context, bean: PublicClassBean?, complete: (() -> Unit)? = null){
        if( bean == null){
            return
        }
        Observable.just("")
                .map(Function<String, String> {
                    // The insert runs on the IO thread; complete is invoked on the main thread
                    // only after it finishes.
                    AppDbHelper.getInstance(ctx).appDb.activitiesCacheDao().insert(covert(bean))
                    ""
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<String> {
                    override fun accept(t: String) {
                        if (complete != null) {
                            complete()
                        }
                    }
                })
    }

}
