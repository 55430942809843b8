/*
 * Shows wait/notify on activity.lock: the caller and a second thread each hold the lock for 2000
 * ms, and the caller waits until the notified flag is set, taking about 4 seconds in either lock
 * order.
 */
package com.midero.homeschool.main.ui.activity

/**
 * 当前线程持锁睡眠后 wait，另起的线程拿到锁后 notify 将其唤醒
 * @property activity ExperimentActivity
 */
private class ThreadWaitTask(private val activity: ExperimentActivity) : () -> String {
    override fun invoke(): String {
        val currentThreadName = Thread.currentThread().name
        println("$currentThreadName--0")
        var notified = false
        Thread {
            println("thread2--0")
            synchronized(activity.lock) {
                println("thread2--1")
                Thread.sleep(2000)
                try {
                    notified = true
                    (activity.lock as java.lang.Object).notify()
                    println("notify")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                println("thread2--2")
            }
        }.start()
        println("$currentThreadName--1")
        synchronized(activity.lock) {
            try {
                Thread.sleep(2000)
                println("Rx sleep end")
                println("start wait----")
                // If thread2 held the lock first, its notify was lost, and the flag makes the loop
                // skip waiting.
                while (!notified) (activity.lock as java.lang.Object).wait()
                println("end wait----")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        println("$currentThreadName--2")
        return "$currentThreadName --> 执行完成"
    }

}
