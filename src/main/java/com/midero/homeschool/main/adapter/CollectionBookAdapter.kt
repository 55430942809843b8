/*
 * Lists collected books and finds the row that holds a given online book, comparing ids without
 * regard to case. Rows are CollectionBookListViewHolder instances that get the action listener, so
 * setListener must be called before the RecyclerView creates any row.
 */
package com.midero.homeschool.main.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.midero.homeschool.base.DefaultListAdapter
import com.midero.homeschool.main.bean.CollectionBookBean
import com.midero.homeschool.main.bean.OnlineBookBean

class CollectionBookAdapter : DefaultListAdapter<CollectionBookBean>() {
    /**
     * Returns the first index whose book id equals bean.id ignoring case, or -1 when the list is
     * empty or nothing matches; a null bookBean or id throws.
     */
    fun indexOfBook(bean: OnlineBookBean): Int {
        val len = itemCount
        if (len == 0) {
            return -1
        }
        for (i in 0 until len) {
             if (getItems()[i].bookBean!!.id!!.equals(bean.id!!, ignoreCase = true)) {
                return i
            }
        }
        return -1
    }

    fun setListener(listener: CollectionBookListViewHolder.OnItemActionListener) {
        this.listener = listener
    }

    private var listener: CollectionBookListViewHolder.OnItemActionListener? = null
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CollectionBookListViewHolder).bindItem(getItems()[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CollectionBookListViewHolder.create(parent, listener!!)
    }
}
