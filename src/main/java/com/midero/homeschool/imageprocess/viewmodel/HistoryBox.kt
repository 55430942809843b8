/*
 * Pairs a mutable value of any type with its own EraserHistory stack.
 */
package com.midero.homeschool.imageprocess.viewmodel

import com.midero.homeschool.imageprocess.bean.EraserHistory
import java.util.Stack

class HistoryBox<V>(
    var value: V
) {
    val history = Stack<EraserHistory>()
}
