/*
 * Shows books as rows with a cover, a title and a row of sales-point labels, and passes taps to
 * one OnBookClickListener. setListener must be called before the RecyclerView creates its first
 * holder, because onCreateViewHolder unwraps the listener with !!. Each holder keeps the listener
 * it was created with, so a later setListener call does not reach existing holders.
 */
package com.midero.homeschool.discovery.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.midero.homeschool.R
import com.midero.homeschool.base.ClickableViewHolder
import com.midero.homeschool.base.DefaultListAdapter
import com.midero.homeschool.base.bindView
import com.midero.homeschool.main.bean.OnlineBookBean
import com.midero.homeschool.view.AdmireImageView

class OftenUseBookAdapter : DefaultListAdapter<OnlineBookBean>() {

    private var listener: OnBookClickListener? = null

    interface OnBookClickListener {
        fun onBookClick(itemView: View, bookBean: OnlineBookBean)
    }

    fun setListener(listener: OnBookClickListener) {
        this.listener = listener
    }

    /**
     * Every item uses the same holder type, so the cast succeeds for holders made by this adapter.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BookListViewHolder).bind(getItems()[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        BookListViewHolder.create(parent, listener!!)

    class BookListViewHolder(itemView: View, private val listener: OnBookClickListener?) : ClickableViewHolder<OnlineBookBean>(itemView) {

        private var bookBean: OnlineBookBean? = null

        private val coverViewLazy: Lazy<AdmireImageView> = bindView(R.id.book_cover_view)
        private val nameViewLazy: Lazy<TextView> = bindView(R.id.book_name_view)
        private val timeViewLazy: Lazy<TextView> = bindView(R.id.collection_time_view)
        private val salesPointLayoutLazy: Lazy<FlexboxLayout> = bindView(R.id.sale_point_layout)

        fun getCoverView(): AdmireImageView = coverViewLazy.value
        fun getNameView(): TextView = nameViewLazy.value
        fun getTimeView(): TextView = timeViewLazy.value
        fun getSalesPointLayout(): FlexboxLayout = salesPointLayoutLazy.value


        init {
            itemView.setBackgroundColor(Color.WHITE)
        }

        // bookBean is set in bind, so the !! throws if a click lands on a holder that has not been
        // bound yet.
        override fun onItemClick(view: View) {
            listener?.onBookClick(view, bookBean!!)
        }

        fun bind(itemBean: OnlineBookBean) {
            // Clears first because labels are added, not replaced. Without removeAllViews, a
            // recycled row would keep the previous book's labels next to the new ones. The cover
            // is reset as well, since a book without a cover never calls setImage.
            clearViews()

            bookBean = itemBean
            itemBean.basicInfo?.cover?.let { getCoverView().setImage(it) }
            getNameView().text = itemBean.basicInfo?.title

            itemBean.salesPoints?.let {
                if (it.size > 0) {
                    // One view_sales_point TextView is inflated per sales point, in list order; a
                    // null or empty list adds none.
                    it.forEach { salePoint ->
                        val pLabelView = LayoutInflater.from(getSalesPointLayout().context)
                            .inflate(
                                R.layout.view_sales_point, getSalesPointLayout(), false
                            ) as TextView

                        pLabelView.text = salePoint.name
                        getSalesPointLayout().addView(pLabelView)
                    }
                }
            }
        }

        fun clearViews() {
            bookBean = null
            getCoverView().setImageDrawable(null)
            getNameView().text = null
            getTimeView().text = null
            getSalesPointLayout().removeAllViews()

        }

        companion object {
            fun create(parent: ViewGroup, listener: OnBookClickListener): BookListViewHolder = BookListViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.view_collection_book_list_item,
                    parent, false
                ), listener
            )
        }

    }
}
