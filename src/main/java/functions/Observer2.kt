package functions

import io.reactivex.functions.Consumer

/**
 * A result callback that can stand where RxJava wants a Consumer.
 */
fun interface Observer2<T> : Consumer<T> {
    fun onResult(t: T)

    override fun accept(t: T) {
        onResult(t)
    }
}
