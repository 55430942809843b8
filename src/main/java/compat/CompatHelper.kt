/*
 * Supplies overridable hooks for getting a random source and for attaching a suppressed exception
 * to a throwable. The second hook uses reflection, and the method lookup runs once, when the
 * holder object is first used.
 */
package compat

import java.lang.reflect.Method
import kotlin.random.Random

open class CompatHelper {

    private object SuppressedMethodHolder {

        @JvmField
        val addSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            // Matches only a public method taking exactly one Throwable parameter; if none exists
            // the field stays null.
            addSuppressedMethod = throwableMethods.firstOrNull { method ->
                method.name == "addSuppressed" && method.parameterTypes.singleOrNull() == Throwable::class.java
            }
            // Looked up, but the result is not kept.
            throwableMethods.firstOrNull { method ->
                method.name == "getSuppressed"
            }
        }
    }


    open fun newRandom(): Random {
        return Random.Default
    }

    open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        // When no method was found, the exception is simply not attached.
        SuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }
}
