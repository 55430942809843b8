/*
 * A shared singleton Function0 whose invoke does nothing and returns Unit.
 */
package com.midero.homeschool.user

internal object SyncGradeInfoNoOp : Function0<Unit> {
    override fun invoke() {
    }
}
