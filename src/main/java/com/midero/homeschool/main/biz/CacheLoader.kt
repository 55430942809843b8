/*
 * Runs as an RxJava map step that ignores its string input and rebuilds public-class beans from
 * cached rows, restoring each row's read flag.
 */
package com.midero.homeschool.main.biz

import android.content.Context
import com.midero.homeschool.database.AppDbHelper
import com.midero.homeschool.main.bean.PublicClassBean
import com.midero.toolkit.util.JsonHelper
import io.reactivex.functions.Function

internal class CacheLoader(private val ctx: Context) : Function<String, ArrayList<PublicClassBean>> {
    override fun apply(t: String): ArrayList<PublicClassBean> {
        val result = ArrayList<PublicClassBean>()
        var list = AppDbHelper.getInstance(ctx).appDb.activitiesCacheDao().queryAllEx(3)
        if (list == null || list.isEmpty()) {
            return result
        }
        for (cache in list) {
            // The !! throws if the JSON parse yields null, so one unreadable row fails the whole
            // load instead of being skipped.
            val bean = JsonHelper.fromJsonString(PublicClassBean::class.java, cache.content)!!
            bean.hasRead = cache.hasRead
            result.add(bean)
        }
        return result
    }
}
