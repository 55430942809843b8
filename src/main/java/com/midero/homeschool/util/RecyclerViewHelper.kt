package com.midero.homeschool.util

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Scrolls a list so that a row ends at its top. A row below the visible ones first comes into
 * view; scrollListener then moves it to the top once that scroll has settled.
 */
class RecyclerViewHelper {
    private var pendingPosition = -1

    val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE && pendingPosition >= 0) {
                val position = pendingPosition
                pendingPosition = -1
                moveToTop(recyclerView, position)
            }
        }
    }

    fun scrollToPosition(recyclerView: RecyclerView, position: Int) {
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        if (position < 0) return
        val first = manager.findFirstVisibleItemPosition()
        val last = manager.findLastVisibleItemPosition()
        when {
            position <= first -> recyclerView.scrollToPosition(position)
            position <= last -> moveToTop(recyclerView, position)
            else -> {
                pendingPosition = position
                recyclerView.smoothScrollToPosition(position)
            }
        }
    }

    private fun moveToTop(recyclerView: RecyclerView, position: Int) {
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val child = manager.findViewByPosition(position) ?: return
        recyclerView.scrollBy(0, child.top)
    }

    /**
     * Auto-measured (as these managers are), a list with wrap_content height takes the height of
     * all its rows.
     */
    class FullyLinearLayoutManager(context: Context) : LinearLayoutManager(context)

    class FullyGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount)
}
