/*
 * A card dialog showing one image, with an optional OK action. show() builds the dialog and sets
 * its content before showing it. content is lateinit, so it must be set before onViewCreated reads
 * it. The OK text appears only when the content carries a listener, and tapping it calls the
 * listener and closes the dialog.
 */
package com.midero.homeschool.user.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import app.binding.CardDialogVipCodeTipsBinding
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.base.BaseCardDialog

class VipGetCardDialogFragment : BaseCardDialog() {
    class CardContent {
        /**
         * -1 means no resource image, in which case imageUrl is used.
         */
        var imageId: Int = -1
        var imageUrl: String? = ""
        var listener: OnCardActionListener? = null
    }

    interface OnCardActionListener {
        fun onClick()
    }

    companion object {
        fun show(activity: BaseActivity, content: CardContent) {
            val dialog = VipGetCardDialogFragment()
            dialog.content = content
            // The dialog is shown with an empty tag.
            dialog.show(activity.supportFragmentManager, "")
        }
    }

    lateinit var content: CardContent
    lateinit var vgcBinding: CardDialogVipCodeTipsBinding

    override fun createContentView(): View {
        // Inflated against cardContent to get suitable layout params, but not attached here.
        vgcBinding = CardDialogVipCodeTipsBinding.inflate(
            LayoutInflater.from(activity),
            vBinding.cardContent,
            false
        )
        return vgcBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // For example, an imageId left at -1 loads imageUrl; any other value is treated as a
        // resource id.
        if (content.imageId == -1) {
            vgcBinding.cardImage.setImage(content.imageUrl)
        } else {
            vgcBinding.cardImage.setImage(content.imageId)
        }

        if (content.listener != null) {
            vgcBinding.okText.visibility = View.VISIBLE
            vgcBinding.okText.setOnClickListener { onConfirmClick(it) }
        } else {
            vgcBinding.okText.visibility = View.GONE
        }
    }

    private fun onConfirmClick(view: View) {
        // The listener runs before dismiss, while the dialog is still attached.
        content.listener?.onClick()
        dismiss()
    }
}
