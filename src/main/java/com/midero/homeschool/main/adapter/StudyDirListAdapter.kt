/*
 * Shows a study directory as a list with two row levels, each drawn beside a timeline decoration.
 * One view type packs two things: the timeline type for the row's position, and the bean's level
 * type. onCreateViewHolder unpacks them, so a holder is only reused for rows with the same level
 * and the same timeline look. Level-2 rows mark the selected chapter in yellow, and a click posts
 * a ChapterHolder event.
 */
package com.midero.homeschool.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.midero.homeschool.R
import com.midero.homeschool.base.ClickableViewHolder
import com.midero.homeschool.base.DefaultListAdapter
import com.midero.homeschool.base.bindColor
import com.midero.homeschool.main.bean.StudyDirAdapterBean
import com.midero.homeschool.oralcalculation.ui.view.TimelineView
import com.midero.homeschool.util.EventBusHelper

import chapter.ChapterHolder

class StudyDirListAdapter : DefaultListAdapter<StudyDirAdapterBean>() {
    override fun getItemViewType(position: Int): Int {
        // Combined with OR, so the timeline value must fit in the low byte and the bean type in
        // bits 16-23. For example, timeline 2 with type 0x10000 gives 0x10002.
        return TimelineView.getTimeLineViewType(position, itemCount) or getItems()[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        when (holder) {
            is DirLevel1ViewHolder -> holder.bind(getItems()[position])
            is DirLevel2ViewHolder -> holder.bind(getItems()[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // low byte: timeline type; bits 16-23: directory level
        val timelineTpye = viewType and 0xff
        // Level 1 only when bits 16-23 are exactly 0x10000. Any other value, including 0, gives
        // level 2; for example, 0x20003 gives level 2 with timeline 3.
        return if (0x10000 == (viewType and 0xff0000)) {
            DirLevel1ViewHolder.create(parent, timelineTpye)
        } else {
            DirLevel2ViewHolder.create(parent, timelineTpye)
        }
    }

    class DirLevel1ViewHolder(tp: Int, itemView: View) : ClickableViewHolder<StudyDirAdapterBean>(itemView) {
        private val nameView: TextView = itemView.findViewById(R.id.tvDirName)
        private val timelineView: TimelineView = itemView.findViewById(R.id.timelineView)

        init {
            // The line is set only at creation. This works because the timeline type is part of
            // the view type, so a recycled holder always needs the same line.
            timelineView.initLine(tp)
        }

        fun bind(p: StudyDirAdapterBean) {
            clear()
            nameView.text = p.chapter.name
        }

        fun clear() {
            nameView.text = null
        }

        companion object {
            fun create(parent: ViewGroup, tp: Int): DirLevel1ViewHolder {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_vip_study_dir_level1, parent, false)
                return DirLevel1ViewHolder(tp, view)
            }
        }
    }

    class DirLevel2ViewHolder(tp: Int, itemView: View) : ClickableViewHolder<StudyDirAdapterBean>(itemView) {
        private val nameView: TextView = itemView.findViewById(R.id.tvDirName)
        /**
         * Set by bind, and onItemClick reads it with !!, so a click before the first bind throws.
         */
        private var bean: StudyDirAdapterBean? = null
        val normalColor by bindColor(R.color.font_color_secondary)
        val selectedColor by bindColor(R.color.font_color_yellow)
        private val timelineView: TimelineView = itemView.findViewById(R.id.timelineView)

        init {
            timelineView.initLine(tp)
        }

        override fun onItemClick(view: View) {
            val chapter = bean!!.chapter
            // The chosen chapter goes out as an event instead of a callback; the adapter holds no
            // listener.
            EventBusHelper.instance.postEvent(ChapterHolder(chapter))
        }

        fun bind(p: StudyDirAdapterBean) {
            // A recycled holder may still show the selected color from an earlier row, so the
            // color is reset before the new row's state is applied.
            resetColor()
            bean = p
            nameView.text = p.chapter.name
            if (p.isSelected) {
                nameView.setTextColor(selectedColor)
            }
        }

        fun resetColor() {
            nameView.setTextColor(normalColor)
        }

        companion object {
            fun create(parent: ViewGroup, tp: Int): DirLevel2ViewHolder {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_vip_study_dir_level2, parent, false)
                return DirLevel2ViewHolder(tp, view)
            }
        }
    }
}
