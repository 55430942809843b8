/*
 * Runs a suspend function on the IO dispatcher and delivers its result or exception to callbacks
 * on another dispatcher, the main one by default. launchAsync turns a thrown Exception into the
 * result value, then checks that value on the observing dispatcher to choose between observer and
 * error. With the default scope from createScope, each call owns a closeable scope that is closed
 * once the callback has run.
 */
package com.midero.toolkit.util.coroutine

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object CoroutineHelper{


    /**
     * 启动一个协程异步操作
     * @param scope 协程作用域，如果执行完成后需要关闭协程，需要传入可关闭的Scope
     * @param asyncFunc 异步执行函数
     * @param observeOn 在特定的线程执行，比如UI线程
     * @param observer 在以上observeOn指定的线程中执行
     * @param error 错误处理
     */
    fun <R> launchAsync(scope: CoroutineScope = createScope(),
                        asyncFunc: suspend () -> R,
                        observeOn: CoroutineDispatcher = Dispatchers.Main,
                        observer: (R) -> Unit,
                        error: ((String, Throwable) -> Unit) = { msg, _ -> println("CoroutineExceptionHandler:$msg")}){
        val handler = CoroutineErrorHandler(error)
        scope.launch {
            // Dispatchers.IO plus the handler form the context for the background work. The
            // handler passes exceptions to the same error callback.
            val result =  withContext(Dispatchers.IO + handler){
                try {
                    asyncFunc()
                } catch (e: Exception){
                    // R is erased, so this cast is not checked at runtime, and the caught
                    // Exception leaves the block as the result.
                    e as R
                }
            }
            launch(observeOn){
                // An exception result goes to error with its message or "", and anything else goes
                // to observer. For example, a thrown IOException("timeout") calls error("timeout",
                // e).
                if(result is Exception){
                    error(result.message?: "", result)
                }else{
                    observer(result)
                }

                // Closing cancels the whole scope. A caller's scope that is not a
                // CloseableCoroutineScope stays alive after this call.
                if(scope is CloseableCoroutineScope){
                    scope.close()
                }
            }
        }
    }

    /**
     * SupervisorJob keeps one failing child from cancelling the others. Main.immediate runs launch
     * bodies at once when the code is already on the main thread.
     */
    fun createScope(): CloseableCoroutineScope = CloseableCoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)


    /**
     * Uses CoroutineExceptionHandler as its key, so the coroutine machinery finds it as the
     * exception handler. It passes the message, or "" if there is none, and the throwable to
     * error.
     */
    class CoroutineErrorHandler(val error: (String, Throwable) -> Unit) : AbstractCoroutineContextElement(CoroutineExceptionHandler),CoroutineExceptionHandler  {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            error(exception.message ?: "", exception)
        }
    }

}
