package com.midero.homeschool.paycenter

import io.reactivex.functions.Consumer

/**
 * Ignores the result of the order query.
 */
internal class PayResultObserver : Consumer<String> {
    /**
     * Body is empty; only the subscription matters, not the value it emits.
     */
    override fun accept(t: String) {

    }


}
