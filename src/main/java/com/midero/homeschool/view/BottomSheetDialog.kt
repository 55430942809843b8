/*
 * Bottom-anchored menu dialog built as a DialogFragment. create or createWithLayout inflates the
 * layout, and this must happen before items are added. Each addMenuItem call appends a 57 dp
 * TextView to the menu list and records the item, while setBottomButtonItem binds the single
 * bottom button. When shown, onCreateDialog wraps the inflated root in a full-width SheetDialog.
 * On dismiss, every recorded item gets onDismiss2 before the lists are dropped, and a fragment
 * recreated by the system closes at once.
 */
package com.midero.homeschool.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.DialogFragment
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.toolkit.util.dpToPx

class BottomSheetDialog : DialogFragment() {

    protected lateinit var activity: BaseActivity

    protected lateinit var rootView: View

    protected lateinit var mMenuItemLayout: LinearLayoutCompat

    protected lateinit var mBottomBtn: Button

    /**
     * Describes one row: title, colour as a colour int, view id, text size in sp, and a value
     * passed to onClick.
     */
    open abstract class BottomMenuItem<T> {

        var title: CharSequence? = null

        //颜色需要设置成整型
        @ColorInt
        var color = Color.BLACK

        var id = 0

        var value: T? = null

        /**
         * Called after the row's view is added to the menu, so subclasses can adjust it.
         */
        open fun onViewAdded(view: View) {}

        var textSize = 18

        open fun onDismiss2() {}

        abstract fun onClick(value: T?)
    }

    /**
     * Dialog that fills the screen width, sizes to its content, sits at the bottom and closes on
     * back or an outside touch.
     */
    protected inner class SheetDialog constructor(context: Context, private val rootView: View) : Dialog(context, R.style.Theme_dialog) {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(rootView)
            window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)//改变了宽）。
            window!!.setGravity(Gravity.BOTTOM)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }

    }

    /**
     * Null until initViews and again after dismiss, so items cannot be added to an instance that
     * has already been dismissed.
     */
    private var menuItems: MutableList<BottomMenuItem<*>>? = null

    private var bottomItem: BottomMenuItem<*>? = null

    /**
     * Horizontal row padding in pixels, set to 16 dp in initViews.
     */
    private var padding = 0

    fun <T> addMenuItem(item: BottomMenuItem<T>): BottomSheetDialog? {
        return addMenuItemWithClickable(item, true)
    }

    fun <T> addMenuItemWithClickable(item: BottomMenuItem<T>, clickable: Boolean): BottomSheetDialog? {
        val childLayout = TextView(activity)
        childLayout.setTextColor(item.color)
        childLayout.id = item.id
        childLayout.text = item.title
        childLayout.gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
        childLayout.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize.toFloat())
        childLayout.setOnClickListener { item.onClick(item.value) }
        // Comes after setOnClickListener, which itself makes the view clickable, so false here
        // turns clicks off again.
        childLayout.isClickable = clickable
        val padding: Int = this.padding
        childLayout.setPadding(padding, 0, padding, 0)
        // Each row is full width and 57 dp high.
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(activity, 57F))
        mMenuItemLayout.addView(childLayout, params)
        item.onViewAdded(childLayout)
        menuItems!!.add(item)
        return this
    }

    fun <T> setBottomButtonItem(item: BottomMenuItem<T>): BottomSheetDialog? {
        // Only the title, size, id and click handler are taken from the item; its colour is not
        // applied to the button.
        mBottomBtn.text = item.title
        mBottomBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize.toFloat())
        mBottomBtn.id = item.id
        mBottomBtn.setOnClickListener { item.onClick(item.value) }
        bottomItem = item
        return this
    }

    private fun initViews(activity: BaseActivity, layoutId: Int = R.layout.view_bottom_sheet_dialog): BottomSheetDialog {
        this.activity = activity
        menuItems = mutableListOf()
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        @SuppressLint("InflateParams")
        val view = inflater.inflate(layoutId, null)
        rootView = view
        mMenuItemLayout = rootView.findViewById<View>(R.id.menu_list_view) as LinearLayoutCompat
        mBottomBtn = rootView.findViewById<View>(R.id.sheet_bottom_btn) as Button
        padding = dpToPx(activity, 16F)
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored by the system without the caller's menu items, it closes.
        if (savedInstanceState != null) {
            // Runs first so that the views and the menuItems list exist for onCreateDialog and
            // onDismiss.
            initViews(requireActivity() as BaseActivity)
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = this.getActivity()!!
        // Uses the root view from initViews and registers the fragment as dismiss listener, so
        // onDismiss below runs.
        val dialog = SheetDialog(activity, rootView)
        dialog.setOnDismissListener(this)
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Each menu item and then the bottom item get onDismiss2 before the references are
        // dropped.
        for (item in menuItems!!) {
            item.onDismiss2()
        }
        if (bottomItem != null) {
            bottomItem!!.onDismiss2()
        }
        menuItems!!.clear()
        menuItems = null
        bottomItem = null
    }

    companion object {
        fun create(activity: BaseActivity): BottomSheetDialog {
            val menuDialog = BottomSheetDialog()
            return menuDialog.initViews(activity)
        }

        fun createWithLayout(activity: BaseActivity, layoutId: Int): BottomSheetDialog {
            val menuDialog = BottomSheetDialog()
            return menuDialog.initViews(activity, layoutId)
        }
    }
}
