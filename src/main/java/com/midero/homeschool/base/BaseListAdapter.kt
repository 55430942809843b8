/*
 * RecyclerView adapter base that owns the item list and sends a matching change notification for
 * each edit, leaving view holder creation and binding to subclasses.
 */
package com.midero.homeschool.base

abstract class BaseListAdapter<T, VH : androidx.recyclerview.widget.RecyclerView.ViewHolder> : androidx.recyclerview.widget.RecyclerView.Adapter<VH>() {

    private val items = mutableListOf<T>()

    open fun addItem(item: T) {
        items.add(item)
        val index = items.size - 1
        notifyItemRangeInserted(index, 1)
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun removeItemAt(index: Int) {
        items.removeAt(index)
        notifyItemRangeRemoved(index, 1)
    }

    fun removeItem(item: T) {
        val index = items.indexOf(item)
        // The item must be in the list: indexOf gives -1 for an absent item and removeAt(-1)
        // throws IndexOutOfBoundsException.
        items.removeAt(index)
        notifyItemRangeRemoved(index, 1)
    }

    /**
     * Returns the live list, so edits made through it are not notified to the RecyclerView.
     */
    fun getItems(): MutableList<T> {
        return items
    }

    fun addAllItems(incrementList: ArrayList<T>) {
        items.addAll(incrementList)
        // Example: with 3 items, adding 2 gives size 5, so the insert starts at 5 - 2 = 3 with
        // length 2.
        val startIndex = items.size - incrementList.size
        val length = incrementList.size
        notifyItemRangeInserted(startIndex,length)
    }

    fun addAllItems(incrementList: MutableList<T>) {
        items.addAll(incrementList)
        val startIndex = items.size - incrementList.size
        val length = incrementList.size
        notifyItemRangeInserted(startIndex,length)
    }

    fun replaceItems(arrayList: ArrayList<T>) {
        items.clear()
        items.addAll(arrayList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
