/*
 * A RecyclerView adapter that shows a two-level directory list. Each item's type picks both the
 * layout and the holder class. Each holder keeps the item it was last bound to and, when clicked,
 * passes the current adapter position and that item to the click lambda given to the adapter.
 * Level-1 rows pass the click on only when their catalog has study content, while level-2 rows
 * always pass it on.
 */
package com.midero.homeschool.studytool.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.midero.homeschool.R
import com.midero.homeschool.base.ClickableViewHolder
import com.midero.homeschool.base.DefaultListAdapter
import com.midero.homeschool.base.bindColor
import com.midero.homeschool.base.bindView
import com.midero.homeschool.studytool.model.CCDirAdapterBean
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.view.RectangleShadowDrawable

class CCDirListAdapter(private val click: (Int, CCDirAdapterBean) -> Unit) :
    DefaultListAdapter<CCDirAdapterBean>() {

    /**
     * The view type is taken directly from the item. onCreateViewHolder treats 65536 as level 1
     * and every other value as level 2.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItems()[position]
        return item.type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A holder of any other class is left unbound.
        when (holder) {
            is Level1ViewHolder -> {
                holder.bind(getItems()[position])
            }
            is Level2ViewHolder -> {
                holder.bind(getItems()[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 65536 marks a level-1 directory row
        if (65536 == viewType) {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_cc_dir_level1, parent, false)
            return Level1ViewHolder(itemView, click)
        } else {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_cc_dir_level2, parent, false)
            return Level2ViewHolder(itemView, click)
        }
    }

    class Level1ViewHolder(itemView: View, private val click: (Int, CCDirAdapterBean) -> Unit) : ClickableViewHolder<CCDirAdapterBean>(itemView) {
        private val nameView: TextView = itemView.findViewById(R.id.tvDirName)
        /**
         * This stays null until bind runs, so a click before binding does nothing.
         */
        private var item: CCDirAdapterBean? = null


        override fun onItemClick(view: View) {
            item?.let {
                // A level-1 row without study content consumes the click and does nothing.
                if (it.catalog.hasStudyContent()) {
                    // adapterPosition is read at click time, so it can differ from the position
                    // the row was bound at.
                    click(adapterPosition, it)
                }
            }
        }

        fun bind(p: CCDirAdapterBean) {
            // The content is cleared first because holders are recycled between items.
            resetContent()
            this.item = p
            nameView.text = p.catalog.name
        }

        fun resetContent() {
            nameView.text = null
        }
    }

    class Level2ViewHolder(itemView: View, private val click: (Int, CCDirAdapterBean) -> Unit) :
        ClickableViewHolder<CCDirAdapterBean>(
        itemView
    ) {
        private val secondaryColor = bindColor(R.color.font_color_secondary)
        private val yellowColor = bindColor(R.color.font_color_yellow)
        /**
         * The view is looked up on first access to nameView, not when the holder is built.
         */
        private val nameViewLazy: kotlin.Lazy<TextView> =
            bindView(R.id.tvDirName)
        private var item: CCDirAdapterBean? = null

        val nameView: TextView
            get() = nameViewLazy.value

        /**
         * The shadow background is applied once per holder, when it is created, with a white fill,
         * a 16dp radius and a translucent grey shadow.
         */
        init {
            val color = Color.parseColor("#FFFFFF")
            val shadowColor = Color.parseColor("#33A1A1A1")
            RectangleShadowDrawable.applyTo(
                itemView,
                intArrayOf(color),
                itemView.context.dpToPx(16f),
                shadowColor
            )
        }

        override fun onItemClick(view: View) {
            item?.let {
                click(adapterPosition, it)
            }
        }

        fun bind(p: CCDirAdapterBean) {
            resetContent()
            this.item = p
            nameView.text = p.catalog.name
        }

        fun resetContent() {
            // The color list, text and enabled flags are all restored here because bind sets only
            // the name. Without this, a recycled holder would keep state from its previous item.
            nameView.setTextColor(itemView.resources.getColorStateList(R.color.dir_name_color))
            nameView.text = ""
            nameView.isEnabled = true
            itemView.isEnabled = true
        }
    }

    companion object {
    }

}
