/*
 * Defines what a practice session reports back to its view: progress, elapsed time, a comparison
 * of the current equation with a previous one, the final result, timeout, end and reset.
 */
package com.midero.homeschool.oralcalculation.ui.view

import com.midero.homeschool.oralcalculation.model.OcPracticeInfo
import com.midero.homeschool.oralcalculation.model.OcPracticeResultInfo

interface OcPracticeCallback {
    fun showResult(result: OcPracticeResultInfo)

    fun updateProgress(index: Int, size: Int)

    fun showComparison(
            curIndex: Int,
            curEquation: OcPracticeInfo.Equation,
            preIndex: Int,
            preEquation: OcPracticeInfo.Equation?
    )

    fun onPracticeTimeOut()

    fun onPracticeEnd()

    fun updateTimer(cost: Long)

    fun resetPractice()
}
