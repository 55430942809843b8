/*
 * Lists directory entries in two levels, each row drawn with a TimelineView whose line style
 * depends on the row's place in the list. The view type packs both facts into one Int: the bean's
 * type supplies the level bits and TimelineView.getTimeLineViewType supplies the low byte.
 * onCreateViewHolder splits them apart again to pick the holder class and the timeline style.
 * Tapping a level-2 row posts a CatalogChangedEvent with its dirId.
 */
package com.midero.homeschool.discovery.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.midero.homeschool.R
import com.midero.homeschool.base.ClickableViewHolder
import com.midero.homeschool.base.DefaultListAdapter
import com.midero.homeschool.base.bindColor
import com.midero.homeschool.base.bindString
import com.midero.homeschool.bindView
import com.midero.homeschool.discovery.bean.DirAdapterBean
import com.midero.homeschool.oralcalculation.ui.view.TimelineView
import com.midero.homeschool.util.EventBusHelper
import catalog.CatalogChangedEvent

class DirListAdapter : DefaultListAdapter<DirAdapterBean>() {

    override fun getItemViewType(position: Int): Int {
        val p = getItems()[position]
        // For example, type 0x10000 with a timeline value of 2 gives view type 0x10002. Because
        // the timeline part depends on itemCount, a row's view type can change when the list grows
        // or shrinks.
        return p.type or TimelineView.getTimeLineViewType(position, itemCount)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DirLevel1ViewHolder -> {
                holder.bind(getItems()[position])
            }
            is DirLevel2ViewHolder -> {
                holder.bind(getItems()[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The timeline style is fixed in each holder's init, so it has to be part of the view
        // type; RecyclerView only reuses a holder for rows with the same view type.
        val timeLineViewType: Int = viewType and 0xff
        // 高位字节标识目录层级
        return if (65536 == (viewType and 0xff0000)) {
            DirLevel1ViewHolder.create(parent, timeLineViewType)
        } else {
            DirLevel2ViewHolder.create(parent, timeLineViewType)
        }

    }

    class DirLevel1ViewHolder(viewType: Int, containerView: View) : ClickableViewHolder<DirAdapterBean>(containerView) {

        private val nameView: TextView = containerView.findViewById(R.id.tvDirName)
        private val timelineView: TimelineView = containerView.findViewById(R.id.timelineView)


        init {
            timelineView.initLine(viewType)
        }

        fun bind(p: DirAdapterBean) {
            resetViews()
            nameView.text = p.dirName
        }

        fun resetViews() {
            nameView.text = null
        }

        companion object {
            fun create(parent: ViewGroup, viewType: Int): DirLevel1ViewHolder = DirLevel1ViewHolder(
                viewType,
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_vip_study_dir_level1, parent, false)
            )
        }
    }


    class DirLevel2ViewHolder(viewType: Int, containerView: View) :
        ClickableViewHolder<DirAdapterBean>(containerView) {
        /**
         * Bean from the last bind, read by onItemClick; a click before any bind would throw on the
         * !!.
         */
        private var bean: DirAdapterBean? = null
        private val greyColorLazy: Lazy<Int> = bindColor(R.color.font_color_secondary)
        private val yellowColorLazy: Lazy<Int> = bindColor(R.color.font_color_yellow)

        private val boughtTextLazy: Lazy<String> = bindString(R.string.bought_str1)
        private val comingSoonTextLazy: Lazy<String> = bindString(R.string.coming_soon_str)

        private val nameViewLazy: Lazy<TextView> = containerView.bindView(R.id.tvDirName)
        private val timelineViewLazy: Lazy<TimelineView> = containerView.bindView(R.id.timelineView)
        private val statusViewLazy: Lazy<TextView> = containerView.bindView(R.id.tvDirStatus)
        val yellowColor: Int
            get() = yellowColorLazy.value
        val comingSoonText: String
            get() = comingSoonTextLazy.value
        val nameView: TextView
            get() = nameViewLazy.value
        val timelineView: TimelineView
            get() = timelineViewLazy.value
        val statusView: TextView
            get() = statusViewLazy.value

        init {
            timelineView.initLine(viewType)
        }

        override fun onItemClick(view: View) {
            EventBusHelper.postEvent(CatalogChangedEvent(bean!!.dirId))
            // The same event goes out twice, once through postEvent and once through
            // postStickyEvent.
            EventBusHelper.postStickyEvent(CatalogChangedEvent(bean!!.dirId))
        }

        fun bind(p: DirAdapterBean) {
            // Resets first because holders are recycled. Without it, a disabled state or yellow
            // name left by an offline or selected row would carry over.
            resetViews()
            bean = p
            nameView.text = p.dirName
            statusView.text = ""

            // Offline rows show the coming-soon text and disable both the name and the whole row.
            if (p.offline) {
                statusView.text = comingSoonText
                nameView.isEnabled = false
                itemView.isEnabled = false
            }
            if (p.isSelected) {
                nameView.setTextColor(yellowColor)
            }
        }

        fun resetViews() {
            // Restores the dir_name_color state list, which the yellow set for a selected row
            // replaces.
            nameView.setTextColor(itemView.resources.getColorStateList(R.color.dir_name_color))
            nameView.text = ""
            statusView.text = ""
            nameView.isEnabled = true
            itemView.isEnabled = true

        }

        companion object {
            fun create(parent: ViewGroup, viewType: Int): DirLevel2ViewHolder = DirLevel2ViewHolder(
                viewType,
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_vip_study_dir_level2, parent, false)
            )
        }


    }

    companion object
}
