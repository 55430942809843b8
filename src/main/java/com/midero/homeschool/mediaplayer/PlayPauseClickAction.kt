/*
 * This click handler toggles playback from the floating view: playing pauses, paused resumes, and
 * any other state starts the play queue's current item. Clicks are ignored when the dragger judges
 * the current metadata to be video.
 */
package com.midero.homeschool.mediaplayer

import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import com.midero.homeschool.App
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.mediaplayer.FloatingDragger.FloatingDraggedView

internal class PlayPauseClickAction(
        private val dragger: FloatingDragger,
        private val view: FloatingDraggedView) : (View) -> Unit {

    override fun invoke(v: View) {
        if (dragger.isMetadataVideo(view.nowMetadata)) {
            return
        }
        val app = (view.context as BaseActivity).application as App
        // This call runs before mediaController is read below.
        dragger.bindSession(app.sessionToken) //确认绑定上了
        // A missing controller or playback state counts as STATE_NONE, which falls to the else
        // branch.
        val playState = dragger.mediaController?.playbackState?.state ?: PlaybackStateCompat.STATE_NONE
        when (playState) {
            PlaybackStateCompat.STATE_PLAYING -> {
                dragger.mediaController?.transportControls?.pause()
            }
            PlaybackStateCompat.STATE_PAUSED -> {
                dragger.mediaController?.transportControls?.play()
            }
            else ->{
                val currentApp = (view.context as BaseActivity).application as App
                dragger.playFromMetadata(currentApp.playQueueManager.currentMetadata)
            }
        }
    }
}
