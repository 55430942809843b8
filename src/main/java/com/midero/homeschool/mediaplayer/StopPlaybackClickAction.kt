/*
 * This close-button handler hides the button, stops the app's playback, then detaches the
 * dragger's callback and drops its controller.
 */
package com.midero.homeschool.mediaplayer

import android.view.View
import com.midero.homeschool.App
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.mediaplayer.FloatingDragger.FloatingDraggedView

internal class StopPlaybackClickAction(private val dragger: FloatingDragger,
                                       private val view: FloatingDraggedView) : (View) -> Unit {
    override fun invoke(v: View) {
        dragger.hideCloseButton()
        ((view.context as BaseActivity).application as App).stopPlayback()
        // Unregistering has to happen before the field is cleared, because the safe call skips it
        // once mediaController is null.
        dragger.mediaController?.unregisterCallback(dragger.callback)
        dragger.mediaController = null
    }
}
