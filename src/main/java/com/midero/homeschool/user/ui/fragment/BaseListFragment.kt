/*
 * Shows a list of rows inside the DealHistoryListBinding layout, where subclasses supply the
 * adapter and the row holder. createContentView inflates the layout and stores the binding.
 * onGlobalLayoutComplete then adds the divider, creates the adapter and attaches it, so `adapter`
 * stays null until that hook has run. Every row uses the same item layout, and each holder clears
 * its three text views before a subclass fills them.
 */
package com.midero.homeschool.user.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.binding.DealHistoryListBinding
import com.midero.homeschool.BaseFragment
import com.midero.homeschool.R
import com.midero.homeschool.base.ClickableViewHolder
import com.midero.homeschool.base.DefaultListAdapter
import com.midero.toolkit.view.BaseRecyclerView

abstract class BaseListFragment<T, D : Any> : BaseFragment() {
    /**
     * The three TextViews are looked up once, when the holder is built. The item layout must
     * contain these ids, or the non-null properties cannot be filled.
     */
    open class BaseListViewHolder<T>(itemView: View) : ClickableViewHolder<T>(itemView) {
        val sumView: TextView = itemView.findViewById(R.id.sum_consumption_view)
        val nameView: TextView = itemView.findViewById(R.id.name_view)
        val timeView: TextView = itemView.findViewById(R.id.time_view)

        /**
         * The base bind only clears the row. Overrides call super first and then set their text,
         * so a recycled row never keeps text from its previous item in a field the override leaves
         * unset.
         */
        open fun bind(data: T) {
            clear()
        }

        open fun clear() {
            sumView.text = null
            nameView.text = null
            timeView.text = null
        }
    }

    abstract class BaseListAdapter<T : Any> : DefaultListAdapter<T>() {
        /**
         * viewType is ignored, so every row is inflated from one layout. It is not attached to the
         * parent here, because the RecyclerView adds it itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.my_account_deal_history_item, parent, false)
            return createViewHolder(itemView)
        }

        abstract fun createViewHolder(v: View): BaseListViewHolder<T>
    }

    /**
     * Set in createContentView; reading it before that throws.
     */
    lateinit var vBinding: DealHistoryListBinding
    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        vBinding = DealHistoryListBinding.inflate(inflater, container, false)
        // Replaces the inflated params so the list is full width and only as tall as its content.
        vBinding.root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return vBinding.root
    }

    /**
     * Stays null until onGlobalLayoutComplete assigns it, so showData-style callers must run after
     * that.
     */
    var adapter: BaseListAdapter<D>? = null
    override fun onGlobalLayoutComplete() {
        super.onGlobalLayoutComplete()
        vBinding.listView.addItemDecoration(
            BaseRecyclerView.ColorDividerDecoration(requireContext(), 15f)
                .setFlags(BaseRecyclerView.left or BaseRecyclerView.top)
        )
        // A fresh adapter is built here; items held by an earlier adapter are not carried over.
        adapter = createAdapter()
        vBinding.listView.adapter = adapter
    }

    protected abstract fun createAdapter(): BaseListAdapter<D>
}
