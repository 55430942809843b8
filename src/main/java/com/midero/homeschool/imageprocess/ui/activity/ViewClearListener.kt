/*
 * On every change from a ProcessorImageView it clears the activity's curModeStatus.history and
 * disables editNextBtn, and it enables editBackBtn only while pointStepList is non-empty.
 */
package com.midero.homeschool.imageprocess.ui.activity

import com.midero.homeschool.imageprocess.ui.view.ProcessorImageView

class ViewClearListener(
    private val activity: ImageProcessorActivity,
    private val view: ProcessorImageView
) : ProcessorImageView.OptListener {

    override fun onChanged() {
        activity.curModeStatus.history.clear()
        activity.editNextBtn.isEnabled = false
        activity.editBackBtn.isEnabled =  view.pointStepList.size > 0
    }
}
