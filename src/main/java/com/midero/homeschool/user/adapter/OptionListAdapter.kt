/*
 * Shows a list of text options, each with a CheckBox, and reports user clicks to one registered
 * listener. Each item pairs a label with a nullable checked flag. Bind copies both onto the
 * CheckBox, and clicks change only the CheckBox, never the item. The multi-choice flag decides
 * whether a click toggles the box or only selects it.
 */
package com.midero.homeschool.user.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.base.ClickableViewHolder
import com.midero.homeschool.base.DefaultListAdapter
import com.midero.toolkit.view.BaseRecyclerView

class OptionListAdapter(private val mActivity: BaseActivity) : DefaultListAdapter<BaseRecyclerView.ValueHolder<String, Boolean>>() {

    private var multiChoice = false

    interface OnOptionSelectedListener {
        fun onOptionSelected(isChecked: Boolean, position: Int)
    }

    private var listener: OnOptionSelectedListener? = null

    fun setMultiChoiceMode(enable: Boolean) {
        multiChoice = enable
    }

    // The listener is kept per adapter instance
    fun setOnOptionSelectedListener(listener: OnOptionSelectedListener) {
        this.listener = listener
    }

    /**
     * The cast holds because onCreateViewHolder builds an OptionViewHolder for every viewType.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OptionViewHolder).bind(getItems()[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return OptionViewHolder(mActivity,
                LayoutInflater.from(parent.context).inflate(R.layout.layout_option, parent, false)
        )
    }

    inner class OptionViewHolder(activity: BaseActivity, itemView: View) : ClickableViewHolder<BaseRecyclerView.ValueHolder<String, Boolean>>(itemView) {
        val checkBox: CheckBox = itemView.findViewById(R.id.cb_option)

        override fun onItemClick(view: View) {
            super.onItemClick(view)
            // In multi-choice mode every click flips the box and reports the new state, so a
            // second click on the same row reports false.
            if (multiChoice) {
                checkBox.isChecked = !checkBox.isChecked
                // The position is read at click time, so it follows the holder's current place in
                // the adapter.
                listener!!.onOptionSelected(checkBox.isChecked, adapterPosition)
            } else {
                // In single-choice mode a click on an already checked box reports nothing, and a
                // click on an unchecked one checks it and reports true; clearing other rows is
                // left to the listener.
                if (checkBox.isChecked) {
                    return
                }
                checkBox.isChecked = true
                listener?.onOptionSelected(true, adapterPosition)
            }
        }

        fun bind(p: BaseRecyclerView.ValueHolder<String, Boolean>) {
            reset()
            checkBox.text = p.first
            // The stored flag is applied in both modes, and a null flag counts as unchecked.
            checkBox.isChecked = p.second ?: false
        }

        fun reset() {

        }
    }
}
