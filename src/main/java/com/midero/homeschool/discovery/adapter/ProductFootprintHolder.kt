/*
 * Renders one product footprint row: a cover image, a title and a flexible row of sales-point
 * labels. Clicks and long clicks are forwarded to callbacks supplied at creation. bind always
 * clears the row first, since a holder is reused for different items and stale text or labels
 * would otherwise remain. The click handlers act only after an item has been bound, and they read
 * the stored info.
 */
package com.midero.homeschool.discovery.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.midero.homeschool.R
import com.midero.homeschool.base.ClickableViewHolder
import com.midero.homeschool.discovery.bean.ProductFootprintInfo
import com.midero.homeschool.view.AdmireImageView

class ProductFootprintHolder(itemView: View,private val clickListener:(ProductFootprintInfo)->Unit,longClick:(ProductFootprintInfo)->Unit): ClickableViewHolder<ProductFootprintInfo>(itemView) {
    private val coverView = itemView.findViewById<View>(R.id.book_cover_view) as AdmireImageView
    private val nameView = itemView.findViewById<View>(R.id.book_name_view) as TextView
    private val collectionTimeView = itemView.findViewById<View>(R.id.collection_time_view) as TextView
    private val salesPointLayout = itemView.findViewById<View>(R.id.sale_point_layout) as FlexboxLayout

    override fun onItemClick(view: View) {
        bookInfo?.let { clickListener(it) }
    }

    override fun onItemLongClick(view: View): Boolean {
        bookInfo?.let { longClickListener(it) }
        // The long click is reported as handled whether or not an item is bound.
        return true
    }

    private val longClickListener = longClick

    private var bookInfo: ProductFootprintInfo? = null

    fun bind(p: ProductFootprintInfo) {
        clear()
        bookInfo = p
        // The item is stored before this check, so clicks still reach the callback when there is
        // no product; only the visuals are skipped, leaving the cleared state.
        val bookBean = p.bookBean ?: return
        bookBean.basicInfo?.cover?.let { coverView.setImage(it) }
        nameView.text = bookBean.basicInfo?.title
        //解析卖点，采用Flexlayout动态添加卖点标签
        bookBean.salesPoints?.let {
            if(it.size>0){
                it.forEach {
                    // Each label is inflated against the flexbox for its layout params without
                    // attaching, then added explicitly; three sales points give three label views.
                    val labelView  = LayoutInflater.from(salesPointLayout.context).inflate(R.layout.view_sales_point,salesPointLayout,false) as TextView
                    labelView.text = it.name
                    salesPointLayout.addView(labelView)
                }
            }
        }
    }

    /**
     * Resets every view the row can show, including the collection time text, and removes labels
     * added by earlier binds.
     */
    fun clear(){
        bookInfo = null
        coverView.setImageDrawable(null)
        nameView.text = null
        collectionTimeView.text = null
        salesPointLayout.removeAllViews()
    }

    init {
        itemView.setBackgroundColor(Color.WHITE)
    }

    companion object{
        fun create(parent: ViewGroup,click:(ProductFootprintInfo)->Unit,longClick:(ProductFootprintInfo)->Unit):ProductFootprintHolder{
            // Uses the parent only for layout params and does not attach, leaving the list to
            // attach the row itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_collection_book_list_item,parent,false)
            return ProductFootprintHolder(view,click,longClick)
        }
    }
}
