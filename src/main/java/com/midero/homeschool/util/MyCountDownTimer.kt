/*
 * Wraps an Android CountDownTimer, keeping a counting flag that start, cancel, finish and
 * ON_DESTROY update.
 */
package com.midero.homeschool.util

import android.os.CountDownTimer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Counts down [millisInFuture] in [countDownInterval] steps and hands the seconds left to [tick]:
 * 0 once finished. Stops with the lifecycle it observes.
 */
class MyCountDownTimer(
    millisInFuture: Long,
    countDownInterval: Long,
    private val tick: (Long) -> Unit
) : LifecycleObserver {

    private var counting = false

    private val timer = object : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // Whole seconds, rounded down: 4500 ms left gives 4.
            tick.invoke(millisUntilFinished / 1000)
        }

        override fun onFinish() {
            // Cleared before the final tick, so tick(0) already sees the timer as stopped.
            counting = false
            tick.invoke(0)
        }
    }

    fun start() {
        counting = true
        timer.start()
    }

    fun cancel() {
        timer.cancel()
        counting = false
    }

    fun isCounting(): Boolean = counting

    /**
     * Changes the flag only; the timer keeps running or stays stopped.
     */
    fun setCounting(counting: Boolean) {
        this.counting = counting
    }

    fun isRunning(): Boolean = counting

    /**
     * Runs only after this object is added as an observer to a lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        timer.cancel()
        counting = false
    }
}
