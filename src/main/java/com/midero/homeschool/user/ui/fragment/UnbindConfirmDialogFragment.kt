/*
 * A full-screen confirm dialog whose OK button stays disabled during a countdown. onStart restarts
 * the count by posting message 0 to a Handler. The handler relabels the button each second and
 * reposts itself until the count reaches zero, then enables the button and resets the count to 5.
 * OK calls the listener and dismisses the dialog; cancel only dismisses it.
 */
package com.midero.homeschool.user.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.binding.UnbindConfirmBinding
import com.midero.homeschool.R

class UnbindConfirmDialogFragment : DialogFragment() {
    lateinit var vBinding: UnbindConfirmBinding
    /**
     * Seconds left, shared between handler ticks. Starting at 5, the labels read 5s, 4s, 3s, 2s
     * and 1s, and on the sixth tick, at 0, the button is enabled.
     */
    var countdown = 5
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // When the dialog is not visible, the tick returns without reposting, so the chain
            // stops. countdown keeps whatever value it had reached.
            if (!isVisible) {
                return
            }
            if (countdown > 0) {
                vBinding.tvOk.text = getString(R.string.unbind_confirm) + countdown + "s"
                vBinding.tvOk.isEnabled = false
                countdown -= 1
                sendEmptyMessageDelayed(0, 1000)
            } else {
                vBinding.tvOk.text = getString(R.string.unbind_confirm)
                vBinding.tvOk.isEnabled = true
                countdown = 5
            }
        }
    }

    interface OnConfirmListener {
        fun onConfirm()
    }

    /**
     * If this is null, OK only dismisses the dialog.
     */
    var listener: OnConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        vBinding = UnbindConfirmBinding.inflate(inflater, container, false)
        return vBinding.root
    }

    override fun onStart() {
        super.onStart()
        vBinding.tvCancel.setOnClickListener { onCancelClick(it) }
        vBinding.tvOk.setOnClickListener { onConfirmClick(it) }
        // Removing pending ticks first keeps a single chain running; two chains would decrement
        // the count twice per second.
        handler.removeMessages(0)
        handler.sendEmptyMessage(0)
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    fun onCountdownTick(countdown: Int) {
    }

    private fun onConfirmClick(view: View) {
        listener?.onConfirm()
        dismiss()
    }
}
