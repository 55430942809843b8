/*
 * Full-screen dialog fragment that hosts subclass content inside a card. onCreateView inflates the
 * card layout, and onViewCreated adds the view from createContentView into the card and wires the
 * close image. onActivityCreated makes the window background transparent and stretches the window
 * to fill the screen. Pressing close runs confirmAction, if set, then dismisses.
 */
package com.midero.homeschool.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import app.binding.BaseCardDialogBinding

open class BaseCardDialog : DialogFragment() {

    lateinit var vBinding: BaseCardDialogBinding

    lateinit var cardContentView: CardView

    var confirmAction: (() -> Unit)? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.let {
            // Masking Color.WHITE (0xFFFFFFFF) with 0x00FFFFFF clears the alpha byte, giving
            // 0x00FFFFFF, a fully transparent background so only the card shows.
            it.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE and 0x00FFFFFF))
        }
        dialog?.let {
            it.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        vBinding = BaseCardDialogBinding.inflate(inflater,container,false)
        // The title feature must be requested before the dialog's content is set, which is why it
        // runs while the view is being created.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        cardContentView = vBinding.cardContent
        return vBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createContentView()?.let {
            vBinding.cardContent.addView(it)
        }
        vBinding.closeImage.setOnClickListener {  handleConfirmClick(it) }
    }

    /**
     * Subclasses override this to supply the card content; null leaves the card empty.
     */
    open fun createContentView(): View? = null

    private fun handleConfirmClick(view: View) {
        confirmAction?.invoke()
        dismiss()
    }
}
