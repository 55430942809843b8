/*
 * Shows a player error panel: it inflates an error layout that fills this view, displays a message
 * and a code line, and passes taps on a retry area and a back icon to one RetryListener. Each
 * constructor runs initView, so the child views are found before showError or setTheme can use
 * them. A listener has to be registered with setOnRetryClickListener before the back icon is
 * tapped, since the back path dereferences it with !!. The retry path only calls it if one is set.
 * setTheme recolours the retry control for four player themes.
 */
package com.midero.homeschool.mediaplayer.view.tipsview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.midero.homeschool.R
import com.midero.homeschool.mediaplayer.view.AliyunPlayerView
import callback.OnBackClickListener
import theme.ThemeAware

/**
 * Implementing ThemeAware lets the hosting player push its colour theme into this panel through
 * setTheme.
 */
class ErrorView : RelativeLayout, ThemeAware {
    private var retryView: View? = null
    private var retryButton: TextView? = null
    private var backButton: ImageView? = null
    private var messageView: TextView? = null
    private var codeView: TextView? = null
    /**
     * Holds only one listener, so each call to setOnRetryClickListener replaces the previous one.
     */
    private var retryListener: RetryListener? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        val inflater = context.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val res = context.resources
        // dimension
        val WIDTH = res.getDimensionPixelSize(R.dimen.space_600px)
        val HEIGHT = res.getDimensionPixelSize(R.dimen.alivc_dialog_err_height)


        // layout
        val rootView = inflater.inflate(R.layout.alivc_dialog_error, null)
        val rlp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(rootView, rlp)
        retryButton = rootView.findViewById(R.id.retry_btn)
        messageView = rootView.findViewById(R.id.msg)
        codeView = rootView.findViewById(R.id.code)
        backButton = rootView.findViewById(R.id.ic_back)
        retryView = rootView.findViewById(R.id.retry)
        // The listener goes on the whole retry container rather than on retryButton, so a tap
        // anywhere in that area counts as a retry.
        retryView!!.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                onRetryClick(view)
            }
        })
        backButton!!.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                onBackClick(view)
            }
        })
    }

    private fun onRetryClick(view: View?) {
        retryListener?.onRetry()
    }

    private fun onBackClick(view: View?) {
        // Requires a listener to have been set; onBack comes from OnBackClickListener.
        retryListener!!.onBack()
    }

    fun showError(code: Int, subCode: Int, errMsg: String) {
        messageView!!.setText(errMsg)
        // The code line is the alivc_error_code string followed by both numbers, so code 4001 and
        // subCode 2 give that prefix plus "4001 - 2".
        codeView!!.setText(context.getString(R.string.alivc_error_code) + code + " - " + subCode)
    }

    fun setOnRetryClickListener(l: RetryListener) {
        retryListener = l
    }

    override fun setTheme(theme: AliyunPlayerView.Theme) {
        // A theme other than these four leaves the current background and text colour unchanged.
        if (theme == AliyunPlayerView.Theme.Blue) {
            retryView!!.setBackgroundResource(R.drawable.bg_oval_blue)
            retryButton!!.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else if (theme == AliyunPlayerView.Theme.Green) {
            retryView!!.setBackgroundResource(R.drawable.alivc_rr_bg_green)
            retryButton!!.setTextColor(ContextCompat.getColor(context, R.color.alivc_green))
        } else if (theme == AliyunPlayerView.Theme.Orange) {
            retryView!!.setBackgroundResource(R.drawable.alivc_rr_bg_orange)
            retryButton!!.setTextColor(ContextCompat.getColor(context, R.color.alivc_orange))
        } else if (theme == AliyunPlayerView.Theme.Red) {
            retryView!!.setBackgroundResource(R.drawable.alivc_rr_bg_red)
            retryButton!!.setTextColor(ContextCompat.getColor(context, R.color.alivc_red))
        }
    }

    /**
     * onBack, called on back taps, is declared by OnBackClickListener.
     */
    interface RetryListener : OnBackClickListener {
        /**
         * Called when the retry area is tapped.
         */
        fun onRetry()
    }
}
