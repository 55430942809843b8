/*
 * Adapter base that fixes the holder type to RecyclerView.ViewHolder and requires non-null items.
 */
package com.midero.homeschool.base

import androidx.recyclerview.widget.RecyclerView

abstract class DefaultListAdapter<T:Any> : BaseListAdapter<T,RecyclerView.ViewHolder>() {

}
