/*
 * Shows one collected book in a white list row. bindItem() resets the row, then fills the cover
 * and title and inflates one sales-point label per entry. Clicks and long clicks pass the bound
 * item's bookBean to an optional listener. create() inflates the row layout and builds the holder.
 */
package com.midero.homeschool.main.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.midero.homeschool.R
import com.midero.homeschool.base.ClickableViewHolder
import com.midero.homeschool.main.bean.CollectionBookBean
import com.midero.homeschool.main.bean.OnlineBookBean
import com.midero.homeschool.view.AdmireImageView

class CollectionBookListViewHolder(itemView: View, private val listener: OnItemActionListener?) : ClickableViewHolder<CollectionBookBean>(itemView) {
    init {
        itemView.setBackgroundColor(Color.WHITE)
    }

    interface OnItemActionListener{
        fun onItemClick(view: View, item: OnlineBookBean)
        fun onItemLongClick(view: View, item: OnlineBookBean): Boolean
    }
    override fun onItemClick(view: View) {
        // If listener is null, the argument is never evaluated. Otherwise the !! throws when no
        // item is bound or its bookBean is null.
        listener?.onItemClick(view, itemBean?.bookBean!!)
    }

    override fun onItemLongClick(view: View): Boolean {
        listener?.onItemLongClick(view, itemBean?.bookBean!!)
        // Returns true whatever the listener does, so every long click is treated as handled.
        return true
    }

    private val coverView: AdmireImageView = itemView.findViewById(R.id.book_cover_view)
    private val bookNameView: TextView = itemView.findViewById(R.id.book_name_view)
    private val collectionTimeView: TextView = itemView.findViewById(R.id.collection_time_view)
    private val salePointLayout: FlexboxLayout = itemView.findViewById(R.id.sale_point_layout)
    private var itemBean: CollectionBookBean? = null
    fun bindItem(itemBean: CollectionBookBean) {
        // Clears earlier content first. Without this, a recycled row would keep the old
        // sales-point labels and add the new ones after them.
        reset()
        this.itemBean = itemBean
        val bookBean = itemBean.bookBean
        bookBean?.basicInfo?.cover?.let { coverView!!.setImage(it) }
        bookNameView!!.text = bookBean?.basicInfo?.title
        bookBean?.salesPoints?.let {
            if (bookBean.salesPoints != null && bookBean.salesPoints!!.size > 0) {
                for (salePoint in bookBean.salesPoints!!) {
                    // Inflated with attachToRoot false so the layout params come from
                    // salePointLayout, then added by hand.
                    val tv = LayoutInflater.from(salePointLayout!!.context).inflate(R.layout.view_sales_point, salePointLayout, false) as TextView
                    tv.text = salePoint.name
                    salePointLayout!!.addView(tv)
                }
            }
        }


    }

    /**
     * Clears the bound item and every view, including collectionTimeView.
     */
    fun reset() {
        itemBean = null
        coverView!!.setImageDrawable(null)
        bookNameView!!.text = null
        collectionTimeView!!.text = null
        salePointLayout!!.removeAllViews()
    }

    companion object {
        /**
         * Inflates the row without attaching it, since RecyclerView attaches item views itself.
         */
        fun create(parent: ViewGroup, optListener: OnItemActionListener): CollectionBookListViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_collection_book_list_item, parent, false)
            return CollectionBookListViewHolder(view, optListener)
        }
    }
}
