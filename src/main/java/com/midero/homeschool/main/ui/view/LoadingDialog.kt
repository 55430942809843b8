/*
 * A centered loading dialog. It inflates view_loading_layout once at construction and applies it
 * in onCreate, with no background dim and a width of 90% of the screen.
 */
package com.midero.homeschool.main.ui.view

import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R

class LoadingDialog(val activity: BaseActivity) : Dialog(activity, R.style.Theme_dialog) {
    private val contentView = LayoutInflater.from(activity).inflate(R.layout.view_loading_layout, null, false)
    private val cancelable = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentView)
        val window = this.window!!
        val params = window.attributes
        params.dimAmount = 0f
        window.attributes = params
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The width is 90% of the display width in pixels, truncated: 1080 gives 972.
        val width = (displayMetrics.widthPixels * 0.9).toInt()
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.setLayout(width, height)
        window.setGravity(Gravity.CENTER)
        // cancelable is always true, so both outside taps and the back key close the dialog.
        setCanceledOnTouchOutside(cancelable)
        setCancelable(cancelable)
    }

    override fun show() {
        super.show()
    }

    companion object {
        /**
         * Plain factory; the dialog does not appear until show() is called.
         */
        fun create(activity: BaseActivity): LoadingDialog {
            return LoadingDialog(activity)
        }
    }
}
