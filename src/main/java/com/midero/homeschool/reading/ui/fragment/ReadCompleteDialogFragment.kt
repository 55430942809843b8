/*
 * Shows a centered, untitled dialog with a title, a message and two buttons, opened only through
 * the companion show(), which stores the texts and listeners in plain fields before showing the
 * fragment. onCreateView inflates the binding and styles the dialog window. onViewCreated copies
 * the stored texts into the views and wires the buttons. onStart then sizes the window. Because
 * the texts and listeners live in fields rather than arguments, they are lost when the system
 * recreates the fragment.
 */
package com.midero.homeschool.reading.ui.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import app.binding.DialogReadCompleteBinding
import app.ui.ViewUtils
import com.midero.homeschool.BaseActivity

class ReadCompleteDialogFragment : DialogFragment() {
    companion object {
        fun show(
            activity: BaseActivity, title: String?, msg: String?, positive: String,
            negative: String, positiveListener: DialogInterface.OnClickListener,
            negativeListener: DialogInterface.OnClickListener?
        ) {
            // Activity结束时不再弹出dialog以防出错
            if (activity.isFinishing)
                return
            val fgm = ReadCompleteDialogFragment()
            fgm.title = title
            fgm.message = msg
            fgm.positiveText = positive
            fgm.negativeText = negative
            fgm.positiveListener = positiveListener
            fgm.negativeListener = negativeListener
            fgm.show(activity.supportFragmentManager, "")
        }
    }

    private var message: String? = null
    private var title: String? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    /**
     * Public so callers can swap them after show(); a null listener means that button only
     * dismisses.
     */
    var positiveListener: DialogInterface.OnClickListener? = null
    var negativeListener: DialogInterface.OnClickListener? = null


    /**
     * Assigned in onCreateView; touching it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var vBinding: DialogReadCompleteBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored by the system without the caller's texts and listeners, it closes.
        if (savedInstanceState != null) {
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        vBinding = DialogReadCompleteBinding.inflate(inflater, container, false)
        // The transparent window background leaves the inflated layout's own background as the
        // visible dialog shape.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestWindowFeature only works before the dialog receives its content view, which
        // DialogFragment sets after onCreateView returns, so it cannot move to onStart.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Only outside touches are blocked; the back key still cancels, and cancelling calls
        // neither listener.
        dialog?.setCanceledOnTouchOutside(false)
        return vBinding.root
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog!!
        val window = dialog.window!!
        window.attributes = window.attributes
        window.setGravity(Gravity.CENTER)
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        // Width is the display width minus 72 dp, height follows content; for example, if dpToPx
        // returns 216 on a 1080 px wide display, the window is 864 px wide.
        window.setLayout(dm.widthPixels - ViewUtils.dpToPx(72, requireContext()), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vBinding.tvTitle.text = title
        vBinding.tvMessage.text = message
        vBinding.btnPositive.text = positiveText
        vBinding.btnNegative.text = negativeText

        vBinding.btnNegative.setOnClickListener {
            // Dismissal is requested before the listener runs, so a listener that opens another
            // dialog does so while this one is already closing.
            dismiss()
            this@ReadCompleteDialogFragment.negativeListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
        }
        vBinding.btnPositive.setOnClickListener {
            dismiss()
            this@ReadCompleteDialogFragment.positiveListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
        }
    }

    /**
     * These setters only take effect before onViewCreated, because the texts are copied into the
     * views once, there.
     */
    fun setMessage(message: String?) {
        this.message = message
    }

    fun setPositiveText(positiveText: String?) {
        this.positiveText = positiveText
    }

    fun setNegativeText(negativeText: String?) {
        this.negativeText = negativeText
    }

    fun setTitle(title: String?) {
        this.title = title
    }
}
