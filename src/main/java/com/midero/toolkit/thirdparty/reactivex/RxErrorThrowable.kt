/*
 * A plain Throwable that carries only a message, which is empty unless one is given.
 */
package com.midero.toolkit.thirdparty.reactivex

class RxErrorThrowable(message: String? = "") : Throwable(message)
