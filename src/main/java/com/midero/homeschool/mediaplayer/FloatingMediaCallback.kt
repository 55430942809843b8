/*
 * This callback relays media session events to the floating player view. Metadata and
 * playback-state changes update the view and then notify positionObservable. When the session is
 * destroyed, the callback unregisters itself. Extras changes move the app's play queue or pause
 * playback.
 */
package com.midero.homeschool.mediaplayer

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.midero.homeschool.App
import com.midero.homeschool.BaseActivity

internal class FloatingMediaCallback(
        private val dragger: FloatingDragger,
        private val activity: BaseActivity) :
        MediaControllerCompat.Callback() {

    override fun onSessionDestroyed() {
        super.onSessionDestroyed()
        // The safe call means nothing happens if the dragger holds no controller.
        dragger.mediaController?.unregisterCallback(this)
    }

    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        dragger.floatingView.updateMetadata(metadata)
        dragger.positionObservable.notifyChanged()
    }

    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        // A null state is ignored.
        if (state == null) return
        dragger.floatingView.updatePlaybackState(state)
        dragger.positionObservable.notifyChanged()
    }

    override fun onExtrasChanged(extras: Bundle?) {
        super.onExtrasChanged(extras)
        if (extras == null) return
        val app = activity.application as App
        // 1: next, -1: previous, -2: no queue move
        val action: Int =
            if (extras.containsKey("COMPLETION") ||
                extras.containsKey("SKIP_TO_NEXT")) 1
            else if (extras.containsKey("SKIP_TO_PREVIOUS")) -1
            else -2
        // Playback pauses when the extras carry none of the three keys or when skipToRelative
        // returns false; otherwise the queue's new current item is played.
        if (-2 == action || !app.playQueueManager.skipToRelative(action)) {
            dragger.mediaController?.transportControls?.pause()
        } else {
            dragger.playFromMetadata(app.playQueueManager.currentMetadata)
        }
    }


}
