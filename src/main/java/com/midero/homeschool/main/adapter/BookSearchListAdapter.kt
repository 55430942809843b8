/*
 * Shows online book search results in a RecyclerView, with a footer row at the end. The footer is
 * an ordinary list item whose id equals FOOT_TAG. getItemViewType picks the row type from that id,
 * and onCreateViewHolder inflates the matching layout. BookViewHolder resets all its views before
 * each bind, because holders are recycled. It then highlights the adapter's keyword in the title
 * and shows either sales-point tags for online books or a dimmed waiting state with a remind
 * button. Confirming the remind dialog sends a subscribe request; a status of 1 marks the matching
 * items' onlineTip so later binds show the reminded label.
 */
package com.midero.homeschool.main.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.base.ClickableViewHolder
import com.midero.homeschool.base.DefaultListAdapter
import com.midero.homeschool.discovery.biz.DiscoveryBiz
import com.midero.homeschool.main.bean.OnlineBookBean
import com.midero.homeschool.main.ui.view.CustomDialog2
import com.midero.homeschool.main.viewmodel.SearchBookViewModel
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.view.AdmireImageView
import com.midero.toolkit.util.coroutine.CoroutineHelper
import http.NameValuePair
import org.json.JSONException
import org.json.JSONObject

class BookSearchListAdapter(private val mActivity: BaseActivity) : DefaultListAdapter<OnlineBookBean>() {
    override fun getItemViewType(position: Int): Int {
        val item = getItems()[position]
        // Only an item whose id equals FOOT_TAG becomes the footer; every other item is a book
        // row. For example, three books followed by the footer placeholder give types 1, 1, 1, 2.
        return if (FOOT_TAG == item.id) {
            TYPE_FOOT
        } else {
            TYPE_ITEM
        }
    }

    /**
     * Each BookViewHolder reads this when it binds, so set it before the list is bound or rebound
     * for a new search.
     */
    var keyword = ""

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Without this guard, getItemViewType would index into an empty list.
        if (getItems().size == 0) {
            return
        }
        if (TYPE_FOOT == getItemViewType(position)) {
            (holder as FooterViewHolder).bind("")
        } else {
            (holder as BookViewHolder).bindBook(getItems()[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (TYPE_FOOT == viewType) {
            FooterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_foot_view, parent, false))
        } else {
            BookViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_search_list_item, parent, false))
        }
    }

    companion object {
        private val TYPE_ITEM = 1
        private val TYPE_FOOT = 2
        // Id of the placeholder item that is shown as the list footer
        private val FOOT_TAG = "_foot_bar_view"

        /**
         * Lets callers build the footer placeholder item with the id that getItemViewType checks
         * for.
         */
        val footTag: String
            get() = FOOT_TAG
    }

    inner class FooterViewHolder(itemView: View) : ClickableViewHolder<String>(itemView) {
        private val serviceView: TextView

        init {
            serviceView = itemView.findViewById(R.id.tv_service) as TextView
        }

        /**
         * The text argument is unused; the footer's content is set by
         * SearchBookViewModel.setNotFoundHint.
         */
        fun bind(text: String) {
            SearchBookViewModel.setNotFoundHint(serviceView)
        }
    }


    inner class BookViewHolder(itemView: View) : ClickableViewHolder<OnlineBookBean>(itemView) {
        private val coverView: AdmireImageView
        private val nameView: TextView
        val remindedView: TextView
        val remindView: TextView
        private val waitOnlineView: View
        private val accentColor: Int
        private var tagLayout: FlexboxLayout
        /**
         * Set by bindBook and cleared by reset; onItemClick and the subscribe callback read it to
         * know which book this row shows.
         */
        private var currentBook: OnlineBookBean? = null

        init {
            itemView.setBackgroundColor(Color.WHITE)
            coverView = itemView.findViewById(R.id.book_cover_view) as AdmireImageView
            nameView = itemView.findViewById(R.id.book_name_view) as TextView
            remindView = itemView.findViewById(R.id.tv_remind) as TextView
            remindedView = itemView.findViewById(R.id.tv_reminded) as TextView
            accentColor = itemView.resources.getColor(R.color.colorAccent)
            tagLayout = itemView.findViewById(R.id.flex_tag) as FlexboxLayout
            waitOnlineView = itemView.findViewById(R.id.wait_online)
        }


        override fun onItemClick(view: View) {
            // Only online books open a product page; taps on books still waiting to go online do
            // nothing.
            if (currentBook!!.online == OnlineBookBean.STATUS_ONLINE) {
                DiscoveryBiz.openProductUrl(mActivity, currentBook?.id!!, null, currentBook!!.categoryType)
            }
        }

        fun bindBook(bookBean: OnlineBookBean) {
            // Clears the tags, visibility and opacity left by the previous book this recycled
            // holder showed.
            reset()
            currentBook = bookBean
            coverView.setImage(bookBean.basicInfo?.cover)

            val bookName = bookBean.basicInfo?.title!!
            // Parts of the title that match the adapter's current keyword are styled in the accent
            // color.
            val realBookName = SearchBookViewModel.highlightKeyword(bookName, keyword, accentColor)

            nameView.text = realBookName
            remindView.setOnClickListener {
                showSubscriptionWarning(bookBean.id!!)
            }

            // Books that are not online show the waiting badge, hide the tags and are drawn at
            // half opacity. If onlineTip is 1, a reminder already exists, so the reminded label
            // replaces the remind button. The early return keeps sales tags off these rows.
            if (OnlineBookBean.STATUS_ONLINE != bookBean.online) {
                waitOnlineView.visibility = View.VISIBLE
                tagLayout.visibility = View.GONE
                remindView.visibility = if (bookBean.onlineTip == 1) View.GONE else View.VISIBLE
                remindedView.visibility = if (bookBean.onlineTip == 1) View.VISIBLE else View.GONE
                coverView.alpha = 0.5f
                nameView.alpha = 0.5f
                return
            }

            // One TextView tag is inflated and appended for each sales point; reset removes them
            // on the next bind, so tags do not pile up.
            bookBean.salesPoints?.let { salesPoint ->
                if (salesPoint.size > 0) {
                    salesPoint.forEach { point ->
                        val tag = LayoutInflater.from(tagLayout.context).inflate(R.layout.view_sales_point, tagLayout, false) as TextView
                        tag.text = point.name
                        tagLayout.addView(tag)
                    }
                }
            }
        }

        /**
         * Nothing is sent unless the dialog's positive button is pressed. The request runs in
         * asyncFunc, and the response's data string is handed to observer.
         */
        private fun showSubscriptionWarning(id: String) {
            CustomDialog2.showResDialog(mActivity, R.string.subscribe_remind_title, R.string.subscribe_remind,
                    R.string.ok, R.string.not_now, { dialog, which ->
                CoroutineHelper.launchAsync(asyncFunc = {
                    val params = arrayListOf<NameValuePair<String, String>>()
                    params.add(NameValuePair("id", id))
                    val response = HttpRequester.RequestBuilder(mActivity, AppConfig.subscribeRemindUrl())
                            .setPathParams(params)
                            .setMethod(3)
                            .setService("discovery")
                            .execute()
                    NetResultEntity.parse(response).dataAsString
                }, observer = {
                    try {
                        val retJson = JSONObject(it)
                        if (retJson.getInt("status") == 1) {
                            // The underlying data is updated, not just this row, so the reminded
                            // state survives recycling and rebinding; every item with this id is
                            // marked.
                            getItems().filter { book -> book.id == id }.forEach { book -> book.onlineTip = 1 }
                            // The holder may have been rebound to another book while the request
                            // ran, so the views change only if it still shows this id.
                            if (currentBook?.id == id) {
                                remindView.visibility = View.GONE
                                remindedView.visibility = View.VISIBLE
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                })
            }, null)

        }

        /**
         * Restores the defaults that bindBook expects: both remind labels and the waiting badge
         * hidden, tags visible but empty, and full opacity.
         */
        fun reset() {
            currentBook = null
            coverView.setImageDrawable(null)
            nameView.setText(null)
            remindView.visibility = View.GONE
            remindedView.visibility = View.GONE
            waitOnlineView.visibility = View.GONE
            tagLayout.visibility = View.VISIBLE
            coverView.alpha = 1f
            nameView.alpha = 1f
            tagLayout.removeAllViews()
        }
    }
}
