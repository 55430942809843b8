package com.midero.homeschool.paycenter

import r7.c_2

/**
 * Ignores the result of the order query.
 */
internal class PayResultObserver : c_2<String> {
    /**
     * Body is empty; only the subscription matters, not the value it emits.
     */
    override fun a(t: String?) {

    }


}
