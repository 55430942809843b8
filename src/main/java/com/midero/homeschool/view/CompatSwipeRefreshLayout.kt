/*
 * Pull-to-refresh layout that hosts one AdmireListView and reports both refresh and load-more
 * through a RefreshListener. The layout is its own refresh listener and forwards pulls to
 * onRefresh. A scroll listener tracks the last visible position and calls onLoadMore once
 * scrolling stops at the end of the list. Both calls do nothing until setOptListener has been
 * called.
 */
package com.midero.homeschool.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.midero.homeschool.R

class CompatSwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
)
    : SwipeRefreshLayout(context, attrs)
    , SwipeRefreshLayout.OnRefreshListener {

    private var admireListView = AdmireListView(context)
    private var refreshListener : RefreshListener?= null

    init {
        this.addView(admireListView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT))
        this.setOnRefreshListener(this)
        this.setColorSchemeResources(R.color.bg_color_line)
        // The listener reads the list through getAdmireListView, so it sees whichever view
        // setAdmireListView last stored.
        admireListView.setOnScrollListener(object : RecyclerView.OnScrollListener(){
            // Starts at 0, so a one-item adapter triggers load-more at the first idle state.
            private var lastVisibleItem :Int =0
            override fun onScrollStateChanged(recyclerView: RecyclerView, state: Int) {
                super.onScrollStateChanged(recyclerView, state)
                // E.g. with 20 items, the last visible position must be 19 when scrolling goes
                // idle.
                val adapter = getAdmireListView().adapter
                // 停止滚动且最后可见项为最后一条时加载更多
                if(state == RecyclerView.SCROLL_STATE_IDLE && adapter != null
                    && lastVisibleItem + 1 == adapter.itemCount){
                    this@CompatSwipeRefreshLayout.refreshListener?.onLoadMore(this@CompatSwipeRefreshLayout)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Requires a LinearLayoutManager or a subclass; any other layout manager throws
                // here.
                lastVisibleItem = (getAdmireListView().layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            }
        })
    }

    fun setOptListener(listener : RefreshListener) {
        this.refreshListener = listener
    }

    override fun onRefresh() {
        this.refreshListener?.onRefresh(this@CompatSwipeRefreshLayout)
    }



    fun getAdmireListView() : AdmireListView = admireListView
    /**
     * Only replaces the stored reference; the view added in init stays in the layout.
     */
    fun setAdmireListView(listView: AdmireListView) {
        this.admireListView = listView
    }

    interface RefreshListener{
        fun onRefresh(layout: CompatSwipeRefreshLayout)
        fun onLoadMore(layout: CompatSwipeRefreshLayout)
    }

}
