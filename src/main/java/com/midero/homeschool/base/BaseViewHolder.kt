/*
 * Property delegates for view holders, used as val x by bindView<T>(id). Each one looks up a view,
 * colour or string from itemView on first access and caches it.
 */
package com.midero.homeschool.base

import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

fun <T : View> RecyclerView.ViewHolder.bindView(@IdRes res: Int): Lazy<T> {
    return lazy {
        itemView.findViewById<T>(res)
    }
}

fun RecyclerView.ViewHolder.bindColor(@ColorRes res: Int): Lazy<Int> {
    return lazy {
        itemView.resources.getColor(res)
    }
}

fun RecyclerView.ViewHolder.bindString(@StringRes res: Int): Lazy<String> {
    return lazy {
        itemView.resources.getString(res)
    }
}
