/*
 * Wraps a view's clicks in an RxBinding stream so rapid repeats are dropped before the callback
 * runs on the main thread.
 */
package com.midero.toolkit.util

import android.annotation.SuppressLint
import android.view.View
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

object ViewClickHelper{
    /**
     * throttleFirst passes the first click and drops any others within interval milliseconds of
     * it. With 1000, clicks at 0, 400 and 1100 ms fire at 0 and 1100.
     */
    @SuppressLint("CheckResult")
    fun throttleClickWithInterval(targetView: View, interval: Long, click:(view: View) -> Unit) {
        targetView.clicks()
                .throttleFirst(interval, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { click.invoke(targetView) }
    }

    /**
     * Uses a fixed one-second window.
     */
    fun throttleClick(targetView: View, click:(view: View) -> Unit) = throttleClickWithInterval(targetView, 1000, click)
}
