/*
 * Bundles four callbacks into an RxJava Observer that is also a Disposable, keeping the upstream
 * Disposable in the AtomicReference it extends. Both terminal methods set the reference to
 * DISPOSED before calling back, so later items and completions are dropped. Exceptions thrown by
 * callbacks go to onError or to the RxJavaPlugins global handler.
 */
package com.midero.toolkit.thirdparty.reactivex

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.disposables.DisposableHelper
import io.reactivex.internal.functions.Functions
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.atomic.AtomicReference

/**
 * Compared by identity in hasCustomOnError to tell a supplied handler from the default.
 */
private val EMPTY_ON_ERROR: Consumer<Throwable> = Consumer<Throwable> { }

class RxObserver<T>(
        var onNext: Consumer<in T>,
        var onError: Consumer<in Throwable> = EMPTY_ON_ERROR,
        var onComplete: Action = Functions.EMPTY_ACTION,
        var onSubscribe: Consumer<in Disposable> = Functions.emptyConsumer()
    ) : Observer<T>, Disposable, AtomicReference<Disposable>() {

    /* onError 方法没有定义时，没有用默认的用空方法 */
    fun hasCustomOnError(): Boolean = onError !== EMPTY_ON_ERROR && onError != Functions.ON_ERROR_MISSING
    override fun onComplete() {
        if (!isDisposed()) {
            lazySet(DisposableHelper.DISPOSED)
            try {
                onComplete.run()
            } catch (t: Throwable) {
                Exceptions.throwIfFatal(t)
                RxJavaPlugins.onError(t)
            }

        }
    }


    override fun isDisposed(): Boolean {
        return get() === DisposableHelper.DISPOSED
    }

    override fun dispose() {
        DisposableHelper.dispose(this)
    }

    override fun onSubscribe(d: Disposable) {
        // Only the first Disposable is stored; a repeated subscription skips the callback.
        if (DisposableHelper.setOnce(this, d)) {
            try {
                onSubscribe.accept(this)
            } catch (e: Throwable) {
                Exceptions.throwIfFatal(e)
                d.dispose()
                onError(e)
            }

        }
    }

    override fun onNext(t: T & Any) {
        if (!isDisposed()) {
            try {
                onNext.accept(t)
            } catch (e: Throwable) {
                Exceptions.throwIfFatal(e)
                get().dispose()
                onError(e)
            }

        }
    }

    override fun onError(t: Throwable) {
        if (!isDisposed()) {
            lazySet(DisposableHelper.DISPOSED)
            try {
                onError.accept(t)
            } catch (ex: Throwable) {
                Exceptions.throwIfFatal(ex)
                // Both the original error and the callback's failure are reported together.
                RxJavaPlugins.onError(CompositeException(t, ex))
            }

        } else {
            // Errors after termination or disposal go to the global handler rather than being
            // lost.
            RxJavaPlugins.onError(t)
        }
    }
}
