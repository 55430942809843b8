/*
 * Wraps the default EventBus so callers register, post and manage sticky events through one
 * object.
 */
package com.midero.homeschool.util

import org.greenrobot.eventbus.EventBus

object EventBusHelper {
    val instance: EventBusHelper
        get() = this

    fun isRegistered(subscriber: Any): Boolean = EventBus.getDefault().isRegistered(subscriber)

    fun register(subscriber: Any) {
        EventBus.getDefault().register(subscriber)
    }

    fun unregister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }

    fun postEvent(event: Any) {
        EventBus.getDefault().post(event)
    }

    /**
     * The bus keeps only the latest sticky event per type, replacing an older one.
     */
    fun postStickyEvent(event: Any) {
        EventBus.getDefault().postSticky(event)
    }

    fun <T> getStickyEvent(eventType: Class<T>): T? = EventBus.getDefault().getStickyEvent(eventType)

    fun <T> removeStickyEvent(eventType: Class<T>): T? = EventBus.getDefault().removeStickyEvent(eventType)

    /**
     * Takes the pending sticky event of this type, if any, and hands it to block once.
     */
    fun <T> subscribeStickyEvent(eventType: Class<T>, block: (T) -> Unit) {
        // Removing rather than reading means the event is delivered once; with none pending, block
        // does not run.
        val event = EventBus.getDefault().removeStickyEvent(eventType) ?: return
        block(event)
    }
}
