/*
 * View holder that registers itself for clicks and long clicks on its whole item view and forwards
 * them to overridable hooks. By default a click does nothing and a long click is not consumed.
 */
package com.midero.homeschool.base

import android.view.View

abstract class ClickableViewHolder<T>(itemView: View)
    : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {

    init {
        itemView.setOnClickListener(this)
        itemView.setOnLongClickListener(this)
    }

    override fun onClick(v: View) {
        onItemClick(v)
    }

    override fun onLongClick(v: View): Boolean {
        return onItemLongClick(v)
    }

    open fun onItemClick(view: View) {

    }

    open fun onItemLongClick(view: View): Boolean {
        return false
    }
}
