/*
 * Shows the products found for a scanned bar code as a flat list of section headers and book rows.
 * Each EanBarResultItem's type field picks its row: 0 gives a one-line TextView header, and any
 * other value gives an inflated book row. The activity must call setListener before the first book
 * row is created, because book view holders are given that listener when they are built. A book
 * row stores the item it shows, so a click can pass the item's book to the listener.
 */
package com.midero.homeschool.qrcode.adapter

import android.graphics.Color
import android.util.TypedValue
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
import com.midero.homeschool.qrcode.bean.EanBarResultItem
import com.midero.homeschool.view.AdmireImageView
import com.midero.toolkit.util.dpToPx

class EanBarScanAdapter : DefaultListAdapter<EanBarResultItem>() {
    /**
     * Callback used by book rows to report which book was tapped.
     */
    interface BookClickListener {
        fun onClick(view: View, book: OnlineBookBean)
    }

    /**
     * The item's type is used as the view type, so onCreateViewHolder and the casts in
     * onBindViewHolder must agree that 0 means header and anything else means book.
     */
    override fun getItemViewType(position: Int): Int = getItems()[position].type

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItems()[position]
        // Type 0 is a category header, every other type is a book
        if (item.type == 0) {
            (holder as CategoryViewHolder).bind(item)
        } else {
            (holder as BookListViewHolder).bind(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                CategoryViewHolder.create(parent)
            }
            else -> {
                // The listener is dereferenced with `!!` here, so setListener has to run before
                // the first book row is created.
                BookListViewHolder.create(parent, listener!!)
            }
        }
    }

    private var listener: BookClickListener? = null

    fun setListener(listener: BookClickListener) {
        this.listener = listener
    }

    class CategoryViewHolder(private val nameView: TextView) :
        ClickableViewHolder<EanBarResultItem>(nameView) {

        companion object {
            /**
             * The header is built in code with no layout file. Both its 24dp left padding and its
             * 24dp text size use density units, so the text size does not follow the system font
             * scale.
             */
            fun create(parent: ViewGroup): CategoryViewHolder {
                val context = parent.context
                val textView = TextView(context)
                textView.setSingleLine(true)
                textView.setPadding(dpToPx(context, 24f), 0, 0, 0)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
                textView.setTextColor(context.resources.getColor(R.color.font_color_primary))
                return CategoryViewHolder(textView)
            }
        }

        fun bind(item: EanBarResultItem) {
            nameView.text = item.name
        }
    }

    class BookListViewHolder(
        itemView: View,
        private var listener: BookClickListener?
    ) : ClickableViewHolder<EanBarResultItem>(itemView) {
        companion object {
            fun create(parent: ViewGroup, listener: BookClickListener?): BookListViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_collection_book_list_item, parent, false)
                return BookListViewHolder(view, listener)
            }
        }

        /**
         * Holds the item that bind last showed, so onItemClick can find the tapped book.
         */
        private var item: EanBarResultItem? = null

        val coverView: AdmireImageView by bindView(R.id.book_cover_view)
        val nameView: TextView by bindView(R.id.book_name_view)
        val collectionTimeView: TextView by bindView(R.id.collection_time_view)
        val salePointLayout: FlexboxLayout by bindView(R.id.sale_point_layout)

        init {
            itemView.setBackgroundColor(Color.WHITE)
        }

        override fun onItemClick(view: View) {
            // Depends on bind having stored an item whose book is non-null. After reset, item is
            // null and this call throws.
            listener?.onClick(view, item?.book!!)
        }

        /**
         * Holders are recycled, so reset runs first. Without it, sale point views from the
         * previous book would pile up in the flexbox.
         */
        fun bind(item: EanBarResultItem) {
            reset()
            this.item = item
            val book = item.book
            // The book must have basicInfo with a cover, because `!!` throws otherwise.
            coverView.setImage(book?.basicInfo?.cover!!)
            nameView.text = book?.basicInfo?.title
            if (book.salesPoints != null && book.salesPoints?.size!! > 0) {
                for (points in book.salesPoints!!) {
                    // Inflating with salePointLayout as parent but attachToRoot false gives the
                    // chip the flexbox's layout params. The chip is then added by hand. For
                    // example, three sale points give three chips.
                    val textView = LayoutInflater.from(salePointLayout.context)
                        .inflate(
                            R.layout.view_sales_point,
                            salePointLayout,
                            false
                        ) as TextView
                    textView.text = points.name
                    salePointLayout.addView(textView)
                }
            }
        }

        /**
         * collectionTimeView is cleared here and is never set in bind, so it stays empty on this
         * screen.
         */
        fun reset() {
            coverView.setImageDrawable(null)
            nameView.text = null
            collectionTimeView.text = null
            salePointLayout.removeAllViews()
            item = null
        }
    }
}
