/*
 * Starts coroutine blocks, or resumes a continuation with Unit, by way of e_2.b, and reports any
 * throw during startup to a continuation. Each entry point builds its continuation with the a_2
 * helpers and hands e_2.b a successful Unit result. On a throw it calls resumeWithException, which
 * resumes the target with failure and then rethrows the same throwable.
 */
package coroutine

import function.BinaryFunction
import function.Function1
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlinx.coroutines.internal.e_2

object ContinuationUtils {

    @JvmStatic
    fun resumeWithException(caller: Continuation<*>, thr: Throwable) {
        failWith(caller, thr)
    }

    /**
     * Rethrowing after the resume means the failure reaches both the continuation and whoever
     * called the start method.
     */
    private fun failWith(caller: Continuation<*>, thr: Throwable) {
        caller.resumeWith(Result.failure(thr))
        throw thr
    }

    @JvmStatic
    fun <T> Function1<Continuation<T>, Any?>.startCoroutine(completion: Continuation<T>) {
        try {
            val continuation = kotlin.coroutines.intrinsics.a_2.c(kotlin.coroutines.intrinsics.a_2.a(this, completion))
            e_2.b(continuation, Result.success(Unit), null)
        } catch (e: Throwable) {
            resumeWithException(completion, e)
        }
    }

    /**
     * onCancellation defaults to null and is passed on to e_2.b; the single-argument overload
     * always passes null.
     */
    @JvmStatic
    fun <R, T> BinaryFunction<R, Continuation<T>, Any?>.startCoroutine(
        receiver: R, completion: Continuation<T>, onCancellation: Function1<Throwable, Unit>? = null
    ) {
        try {
            val continuation = kotlin.coroutines.intrinsics.a_2.c(kotlin.coroutines.intrinsics.a_2.b(this, receiver, completion))
            e_2.b(continuation, Result.success(Unit), onCancellation)
        } catch (e: Throwable) {
            resumeWithException(completion, e)
        }
    }

    @JvmStatic
    fun Continuation<Unit>.resumeWithUnit(caller: Continuation<*>) {
        try {
            val continuation = kotlin.coroutines.intrinsics.a_2.c(this)
            e_2.b(continuation, Result.success(Unit), null)
        } catch (e: Throwable) {
            resumeWithException(caller, e)
        }
    }

}
