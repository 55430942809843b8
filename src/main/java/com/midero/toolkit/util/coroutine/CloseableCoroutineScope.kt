/*
 * A coroutine scope over a given context that can be closed like a stream. Closing cancels the
 * context's job and so every coroutine started in the scope.
 */
package com.midero.toolkit.util.coroutine

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

class CloseableCoroutineScope(private val context: CoroutineContext) : CoroutineScope, Closeable{
    override val coroutineContext: CoroutineContext
        get() = context

    override fun close() {
        // The isActive check skips cancelling a job that has already finished or been cancelled,
        // so close can be called more than once.
        if (coroutineContext.isActive) {
            coroutineContext.cancel()
        }
    }
}
