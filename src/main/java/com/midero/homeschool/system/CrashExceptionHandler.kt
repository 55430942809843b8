package com.midero.homeschool.system

import android.app.Application
import android.util.Log

/**
 * Logs an uncaught exception, then hands it on to the handler that was installed before.
 */
object CrashExceptionHandler : Thread.UncaughtExceptionHandler {
    private var previous: Thread.UncaughtExceptionHandler? = null

    fun init(app: Application) {
        if (Thread.getDefaultUncaughtExceptionHandler() === this) return
        previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        Log.e("CrashExceptionHandler", "uncaught exception in ${t.name}", e)
        previous?.uncaughtException(t, e)
    }
}
