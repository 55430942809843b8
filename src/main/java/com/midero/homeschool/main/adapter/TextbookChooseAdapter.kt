/*
 * Shows textbooks as a list of cover images and reports a tap on one through the callback passed
 * in. Each holder keeps the textbook it last bound. When ClickableViewHolder routes a click to
 * onItemClick, the holder hands the cover view, its adapter position and that textbook to the
 * callback.
 */
package com.midero.homeschool.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.midero.homeschool.R
import com.midero.homeschool.base.BaseListAdapter
import com.midero.homeschool.base.ClickableViewHolder
import com.midero.homeschool.main.bean.TextbookInfo
import com.midero.homeschool.view.AdmireImageView

class TextbookChooseAdapter(private val selCallBack: (View, Int, TextbookInfo) -> Unit) : BaseListAdapter<TextbookInfo, TextbookChooseAdapter.TextbookViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextbookViewHolder {
        val contentView = LayoutInflater.from(parent.context).inflate(R.layout.item_task_edition_choose_view,parent,false)
        return TextbookViewHolder(contentView,selCallBack = selCallBack)
    }

    override fun onBindViewHolder(holder: TextbookViewHolder, position: Int) {
        holder.bind(getItems()[position])
    }
    class TextbookViewHolder(itemView: View, ctx: Context = itemView.context,private val selCallBack: (View, Int, TextbookInfo) -> Unit) : ClickableViewHolder<TextbookInfo>(itemView) {
        private var textbook:TextbookInfo? = null

        private val coverView: AdmireImageView = itemView.findViewById(R.id.ivCover)
        override fun onItemClick(view: View) {
            // The textbook is set only in bind, so a click that arrives before any bind throws
            // here.
            selCallBack.invoke(coverView,getAdapterPosition(),textbook!!)
        }

        fun bind(textbookInfo: TextbookInfo) {
            // Clearing first removes the previous cover from a recycled holder before the new one
            // is set. A missing basicInfo or cover is passed on as an empty string.
            clearImage()
            textbook = textbookInfo
            coverView.setImage(textbookInfo.basicInfo?.cover ?: "")
        }

        fun clearImage() {
            coverView.setImageDrawable(null);
        }

    }

}
