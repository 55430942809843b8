package com.midero.homeschool.thirdparty.reactivex

import e.a.f_2
import e.a.i.a_2
import e.a.i.c_2
import io.reactivex.disposables.b_2
import io.reactivex.exceptions.CompositeException
import io.reactivex.internal.disposables.DisposableHelper
import java.util.concurrent.atomic.AtomicReference

/**
 * Extends AtomicReference to hold the upstream disposable; DISPOSED there means finished or
 * cancelled.
 */
class RxObserver<T>(
        var onNext: c_2<in T>,
        var onError: c_2<in Throwable> = c_2<Throwable> { },
        var onComplete: a_2 = e.a.j.a.a_2.b,
        var onSubscribe: c_2<in b_2> = e.a.j.a.a_2.a()
    ) : f_2<T>, b_2, AtomicReference<b_2>() {

    /* onError 方法没有定义时，没有用默认的用空方法 */
    fun hasCustomOnError(): Boolean = onError != e.a.j.a.a_2.d
    override fun onComplete() {
        if (!isDisposed()) {
            // Set before the callback, so later events are ignored.
            lazySet(DisposableHelper.DISPOSED)
            try {
                onComplete.run()
            } catch (t: Throwable) {
                io.reactivex.exceptions.a_2.b(t)
                e.a.l.a_2.b(t)
            }

        }
    }


    override fun isDisposed(): Boolean {
        return get() === DisposableHelper.DISPOSED
    }

    override fun dispose() {
        DisposableHelper.dispose(this)
    }

    override fun onSubscribe(d: b_2) {
        // Accepts only the first disposable; a throwing callback disposes it and reports through
        // onError.
        if (DisposableHelper.setOnce(this, d)) {
            try {
                onSubscribe.a(this)
            } catch (e: Throwable) {
                io.reactivex.exceptions.a_2.b(e)
                d.dispose()
                onError(e)
            }

        }
    }

    override fun onNext(t: T) {
        if (!isDisposed()) {
            try {
                onNext.a(t)
            } catch (e: Throwable) {
                io.reactivex.exceptions.a_2.b(e)
                get().dispose()
                // Disposing upstream leaves the reference unchanged, so onError still delivers.
                onError(e)
            }

        }
    }

    override fun onError(t: Throwable) {
        if (!isDisposed()) {
            lazySet(DisposableHelper.DISPOSED)
            try {
                onError.a(t)
            } catch (ex: Throwable) {
                io.reactivex.exceptions.a_2.b(ex)
                e.a.l.a_2.b(CompositeException(t, ex))
            }

        } else {
            // Errors after termination are passed on, not dropped.
            e.a.l.a_2.b(t)
        }
    }
}
