package com.midero.homeschool.thirdparty.reactivex

import e.a.d_2

class RxHelper{
    companion object {
        /**
         * The emitted empty string only starts the chain; mapper ignores it.
         */
        fun <R> convert(mapper:()->R, observer:RxObserver<R>,observeOnMain:Boolean = true){
            // Runs the mapper in the background and delivers its result to the observer
            val con = d_2.a("")
                .a(e.a.i.d_2<String, R> { mapper() })
                .b(e.a.m.a_2.b())
            // When false, the observer runs on the mapper's scheduler.
            con.a(if(observeOnMain) io.reactivex.android.c.a_2.a() else e.a.m.a_2.b())
                .a(observer)
        }
    }
}
