/*
 * Buffers events while a lifecycle owner is paused and posts them through EventBusHelper once it
 * resumes again; a volatile flag toggled by ON_RESUME and ON_PAUSE decides between sending and
 * queuing.
 */
package com.midero.homeschool.main.ui.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.midero.homeschool.util.EventBusHelper
import java.util.Stack

class EventbusObserver : LifecycleObserver {

    /**
     * A stack, so pending events are popped and posted newest first.
     */
    val pendingEvents: Stack<Any> = Stack()

    private val lock = Any()

    @Volatile
    private var resumed = false

    /**
     * 先发送未消费的事件
     */
    private fun dispatchPendingEvents() {
        // Loop checks resumed each pass, so a pause during dispatch stops it and leaves the rest
        // queued.
        while (!pendingEvents.empty() && resumed) {
            val event = pendingEvents.pop()
            EventBusHelper.postEvent(event)
        }
    }

    /**
     * 发出事件，如果页面已经进入前台，那么马上发送；
     * 否则，将事件缓存；等页面再次Resume 时，再发送事件。
     */
    fun dispatchOrQueue(event: Any, run: (event: Any) -> Unit) {
        // When resumed the caller's run lambda handles the event; a queued event is later posted
        // through EventBusHelper instead.
        if (resumed) {
            run(event)
        } else {
            pendingEvents.push(event)
        }
    }

    /**
     * 查找同Class 的事件
     */
    fun findSameClassEvent(event: Any): Any? {
        synchronized(lock) {
            // Compares exact runtime classes, so a subclass does not match; iteration starts at
            // the bottom, so the oldest match is returned.
            return pendingEvents.firstOrNull {
                it.javaClass == (event.javaClass)
            }
        }
    }

    fun removeEvent(event: Any) {
        synchronized(lock) {
            pendingEvents.remove(event)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        resumed = true

        dispatchPendingEvents()
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        resumed = false
    }
}
