/*
 * Lists reference book editions, each row showing a cover, a name and an optional flag that marks
 * the edition in use or offers it for choosing. The adapter inflates one of two layouts depending
 * on compactLayout and passes selCallBack to each DetailViewHolder, whose click handler returns
 * the bound book. Each bind calls reset first, so a recycled row drops the earlier book's flag
 * styling before the new book is drawn.
 */
package com.midero.homeschool.main.adapter

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ui.ViewUtils
import com.midero.homeschool.R
import com.midero.homeschool.base.BaseListAdapter
import com.midero.homeschool.base.ClickableViewHolder
import com.midero.homeschool.bindView
import com.midero.homeschool.main.bean.ReferenceBook
import com.midero.homeschool.view.AdmireImageView
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.view.RectangleDrawable
import com.midero.toolkit.view.RectangleShadowDrawable

class EditionDetailAdapter(private val compactLayout: Boolean, val selCallBack: (ReferenceBook) -> Unit) :
    BaseListAdapter<ReferenceBook, EditionDetailAdapter.DetailViewHolder>() {
    override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
        holder.reset()
        holder.bindBook(getItems()[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
        val view =
            ViewUtils.inflateView(
                parent,
                if (compactLayout) R.layout.view_edition_list_detail2 else R.layout.view_edition_list_detail,
                false
            )
        // Forwards the tapped book to the selCallBack supplied to the adapter.
        return DetailViewHolder(view) {
            selCallBack.invoke(it)
        }
    }

    class DetailViewHolder(itemView: View, private val selCallBack: (ReferenceBook) -> Unit) :
        ClickableViewHolder<ReferenceBook>(itemView) {

        private var book: ReferenceBook? = null
        private val resources = itemView.context.resources

        val btnColor: Int by lazy { itemView.context.resources.getColor(R.color.colorAccent) }
        val btnTxtColor: ColorStateList? by lazy { ContextCompat.getColorStateList(itemView.context, R.color.btn_primary_txt_color) }
        private val coverView by itemView.bindView<AdmireImageView>(R.id.coverView)
        /**
         * Nullable because the inflated layout may not have this view; the shadow and flag steps
         * are skipped when it is absent.
         */
        private val itemBgFrameView: RelativeLayout? by itemView.bindView(R.id.itemBgFrameView)
        private val nameView by itemView.bindView<TextView>(R.id.nameView)
        private val flagView: TextView? by itemView.bindView(R.id.flagView)
        override fun onItemClick(view: View) {
            selCallBack.invoke(book!!)
        }

        init {
            itemBgFrameView?.let {
                RectangleShadowDrawable.applyTo(it, radius = itemView.context.dpToPx(15f))
            }
        }

        /**
         * Stores the book for onItemClick, then sets the flag. A book in use only gets the
         * selected label; any other book gets the choose label, the button text colour and an
         * accent background with a 100dp corner radius.
         */
        fun bindBook(p: ReferenceBook) {
            this.book = p
            coverView.setImage(p.basicInfo?.cover)
            nameView.text = p.name

            flagView?.run {
                if (book!!.use) {
                    flagView?.text = "当前已选"
                } else {
                    flagView?.setTextColor(btnTxtColor!!)
                    flagView?.text = "选择"
                    RectangleDrawable.applyTo(flagView!!,intArrayOf(btnColor),itemView.context.dpToPx(100f))
                }
            }

        }

        /**
         * bindBook styles only books that are not in use, so this restores the plain flag look;
         * without it a recycled row would keep the choose styling.
         */
        fun reset() {
            flagView?.run {
                flagView?.text = null
                flagView?.background = null
                flagView?.setTextColor(resources.getColor(R.color.font_color_fourth))
            }
            coverView.clearImage()
            nameView.text = null
        }
    }
}
