/*
 * Stacks player tip overlays (LoadingView twice, ErrorView, NetChangeView, NotPurchaseView) as
 * centred children of one RelativeLayout. Each overlay is created on its first show call and then
 * reused, with later calls only switching its visibility. Clicks inside the overlays pass through
 * private listener objects and are forwarded to one TipsListener supplied from outside. The theme
 * given to setTheme is stored and applied to the current children and to every child added later
 * through addTipView. An error overlay takes precedence over the network-change overlay.
 */
package com.midero.homeschool.mediaplayer.view.tipsview

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.alivc.player.AliyunErrorCode
import com.midero.homeschool.R
import com.midero.homeschool.mediaplayer.view.AliyunPlayerView
import utils.Logger
import theme.ThemeAware

/**
 * 不同状态显示的View
 */
class TipsView : RelativeLayout, ThemeAware{

    /**
     * Code from the last showError call, or 0 before any call; hideNetError reads it to decide
     * whether the visible error may be hidden.
     */
    private var currentErrorCode: Int = 0
    /**
     * Each overlay stays null until its show method first runs, so the hide methods and
     * isErrorShowing all accept null.
     */
    private var errorView: ErrorView? = null
    private var loadingView: LoadingView? = null
    /**
     * A second LoadingView set up by setOnlyLoading, shown and hidden separately from loadingView.
     */
    private var onlyLoadingView: LoadingView? = null
    private var netChangeView: NetChangeView? = null
    private var tipClickListener: TipsListener? = null
    private var notPurchaseView: NotPurchaseView? = null
    private var faqFeedbackClickListener: View.OnClickListener? = null
    private var theme: AliyunPlayerView.Theme? = null

    /**
     * 网络变化时
     */
    private val netChangeListener: NetChangeView.NetChangeListener = object : NetChangeView.NetChangeListener {
        override fun onCloseClick() {
            tipClickListener!!.onCloseClick()
        }

        override fun onContinuePlay() {
            tipClickListener?.onContinuePlay()
        }

        override fun onStopPlay() {
            tipClickListener?.onStopPlay()
        }
    }

    constructor(context: Context): super(context)

    /**
     * 隐藏所有的tips的view
     */
    fun hideAllTips() {
        // Only visibility changes; every overlay stays attached and is reused by its next show
        // call.
        hideNetChange()
        hideError()
        onReset()
        hideLoading()
        hideOnlyLoading()
        hideNotPurchase()
    }


    fun onReset() {

    }

    fun hideLoading() {
        loadingView?.let {
            if (it.visibility == View.VISIBLE) {
                it.visibility = View.INVISIBLE
            }
        }
    }

    fun hideError() {
        errorView?.let {
            if (it.visibility == View.VISIBLE) {
                it.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * 隐藏了网络变化提示框
     */
    fun hideNetChange() {
        netChangeView?.let {
            if (it.visibility == View.VISIBLE) {
                it.visibility = View.INVISIBLE
            }
        }
    }

    fun hideNetError() {
        Logger.debug(TAG, " hideNetErrorTipView errorCode = $currentErrorCode")
        // Hides the error overlay only when the stored code equals ALIVC_ERROR_LOADING_TIMEOUT; an
        // error shown with any other code stays visible.
        errorView?.let {
            if (it.visibility == View.VISIBLE
                    && currentErrorCode == AliyunErrorCode.ALIVC_ERROR_LOADING_TIMEOUT.code) {
                it.visibility = View.INVISIBLE
            }
        }
    }

    fun hideOnlyLoading() {
        onlyLoadingView?.let {
            if (it.visibility == View.VISIBLE) {
                it.visibility = View.INVISIBLE
            }
        }
    }

    fun hideNotPurchase() {
        notPurchaseView?.let {
            if (it.visibility == View.VISIBLE) {
                it.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * 错误提示框是否正在显示
     */
    fun isErrorShowing(): Boolean {
        // False both when the error overlay was never created and when it is hidden.
        return errorView?.visibility == View.VISIBLE
    }

    /**
     * 显示加载中
     */
    fun showLoading() {
        // The first call creates the view and attaches it through addTipView; later calls only
        // change visibility.
        if (loadingView == null) {
            loadingView = LoadingView(context)
            addTipView(loadingView!!)
        }
        if (loadingView!!.visibility != View.VISIBLE) {
            loadingView!!.visibility = View.VISIBLE
        }
    }


    /*
     *显示错误提示框
     */
    fun showError(errorCode: Int, errorEvent: Int, errorMsg: String) {
        if (errorView == null) {
            errorView = ErrorView(context)
            errorView!!.setOnRetryClickListener(errorRetryListener)
            addTipView(errorView!!)
        }
        // Hiding the network prompt leaves the error as the only one of the two showing, and
        // showNetChange will not appear over a visible error.
        hideNetChange()
        // Stored before display so that hideNetError can later check which error is on screen.
        currentErrorCode = errorCode
        errorView!!.showError(errorCode, errorEvent, errorMsg)
        errorView!!.visibility = View.VISIBLE

        Log.d(TAG, " errorCode = $currentErrorCode")
    }

    fun showNetChange() {
        if (netChangeView == null) {
            netChangeView = NetChangeView(context)
            netChangeView!!.setOnNetChangeClickListener(netChangeListener)
            addTipView(netChangeView!!)
        }
        // The network-change view is still created and attached, but it stays hidden while an
        // error is visible.
        if (errorView?.visibility == View.VISIBLE) {
            return
        }
        netChangeView!!.visibility = View.VISIBLE
    }

    fun showOnlyLoading() {
        if (onlyLoadingView == null) {
            onlyLoadingView = LoadingView(context)
            onlyLoadingView!!.setOnlyLoading()
            addTipView(onlyLoadingView!!)
        }
        if (onlyLoadingView!!.visibility != View.VISIBLE) {
            onlyLoadingView!!.visibility = View.VISIBLE
        }
    }

    fun showNotPurchase() {
        if (notPurchaseView == null) {
            notPurchaseView = NotPurchaseView(context)
            // Back and buy both forward with !!, so setOnTipClickListener must run before this
            // overlay can be tapped.
            notPurchaseView!!.setOnBuyClickListener(object : NotPurchaseView.OnBuyClickListener {
                override fun onBack() {
                    tipClickListener!!.onCloseClick()
                }

                override fun onBuy() {
                    tipClickListener!!.onBuyClick()
                }
            })
            addTipView(notPurchaseView!!)
        }
        if (notPurchaseView == null || notPurchaseView!!.visibility != View.VISIBLE) {
            notPurchaseView!!.visibility = View.VISIBLE
        }

        // Applied again on each show, so a listener set after the first show still reaches the
        // feedback button on the next one.
        if (faqFeedbackClickListener != null) {
            notPurchaseView!!.findViewById<View>(R.id.alivc_feedback).setOnClickListener(faqFeedbackClickListener)
        }
    }

    fun showLoadingProgress(progress: Int) {
        // showLoading guarantees that loadingView is non-null, and the !! on the next line depends
        // on that.
        showLoading()
        loadingView!!.updateProgress(progress)
    }

    fun setFaqFeedbackBtnClickListener(listener: View.OnClickListener) {
        faqFeedbackClickListener = listener
    }

    fun setOnTipClickListener(l: TipsListener) {
        tipClickListener = l
    }

    private val errorRetryListener: ErrorView.RetryListener = object : ErrorView.RetryListener {
        override fun onBack() {
            tipClickListener!!.onCloseClick()
        }

        override fun onRetry() {
            tipClickListener?.onRetryPlay()
        }
    }

    private fun addTipView(view : View) {
        // Every overlay is WRAP_CONTENT and centred, so overlays visible at the same time draw
        // over each other in the order they were first added.
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(CENTER_IN_PARENT)
        addView(view, params)
        // theme!! throws if a ThemeAware child is added before setTheme has stored a theme.
        if (view is ThemeAware) {
            view.setTheme(theme!!)
        }
    }

    override fun setTheme(theme: AliyunPlayerView.Theme) {
        // Stored first so that overlays created later also receive it in addTipView.
        this.theme = theme
        var childCount = childCount
        // With no children there is nothing to update; otherwise the loop visits indices 0 through
        // childCount - 1, so three children get indices 0, 1 and 2.
        if(childCount <= 0) {
            return
        }
        var index = 0
        while (true) {
            val currentIndex = index++
            val child = getChildAt(currentIndex)
            if (child is ThemeAware) {
                child.setTheme(theme)
            }
            if(currentIndex + 1 >= childCount) {
                return
            }
        }
    }
    /**
     * Receives the user actions raised by the overlays and is set through setOnTipClickListener.
     */
    interface TipsListener {

        fun onCloseClick()

        fun onBuyClick()

        fun onContinuePlay()

        fun onStopPlay()

        fun onRetryPlay()

        fun onReplay()
    }

    private val replayListener: ReplayView.ReplayListener = object : ReplayView.ReplayListener {
        override fun onReplay() {
            tipClickListener?.onReplay()
        }
    }

    companion object {
        private val TAG = TipsView::class.java.simpleName
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr)
}
