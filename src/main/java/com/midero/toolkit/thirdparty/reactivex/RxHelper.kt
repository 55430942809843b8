/*
 * Runs a caller-supplied function on the RxJava IO scheduler through a one-item Observable and
 * hands its result or error to an RxObserver.
 */
package com.midero.toolkit.thirdparty.reactivex

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class RxHelper{
    companion object {
        fun <R> execute(mapper:()->R, observer:RxObserver<R>,observeOnMain:Boolean = true){
            // Runs the mapper in the background and delivers its result to the observer
            val con = Observable.just("")
                .map(Function<String, R> { mapper() })
                .subscribeOn(Schedulers.io())
            // Callbacks run on the Android main thread unless observeOnMain is false.
            con.observeOn(if(observeOnMain) AndroidSchedulers.mainThread() else Schedulers.io())
                .subscribe(observer)
        }
    }
}
