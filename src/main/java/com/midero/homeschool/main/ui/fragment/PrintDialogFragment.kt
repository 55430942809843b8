/*
 * Shows a bottom-anchored dialog with a print link and an optional title and summary, and lets the
 * user share the link to QQ or WeChat or copy it to the clipboard. Callers must call setShareInfo
 * before the view is created, because onViewCreated reads the three stored strings once to fill
 * the views and build a single ShareContent that the click handlers capture. onCreateDialog
 * supplies a themed dialog, onCreateView removes the title bar and window background, and onStart
 * pins the window to the bottom at full width with a fixed height. Each share or copy action
 * closes the dialog right after starting its work.
 */
package com.midero.homeschool.main.ui.fragment

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import app.binding.PrintDialogBinding
import app.ui.ViewUtils
import cn.sharesdk.tencent.qq.QQ
import com.midero.homeschool.R
import com.midero.homeschool.thirdparty.WxHelper
import com.midero.homeschool.thirdparty.sharesdk.ShareBusiness
import com.midero.homeschool.thirdparty.sharesdk.ShareContent
import com.midero.homeschool.thirdparty.sharesdk.ShareHelper
import helper.ClipboardHelper

/**
 * 打印弹出界面
 */
class PrintDialogFragment : DialogFragment() {
    private var printLink: String = ""
    private var title: String = ""
    private var summary: String = ""
    lateinit var vBinding: PrintDialogBinding

    /**
     * Null arguments are stored as empty strings, so the views and the share content never receive
     * null; values set after onViewCreated has run are not displayed.
     */
    fun setShareInfo(shareUrl: String?, title: String?, summary: String? = null) {
        this.printLink = shareUrl ?: ""
        this.title = title ?: ""
        this.summary = summary ?: ""
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return ThemedDialog(activity!!)
    }

    inner class ThemedDialog(context: Context) : Dialog(context, R.style.Theme_dialog)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        vBinding = PrintDialogBinding.inflate(inflater, container, false)
        /**
         * A transparent window background lets the layout's own shape show instead of the default
         * dialog frame.
         */
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //设置无标题
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(true)

        return vBinding.root
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog!!
        val window = dialog.window!!
        // The window's attributes are set in onStart because the dialog window exists only after
        // onCreateDialog; a dimAmount of 0.3 darkens whatever lies behind the dialog to 30%.
        val params = window.attributes
        params.dimAmount = 0.3f
        window.attributes = params
        window.setGravity(Gravity.BOTTOM)
        val metrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        // Width fills the screen, and height is 450 dp converted to pixels for the host activity's
        // density.
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            ViewUtils.dpToPx(
                450,
                activity!!
            )
        )
        dialog.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The link label is always set, so an empty link still shows the prefix text.
        vBinding.urlText.text = "打印链接： $printLink"
        // With an empty title, the text defined in the layout stays unchanged.
        if (!TextUtils.isEmpty(title)) {
            vBinding.titleText.text = title
        }
        if (!TextUtils.isEmpty(summary)) {
            vBinding.printInfoText.text = summary
            vBinding.printInfoText.visibility = View.VISIBLE
        } else {
            vBinding.printInfoText.visibility = View.GONE
        }
        // The QQ and WeChat handlers share this one ShareContent, and the QQ handler writes its
        // platform onto it before sharing.
        val shareContent = ShareContent()
        shareContent.titleUrl = printLink
        shareContent.title = title
        vBinding.closeImage.setOnClickListener { dismiss() }
        vBinding.shareQqLayout.setOnClickListener {
            shareContent.platform = QQ.NAME
            ShareHelper.share(requireContext(), shareContent)
            dismiss()
        }
        vBinding.shareWeChatLayout.setOnClickListener {
            val context = requireContext()
            // The WeChat webpage share runs inside the bitmap callback and receives the loaded
            // bitmap. The dismiss below runs at once without waiting for that callback, so the
            // callback relies on the context captured before the dialog closed.
            ShareBusiness.loadShareBitmap(context, shareContent.imageUrl) {
                WxHelper(context).shareWebpage(
                    shareContent.titleUrl ?: "",
                    it,
                    shareContent.text ?: "",
                    shareContent.title ?: ""
                )
            }
            dismiss()
        }
        vBinding.copyUrlLayout.setOnClickListener {
            // activity!! throws if the fragment is detached when the tap arrives.
            ClipboardHelper.copyText(activity!!, printLink)
            dismiss()
        }
    }

}
