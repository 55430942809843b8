package com.midero.homeschool.imageprocess.ui.activity

import com.midero.homeschool.imageprocess.ui.view.ProcessorImageView

class ViewClearListener(
    private val activity: ImageProcessorActivity,
    private val view: ProcessorImageView
) : ProcessorImageView.OptListener {

    /**
     * Clears the current mode's points and disables next. Back stays enabled while any point step
     * remains.
     */
    override fun onChanged() {
        activity.getCurModeStatus().getPointList().clear()
        activity.getEditNextBtn().isEnabled = false
        activity.getEditBackBtn().isEnabled =  view.pointStepList.size > 0
    }
}
