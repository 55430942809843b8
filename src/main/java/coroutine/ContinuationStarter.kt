/*
 * Starts coroutine blocks by invoking them synchronously on the calling thread, for
 * single-argument blocks and for blocks that take a receiver, plus a scope variant that returns
 * the outcome. Both startCoroutineUndispatched overloads wrap the completion with f_2.a, run the
 * block between ThreadContextKt.c and ThreadContextKt.a using the completion's context, and then
 * resume the wrapped completion themselves. startCoroutineUndispatchedOrReturn instead passes the
 * scope itself as the continuation and turns the final state into a return value or a thrown
 * exception.
 */
package coroutine

import function.BinaryFunction
import function.Function1
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.c_2
import kotlin.coroutines.jvm.internal.f_2
import kotlinx.coroutines.internal.ThreadContextKt
import kotlinx.coroutines.internal.q_2
import kotlinx.coroutines.internal.r_2
import kotlinx.coroutines.j0_2
import kotlinx.coroutines.r1_2
import kotlinx.coroutines.w_2

object ContinuationStarter {

    /**
     * Runs the block in the current thread with the completion's context installed
     * and resumes the completion unless the block suspended.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> Function1<Continuation<T>, Any?>.startCoroutineUndispatched(completion: Continuation<T>) {
        val actualCompletion = f_2.a(completion)
        val value = try {
            val ucontext = completion.context
            // The value from ThreadContextKt.c is passed back to ThreadContextKt.a in the finally
            // block, so that call runs even when the block throws.
            val ucontext2 = ThreadContextKt.c(ucontext, null)
            try {
                this.invoke(actualCompletion)
            } finally {
                ThreadContextKt.a(ucontext, ucontext2)
            }
        } catch (e: Throwable) {
            // When the block throws, failure is reported to the wrapped completion and the method
            // returns at once, so the success branch below cannot also run.
            actualCompletion.resumeWith(Result.failure(e))
            return
        }
        // Success is resumed only when the result is not the a_2.d() value; when it is, nothing is
        // resumed here.
        if (value !== kotlin.coroutines.intrinsics.a_2.d()) {
            actualCompletion.resumeWith(Result.success(value as T))
        }
    }

    /**
     * Follows the same steps as the single-argument overload, except that receiver is passed as
     * the block's first argument.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <R, T> BinaryFunction<R, Continuation<T>, Any?>.startCoroutineUndispatched(
        receiver: R, completion: Continuation<T>
    ) {
        val actualCompletion = f_2.a(completion)
        val value = try {
            val ucontext = completion.context
            val ucontext2 = ThreadContextKt.c(ucontext, null)
            try {
                this.invoke(receiver, actualCompletion)
            } finally {
                ThreadContextKt.a(ucontext, ucontext2)
            }
        } catch (e: Throwable) {
            actualCompletion.resumeWith(Result.failure(e))
            return
        }
        if (value !== kotlin.coroutines.intrinsics.a_2.d()) {
            actualCompletion.resumeWith(Result.success(value as T))
        }
    }

    /**
     * Runs the block with this scope as its continuation and returns its result,
     * or the suspension marker while the scope is still waiting for children.
     */
    @JvmStatic
    fun <T, R> q_2<T>.startCoroutineUndispatchedOrReturn(
        receiver: R,
        block: BinaryFunction<R, Continuation<T>, Any?>
    ): Any? {
        // A throw from block becomes w_2(e, false) instead of escaping, so it goes through the
        // same state handling as a normal result.
        return try {
            block.invoke(receiver, this)
        } catch (e: Throwable) {
            w_2(e, false)
        }.let {
            if (it === kotlin.coroutines.intrinsics.a_2.d()) return@let kotlin.coroutines.intrinsics.a_2.d()
            // The result is passed to K, and the returned state decides the outcome: r1_2.b gives
            // a_2.d(), a w_2 state throws, and any other state is returned through r1_2.h.
            val state = K(it)
            when {
                state === r1_2.b -> kotlin.coroutines.intrinsics.a_2.d()
                state is w_2 -> {
                    val uCont = c
                    // When j0_2.d() is true and the continuation c is a c_2, the exception is
                    // first passed through r_2.a with c; otherwise state.a is thrown as is.
                    if (j0_2.d() && uCont is c_2) {
                        throw r_2.a(state.a, uCont)
                    } else {
                        throw state.a
                    }
                }
                else -> r1_2.h(state)
            }
        }
    }
}
