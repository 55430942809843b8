/*
 * Plays one audio URL at a time through a single player created on first use, and ties a Lottie
 * animation to that playback so the animation is reset when playback completes, fails or stops.
 * Each play call replaces the previous animation view, sets a new listener and starts preparing;
 * the listener forwards every event to the optional callback after doing its own handling. reset
 * releases the player but leaves the controller usable, while onDestroy, which runs on the
 * ON_DESTROY lifecycle event, releases it and sets destroyed so that later play calls do nothing.
 * play and onDestroy hold the same lock, so teardown cannot interleave with setting up a playback.
 */
package com.midero.homeschool.reading.ui

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.airbnb.lottie.LottieAnimationView
import com.midero.mediaplayer.AliVodPlayerHelper

class AudioPlayController(
        val ctx: Context,
        val callback: AliVodPlayerHelper.PlaybackListener? = null)
    : LifecycleObserver {

    var player: AliVodPlayerHelper? = null
    var animView: LottieAnimationView? = null
    /**
     * Written only while lock is held; once true it never goes back to false.
     */
    @Volatile var destroyed: Boolean = false
    private val lock: Any = Any()

    private fun releasePlayer() {
        player?.stopProgressTimer()
        player?.stop()
        player?.release()
    }

    val isPlaying: Boolean
        get() = player?.isPlaying() ?: false

    fun play(url: String, view: LottieAnimationView?) {
        synchronized(lock) {
            if(!destroyed) {
                if (player == null) {
                    player = AliVodPlayerHelper(ctx)
                }
                // Only one animation plays at a time: reset the previous one
                if (animView != null) {
                    resetAnimation()
                    animView = null
                }
                animView = view
                player!!.setListener(object : AliVodPlayerHelper.PlaybackListener {
                    override fun onPrepared() {
                        // Audio starts only after preparation finishes, while the animation
                        // already starts as soon as prepare is requested.
                        player?.start()
                        callback?.onPrepared()
                    }

                    override fun onCompletion() {
                        resetAnimation()
                        callback?.onCompletion()
                    }

                    override fun onError(error: String) {
                        resetAnimation()
                        callback?.onError(error)
                    }

                    override fun onStopped() {
                        resetAnimation()
                        callback?.onStopped()
                    }
                })
                player?.prepare(url)
                animView?.playAnimation()
            }
        }
    }

    /**
     * Unlike onDestroy, this takes no lock, keeps animView and leaves destroyed false.
     */
    fun reset() {
        resetAnimation()
        releasePlayer()
    }

    fun resetAnimation() {
        animView?.cancelAnimation()
        animView?.setFrame(0)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        synchronized(lock) {
            if (!destroyed) {
                releasePlayer()
                animView = null
                destroyed = true
            }
        }
    }
}
