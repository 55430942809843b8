/*
 * Builds a configurable dialog fragment whose content is a layout the caller inflates before
 * showing it. The with… methods fill fields on the instance and return it for chaining, and
 * findContentView reaches views inside that layout. onCreateDialog wraps the inflated view in
 * ContentDialog, which applies gravity and cancel settings when it is created. onStart then dims
 * the background and sets the window width from widthRatio. The content and listeners live only in
 * fields, so a restored instance has none of them and dismisses itself.
 */
package com.midero.homeschool.main.ui.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R

class OperationFragmentDialog : DialogFragment() {
    private var contentView: View? = null
    private var gravity: Int = 0
    private var cancelable: Boolean = false

    private var dismissListener: DialogInterface.OnDismissListener? = null
    private var showListener: DialogInterface.OnShowListener? = null

    /**
     * Fraction of the display width used as the dialog width in onStart.
     */
    private var widthRatio = 0.9f

    /**
     * withLayout must run first, or this throws. The result is cast without a check, so the caller
     * must ask for the type the id really has.
     */
    fun <T : View> findContentView(id: Int): T {
        if (contentView == null) {
            throw RuntimeException("Must call setLayout !")
        }
        return contentView!!.findViewById<View>(id) as T
    }

    fun withLayout(activity: BaseActivity, layoutId: Int): OperationFragmentDialog {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent; ContentDialog.onCreate attaches it as the dialog content.
        this.contentView = inflater.inflate(layoutId, null, false)
        return this
    }

    fun withGravity(gravity: Int): OperationFragmentDialog {
        this.gravity = gravity
        return this
    }

    fun withCancelable(cancelable: Boolean): OperationFragmentDialog {
        this.cancelable = cancelable
        return this
    }

    fun withShowListener(showListener: DialogInterface.OnShowListener): OperationFragmentDialog {
        this.showListener = showListener
        return this
    }

    fun withWidthRatio(ratio: Float): OperationFragmentDialog {
        this.widthRatio = ratio
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored by the system without the caller's layout and listeners, it closes.
        if (savedInstanceState != null) {
            // contentView!! in onCreateDialog needs a non-null view even on this path.
            contentView = View(requireContext())
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A null contentView fails here, so withLayout must come before the fragment is shown.
        // Each listener is attached only if it was set.
        return ContentDialog(requireActivity(), contentView!!).apply {
            dismissListener?.let {
                setOnDismissListener(it)
            }
            showListener?.let {
                setOnShowListener(it)
            }
        }
    }

    /**
     * Runs after super.onStart has shown the dialog, so these dim, width and cancel settings apply
     * on top of those from ContentDialog.onCreate. Width example: a 1080-pixel display with the
     * default 0.9 ratio gives 972 pixels, and the height wraps the content.
     */
    override fun onStart() {
        super.onStart()
        getDialog()!!.let { dialog ->
            val window = dialog.window!!

            val layoutParams = window.attributes
            layoutParams.dimAmount = 0.3f
            window.attributes = layoutParams

            val displayMetrics = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
            window.setLayout((displayMetrics.widthPixels * widthRatio).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

            dialog.setCanceledOnTouchOutside(true)
            isCancelable = (cancelable)
        }
    }

    /**
     * Hosts the inflated view. As an inner class, it reads the fragment's gravity and cancelable
     * fields when it is created.
     */
    protected inner class ContentDialog(context: Context, private val contentView: View) :
        Dialog(context, R.style.Theme_dialog) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(contentView)

            window!!.run {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                // A gravity of 0 means none was set, so the dialog is centered.
                if (gravity != 0) {
                    window!!.setGravity(gravity)
                } else {
                    window!!.setGravity(Gravity.CENTER)
                }

                setCancelable(cancelable)
                setCanceledOnTouchOutside(cancelable)
            }
        }
    }

    companion object {
        fun newInstance() = OperationFragmentDialog()
    }
}
