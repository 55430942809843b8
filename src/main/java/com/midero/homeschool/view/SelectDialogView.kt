/*
 * Shows a bottom dialog with a three-column grid of options, where each holder pairs a label
 * (first) with a checked flag (second). create() binds the dialog to an activity and inflates its
 * layout before it is shown, and setOptions copies the list, collects the checked entries and
 * finds the first checked index. When the dialog starts, it wires the close and OK buttons, sets
 * the title and builds the adapter once; later starts only refresh the adapter. In single-select
 * mode, a tap reports the option at once and closes the dialog after a short delay. In
 * multi-select mode, taps build a list that the OK button reports.
 */
package com.midero.homeschool.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import app.binding.SelectDialogBinding
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.postDelayed2
import com.midero.homeschool.user.adapter.OptionListAdapter
import com.midero.homeschool.util.NoFalshItemAnimator
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.view.BaseRecyclerView

class SelectDialogView: DialogFragment() {

    companion object {
        /**
         * The binding is inflated here, so every instance must be made through create() before it
         * is shown.
         */
        fun create(activity: BaseActivity): SelectDialogView = SelectDialogView().inflateWithActivity(activity)
    }

    lateinit var vBinding: SelectDialogBinding
    private var activity: BaseActivity? = null

    var title: String? = ""
        get() = field
        set(value) {
            field = value
        }
    var multiSelect: Boolean = false
    /**
     * Shared with the adapter through replaceItems, and updated in place as options are checked.
     */
    private var optionList: java.util.ArrayList<BaseRecyclerView.ValueHolder<String, Boolean>> = arrayListOf()

    private var adapter: OptionListAdapter? = null

    private var selectListener: SelectListener? = null

    private var selectedOption: BaseRecyclerView.ValueHolder<String, Boolean>? = null
    /**
     * Position of the single-mode selection, or -1 for none; used to uncheck the previous item.
     */
    private var selectedIndex: Int = -1
    private var selectedOptions:
        java.util.ArrayList<BaseRecyclerView.ValueHolder<String, Boolean>> = arrayListOf()

    private var cancelable: Boolean = true
    private var cancelableOnTouchOutside: Boolean = true
    /**
     * Applied as the window gravity in SelectDialog.onCreate.
     */
    private var gravity: Int = Gravity.BOTTOM

    interface SelectListener {
        fun onOptionsSelected(options: java.util.ArrayList<BaseRecyclerView.ValueHolder<String, Boolean>>)
        fun onOptionSelected(option: BaseRecyclerView.ValueHolder<String, Boolean>?)
    }

    private fun setupOptionList() {
        // The adapter is created only on the first start; later starts reuse it and refresh its
        // rows.
        if (adapter == null) {
            val act = activity!!
            adapter = OptionListAdapter(act).apply {
                replaceItems(optionList)
                setMultiChoiceMode(multiSelect)
                setOnOptionSelectedListener(object : OptionListAdapter.OnOptionSelectedListener {
                    override fun onOptionSelected(checked: Boolean, position: Int) {
                        selectOption(checked, position)
                    }
                })
            }
            vBinding.optionsList.apply {
                setHasFixedSize(true)
                setNestedScrollingEnabled(false)
                // Within apply, adapter refers to the RecyclerView's property, so the fragment's
                // field is named explicitly.
                layoutManager = GridLayoutManager(act, 3)
                itemAnimator = NoFalshItemAnimator()
                adapter = this@SelectDialogView.adapter
            }
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Stops at the first option whose flag is true; if none is, selectedIndex keeps its earlier
     * value. A null flag throws at the !!.
     */
    private fun findPreselectedIndex() {
        var idx = 0
        optionList.iterator().forEach {
            if (it.second!!) {
                selectedIndex = idx
                return
            }
            idx += 1
        }
    }

    private fun selectOption(checked: Boolean, position: Int) {
        val opt = optionList[position]
        // In multi mode the OK button reports selectedOptions; remove() matches by equals.
        if (multiSelect) {
            if (checked) {
                selectedOptions.add(opt)
            } else {
                selectedOptions.remove(opt)
            }
            opt.second = checked
            optionList[position] = opt
        } else {
            selectedOption = opt
            optionList[position].second = true
            // For example, with selectedIndex 2 and a tap on 5, option 5 becomes checked, option 2
            // is unchecked in the list and on screen if visible, and selectedIndex becomes 5.
            if (selectedIndex > -1 && selectedIndex != position) {
                optionList[selectedIndex].second = false
                // The holder is null when the previously selected item is not on screen.
                (vBinding.optionsList.findViewHolderForAdapterPosition(selectedIndex) as?
                        OptionListAdapter.OptionViewHolder)?.checkBox?.isChecked = false
            }
            selectedIndex = position
            selectListener?.onOptionSelected(selectedOption)
            // The listener has already been told, so the delay only keeps the dialog on screen for
            // 100 before it closes.
            activity?.postDelayed2({ -> this.dismiss() }, 100)
        }
        // OK is enabled when any multi-mode option is checked, or when a single option with a
        // non-empty label is chosen.
        vBinding.btnOk.isEnabled = when {
            selectedOptions.size > 0 -> true
            selectedOption != null && !TextUtils.isEmpty(selectedOption!!.first) -> true
            else -> false
        }
    }

    private fun inflateWithActivity(activity: BaseActivity): SelectDialogView {
        this.activity = activity
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        vBinding = SelectDialogBinding.inflate(inflater, null, false)
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored by the system without the caller's options and listener, it closes.
        if (savedInstanceState != null) {
            inflateWithActivity(requireActivity() as BaseActivity)
            // Re-inflates so vBinding is set before the dialog is created, then closes.
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The same binding root is used as the dialog's content view.
        return SelectDialog(requireActivity(), vBinding.root)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return vBinding.root
    }

    override fun onStart() {
        super.onStart()
        vBinding.closeImage.setOnClickListener { dismiss() }
        vBinding.btnOk.setOnClickListener {
            // Dismisses before reporting, so the listener runs after the dismiss request.
            dismiss()
            if (multiSelect) {
                selectListener?.onOptionsSelected(selectedOptions)
            } else {
                selectListener?.onOptionSelected(selectedOption)
            }
        }
        vBinding.optionNameView.text = title
        setupOptionList()
    }

    override fun setCancelable(cancelable: Boolean): Unit {
        // Only stored; SelectDialog applies it when its window is created.
        this.cancelable = cancelable
    }

    fun setOptions(options: java.util.ArrayList<BaseRecyclerView.ValueHolder<String, Boolean>>) {
        optionList.clear()
        optionList.addAll(options)
        selectedOptions.clear()
        // Holders with a true flag start out in the multi-select result.
        options.filterTo(selectedOptions) { it.second == true }
        findPreselectedIndex()
    }

    fun setSelectListener(selectListener: SelectListener) {
        this.selectListener = selectListener
    }

    inner class SelectDialog(context: Context, private val rootView: View)
        : Dialog(context, R.style.Theme_dialog) {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(rootView)
            val dm = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(dm)
            // Full width and a fixed height of 450dp, converted to pixels.
            window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, dpToPx(activity!!, 450f))
            window!!.setGravity(gravity)
            // This calls the Dialog's own setCancelable with the flag stored by the fragment.
            setCancelable(cancelable)
            setCanceledOnTouchOutside(cancelableOnTouchOutside)
        }
    }

}
