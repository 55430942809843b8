/*
 * Shows a checkable list of PartBean items, each row displaying the item's content and a checkbox
 * that mirrors its isSelect flag. Tapping a row flips that bean's selection, updates the checkbox,
 * stores the bean back into the item list and reports the position and new state to the listener
 * given to setOptListener. selectAll sets every item to one state and rebinds all rows.
 */
package app.recite.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.midero.homeschool.BaseActivity
import com.midero.homeschool.base.ClickableViewHolder
import com.midero.homeschool.base.BaseListAdapter
import com.midero.homeschool.recite.model.PartBean

import net.yiqijiao.zxb.R

class PartAdapter(private val mActivity: BaseActivity) : BaseListAdapter<PartBean, RecyclerView.ViewHolder>() {

    private var optListener: OnPartCheckListener? = null

    interface OnPartCheckListener {
        fun onItemChecked(position: Int, check: Boolean)
    }

    /**
     * Sets isSelect on every item to the same value, then notifyDataSetChanged rebinds all rows so
     * the checkboxes show the new state; the per-item listener is not called here.
     */
    fun selectAll(selected: Boolean) {
        getItems().forEach { b ->
            b.isSelect = selected
        }
        notifyDataSetChanged()
    }

    fun setOptListener(optListener: OnPartCheckListener) {
        this.optListener = optListener
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        // With an empty item list there is no element at index i to bind, so the row is left
        // untouched.
        if (getItems().size == 0) return
        // The cast holds because onCreateViewHolder only ever creates PartViewHolder.
        viewHolder as PartViewHolder
        viewHolder.bind(getItems()[i])
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_item_part, viewGroup, false)
        return PartViewHolder(mActivity, view)
    }

    inner class PartViewHolder(activity: BaseActivity, itemView: View) : ClickableViewHolder<PartBean>(itemView) {

        private val tvContent = itemView.findViewById<TextView>(R.id.tvContent)
        private val cbChecked = itemView.findViewById<CheckBox>(R.id.cbChecked)
        private var part: PartBean? = null

        override fun onItemClick(view: View) {
            // part!! relies on bind having run before any click; the new state is the negation, so
            // an unselected part becomes true.
            val toBe = !part!!.isSelect
            cbChecked.isChecked = toBe
            part?.let {
                it.isSelect = toBe
                // Writes the same bean back at the holder's current adapter position, read at
                // click time rather than at bind time.
                getItems()[bindingAdapterPosition] = it
            }
            optListener?.onItemChecked(bindingAdapterPosition, toBe)
        }

        fun bind(bean: PartBean) {
            // Holders are recycled, so the previous bean's reference, text and check are cleared
            // before the new bean is applied.
            resetViews()
            part = bean
            tvContent.text = bean.content

            cbChecked.isChecked = bean.isSelect
        }

        fun resetViews() {
            part = null
            tvContent.text = ""
            cbChecked.isChecked = false
        }
    }
}
