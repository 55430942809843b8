/*
 * Holds one purchased item in a grid, showing its cover, title and a badge for audio or video
 * content. create inflates the grid layout. bind calls reset first, so a recycled holder drops the
 * previous item's cover, title and badge, and then fills in whatever the item's product provides.
 * Clicks and long clicks are passed, together with the bound item, to the optional ItemListener.
 */
package com.midero.homeschool.main.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.midero.homeschool.R
import com.midero.homeschool.base.ClickableViewHolder
import com.midero.homeschool.main.bean.BoughtProductInfoBean
import com.midero.homeschool.main.bean.OnlineBookBean
import com.midero.homeschool.view.AdmireImageView

class BoughtBookGridViewHolder(itemView: View,private val listener: ItemListener?) : ClickableViewHolder<BoughtProductInfoBean.BoughtItemInfo>(itemView) {
    private val coverView: AdmireImageView
    private val nameView: TextView
    private val iconView:ImageView
    private val iconLayout:LinearLayout
    private val typeView:TextView
    private var item: BoughtProductInfoBean.BoughtItemInfo ? = null

    companion object {
        fun create(parent: ViewGroup,optListener: ItemListener): BoughtBookGridViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.view_grid_book_item,parent,false)
            return BoughtBookGridViewHolder(itemView,optListener)
        }
    }

    init {
        itemView.setBackgroundColor(Color.WHITE)
        coverView = itemView.findViewById(R.id.book_cover_view) as AdmireImageView
        nameView = itemView.findViewById(R.id.book_name_view) as TextView
        iconView = itemView.findViewById(R.id.item_icon_view) as ImageView
        iconLayout = itemView.findViewById(R.id.llIcon) as LinearLayout
        typeView = itemView.findViewById(R.id.tvType) as TextView
    }

    /**
     * Only audio and video show the badge; any other content type leaves it hidden, as reset left
     * it.
     */
    private fun showContentType(contentType:Int){
        when (contentType) {
            OnlineBookBean.SALESPACKCONTENTTYPE_AUDIO -> {
                iconView.setImageResource(R.mipmap.icon_covertag_voice)
                typeView.setText(R.string.audio_str)
                iconLayout.visibility = View.VISIBLE
            }
            OnlineBookBean.SALESPACKCONTENTTYPE_VIDEO -> {
                iconView.setImageResource(R.mipmap.icon_covertag_play)
                typeView.setText(R.string.video_str)
                iconLayout.visibility = View.VISIBLE
            }
        }

    }


    override fun onItemClick(view: View) {
        listener?.onItemClick(view,item)
    }

    /**
     * The listener's Boolean result is ignored; this always returns false.
     */
    override fun onItemLongClick(view: View): Boolean {
        listener?.onItemLongClick(view, item)
        return false
    }

    fun bind(info: BoughtProductInfoBean.BoughtItemInfo) {
        reset()
        item = info

        // If the product is null, the holder stays fully reset, with no cover, title or badge.
        if(info != null && info.product != null) {
            // Without basicInfo, the cover and title stay cleared, but the content-type badge is
            // still shown. A missing cover leaves the cover cleared.
            if(info?.product?.basicInfo != null) {
                val cover = info.product?.basicInfo?.cover
                cover?.let { coverView.setImage(it) }
                val title = info.product?.basicInfo?.title
                nameView.setText(title)
            }
            showContentType(info.salesPackContentType)
        }


    }

    /**
     * Clears every view that bind can set, so a recycled holder shows no stale cover, title or
     * badge. The badge stays hidden unless showContentType shows it.
     */
    fun reset(){
        item = null
        coverView.clearImage()
        nameView.text = null
        iconView.setImageDrawable(null)
        iconLayout.visibility = View.GONE
        typeView.text = ""
    }

    /**
     * Both callbacks receive the bound item, which is null when the holder has not been bound yet
     * or has just been reset.
     */
    interface ItemListener {
        fun onItemClick(view: View, item: BoughtProductInfoBean.BoughtItemInfo ?)
        fun onItemLongClick(view: View, item: BoughtProductInfoBean.BoughtItemInfo ?): Boolean
    }
}
