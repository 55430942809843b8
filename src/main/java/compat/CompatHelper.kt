package compat

import java.lang.reflect.Method
import kotlin.collections.e_2
import kotlin.random.Random

open class CompatHelper {

    /**
     * Initialized on first access, so the reflective lookup over Throwable's methods runs only
     * once.
     */
    private object SuppressedMethodHolder {

        @JvmField
        val addSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            // Stays null when no matching addSuppressed is found; addSuppressedSafely then does
            // nothing.
            addSuppressedMethod = throwableMethods.firstOrNull { method ->
                method.name == "addSuppressed" && e_2.M(method.parameterTypes) == Throwable::class.java
            }
            // Looked up, but the result is not kept.
            throwableMethods.firstOrNull { method ->
                method.name == "getSuppressed"
            }
        }
    }


    open fun newRandom(): Random {
        return kotlin.random.b_2()
    }

    open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        SuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }
}
