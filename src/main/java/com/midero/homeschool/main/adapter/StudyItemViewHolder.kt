/*
 * Builds one expandable chapter-group row on a study card: a name header, a toggle button and one
 * content view per StudyChapterContent. Tapping an unlocked item posts a ContentChapterPair event.
 * An item of type assistant gets a wrapper that, when audio is on, can also post a
 * ChapterContentHolder event. Opening goes through the card: activate marks the holder and calls
 * openStatusChanged, and refreshState expands a row only if it was marked since the last refresh,
 * then clears the mark.
 */
package com.midero.homeschool.main.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.midero.homeschool.R
import com.midero.homeschool.main.bean.StudyChapter
import com.midero.homeschool.main.bean.StudyChapterContent
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.util.EventBusHelper
import com.midero.toolkit.util.ViewClickHelper
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.view.RectangleDrawable
import chapter.ChapterContentHolder
import chapter.ContentChapterPair

/**
 * The constructor is private; create inflates the row and applies its rectangle background before
 * building the holder.
 */
class StudyItemViewHolder private constructor(
    val itemView: View,
    private val openStatusChanged: (StudyItemViewHolder) -> Unit,
    val chapterProvider: () -> StudyChapter
) {
    private val itemNameView: TextView = itemView.findViewById(R.id.itemNameView)
    private val openCloseButton: ImageView = itemView.findViewById(R.id.btnOpenOrClose)
    private val contentLayout: LinearLayoutCompat= itemView.findViewById(R.id.itemListContentView)
    /**
     * Becomes true during bind when any content id equals the shared lastContentId; isActive reads
     * it.
     */
    var lastStudied: Boolean = false
        private set

    init {
        val clickListener = View.OnClickListener { onToggleClick(it) }
        itemNameView.setOnClickListener(clickListener)
        openCloseButton.setOnClickListener(clickListener)
    }

    /**
     * Inflates one content row. Status 2 shows a medal, lit once studied, and sets a click
     * handler; any other status shows the coming-soon text, a muted name colour and no click
     * handler.
     */
    private fun createPlanItemView(
        item: StudyChapterContent,
        parent: ViewGroup = contentLayout
    ): View {
        val itemView =
            LayoutInflater.from(itemView.context).inflate(R.layout.view_vip_study_item_plan, parent, false)
        val iconView = itemView.findViewById<ImageView>(R.id.iconView)
        val planNameView = itemView.findViewById<TextView>(R.id.planNameView)
        val planName2View = itemView.findViewById<TextView>(R.id.planName2View)
        val txtStatusView = itemView.findViewById<TextView>(R.id.txtStatusView)
        val imgStatusView = itemView.findViewById<ImageView>(R.id.imgStatusView)
        iconView.setImageResource(getIconRes(item))
        planNameView.text = item.typeText
        if (2 == item.status) { // 已解锁
            imgStatusView.visibility = View.VISIBLE
            txtStatusView.visibility = View.INVISIBLE
            imgStatusView.setImageResource(
                if (item.isStudyComplete) R.mipmap.medal_light
                else R.mipmap.medal_gray)
            // Reads the item back from the view tag set below and asks chapterProvider for the
            // chapter at click time, not at build time.
            itemView.setOnClickListener {
                EventBusHelper.postEvent(
                    ContentChapterPair(it.tag as StudyChapterContent, chapterProvider.invoke())
                )
            }
        } else {
            imgStatusView.visibility = View.INVISIBLE
            txtStatusView.visibility = View.VISIBLE
            txtStatusView.text = "即将更新"
            planNameView.setTextColor(itemView.context.resources.getColor(R.color.font_color_fourth))
            itemView.setOnClickListener(null)
        }
        // The second title line is shown only for a non-null, non-empty productTitle; otherwise it
        // keeps the visibility from the layout.
        item.productTitle?.let { title ->
            if(title.isNotEmpty()) {
                planName2View.visibility = View.VISIBLE
                planName2View.text = item.productTitle
            }
        }
        itemView.tag = item
        return itemView
    }

    private fun createPlanItemView2(item: StudyChapterContent, parent: ViewGroup = contentLayout): View {
        // Inflated against contentLayout for its layout params, and the inner row is then added
        // with the wrapper as its parent.
        val planView =
            LayoutInflater.from(itemView.context)
                .inflate(R.layout.view_vip_study_item_plan2, contentLayout, false) as LinearLayout
        planView.addView(createPlanItemView(item, planView))
        if (item.audioStatus) {
            val readTopicView = planView.findViewById<ConstraintLayout>(R.id.readTopicView)
            readTopicView.visibility = View.VISIBLE
            RectangleDrawable.applyTo(
                readTopicView,
                intArrayOf(Color.parseColor("#CCFFE0"), Color.parseColor("#E1FEEC")),
                parent.context.dpToPx(8f)
            )
            ViewClickHelper.throttleClick(readTopicView) {
                EventBusHelper.postEvent(
                    ChapterContentHolder(item)
                )
            }
        }
        return planView
    }

    /**
     * Clears and rebuilds all content views so a rebind never duplicates them, then leaves the row
     * expanded until refreshState says otherwise.
     */
    fun bind(bean: ChapterGroup) {
        itemNameView.text = bean.labelText
        contentLayout.removeAllViews()
        lastStudied = false
        for (item in bean.contentList) {
            // Assistant items get the wrapper with the optional reading button; every other type
            // gets a plain row.
            val view = if ("assistant" == item.type) {
                createPlanItemView2(item)
            } else {
                createPlanItemView(item)
            }
            contentLayout.addView(view)

            // Once lastStudied is true, later items in this bind leave it true. If
            // userStudyStatus is null, the item id is compared with null.
            if (!lastStudied) {
                lastStudied = item.id == VipStudyViewModel.getShare().userStudyStatus?.lastContentId
            }
        }
        expand()
    }

    /**
     * Maps the content type to an icon; a null or unlisted type, for example "quiz", gets
     * study_icon_zcyx.
     */
    private fun getIconRes(item: StudyChapterContent): Int {
        return if (item.type != null) when (item.type) {
            "mathPreview" -> R.mipmap.study_icon_xkyr
            "textPreview" -> R.mipmap.study_icon_djzs
            "videoPreview" -> R.mipmap.study_icon_spqj
            "wordRead" -> R.mipmap.study_icon_zccp
            "textReading" -> R.mipmap.study_icon_kwld
            "examination" -> R.mipmap.study_icon_sjcl
            "oralCalculation" -> R.mipmap.study_icon_kssl
            "assistant" -> R.mipmap.study_icon_zyjc
            "textRecite" -> R.mipmap.study_icon_bscp
            "exercise" -> R.mipmap.study_icon_qhlx
            else -> R.mipmap.study_icon_zcyx
        } else {
            R.mipmap.study_icon_zcyx
        }
    }

    private fun onToggleClick(target: View) {
        // Decides from the content visibility rather than opened: a visible list collapses at
        // once, and a hidden one asks the card to open it.
        if (contentLayout.visibility == View.VISIBLE) collapse() else activate()
    }

    private var opened = false

    fun getRootView(): View = itemView

    /**
     * The row that holds the last studied content counts as active.
     */
    fun isActive(): Boolean = lastStudied

    /**
     * Opens this row; the card is told, and refreshes every row so that only this one stays open.
     */
    fun activate() {
        opened = true
        openStatusChanged(this)
    }

    /**
     * Clearing opened after use means a later refresh collapses this row unless activate runs
     * again first.
     */
    fun refreshState() {
        if (opened) expand() else collapse()
        opened = false
    }


    fun collapse() {
        contentLayout.visibility = View.GONE
        openCloseButton.scaleY = 1f
        openCloseButton.visibility = View.VISIBLE
    }

    /**
     * The toggle is flipped with scaleY -1 and hidden while the row is open, so an open row is
     * closed by tapping its name.
     */
    fun expand() {
        contentLayout.visibility = View.VISIBLE
        openCloseButton.scaleY = -1f
        openCloseButton.visibility = View.INVISIBLE
    }

    companion object {

        fun create(parent: ViewGroup, openStatusChanged: (StudyItemViewHolder) -> Unit, getChapter: () -> StudyChapter) : StudyItemViewHolder {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.view_vip_study_item, parent, false)
            RectangleDrawable.applyTo(itemView)
            return StudyItemViewHolder(itemView, openStatusChanged, getChapter)
        }
    }
}
