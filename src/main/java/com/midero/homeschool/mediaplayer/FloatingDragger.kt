/*
 * Wraps an activity's main content in a frame that also holds a draggable mini-player bar, and
 * keeps that bar in step with a media session. FloatingDragger holds a MediaControllerCompat set
 * by bindSession and registers a callback on it. It pushes the controller's metadata and playback
 * state into the inner FloatingDraggedView, which switches the play, pause and loading icons, the
 * title marquee and the close button. The bar is dragged with ViewDragHelper and snapped toward an
 * edge on release. Its position is stored on the App object, so each layout pass restores it. A
 * shared PositionObservable can tell every subscribed dragger to lay out and re-sync again. Views
 * are bound only in onAttachedToWindow, so updates that come before attachment are ignored.
 */
package com.midero.homeschool.mediaplayer

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.RemoteException
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.midero.homeschool.App
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.mediaplayer.bean.canPlay
import com.midero.homeschool.util.LogUtil
import com.midero.homeschool.view.AdmireImageView
import com.midero.homeschool.view.MarqueeView
import com.midero.mediaplayer.model.AudioInfo
import com.midero.mediaplayer.playback.PlaybackManager
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.ViewClickHelper

import java.util.Observable
import java.util.Observer

import androidx.customview.widget.ViewDragHelper

/**
 * Builds the container at construction: the main view fills the frame as child 0, the inflated
 * media_floating_layout is child 1, and the dragger subscribes to the shared PositionObservable at
 * once.
 */
class FloatingDragger(bActvity: BaseActivity, mainView: View) : Observer {
    /**
     * Process-wide singleton shared with every other FloatingDragger, so one notification reaches
     * all live draggers.
     */
    val positionObservable = PositionObservable.getOrCreate()
    val floatingView = FloatingDraggedView(bActvity)
    /**
     * Stays null until bindSession runs. While it is null, playback calls are no-ops and
     * syncWithController does nothing.
     */
    internal var mediaController: MediaControllerCompat? = null
    internal val callback = FloatingMediaCallback(this, bActvity)

    init {
        val inflater = LayoutInflater.from(bActvity)
        val bottomView = inflater.inflate(R.layout.media_floating_layout, null)
        floatingView.addView(mainView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        floatingView.addView(bottomView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        positionObservable.addObserver(this)
    }

    private class WidthAnimTarget constructor(mTarget: View)

    internal fun playFromMetadata(metadat: MediaMetadataCompat?) {
        /**
         * Sends the media URI together with the whole metadata object in the extras under
         * "MEDIA_INFO". With no controller bound, nothing is sent.
         */
        mediaController?.transportControls?.playFromUri(metadat?.description?.mediaUri, Bundle().apply { putParcelable("MEDIA_INFO", metadat) })
    }

    fun isCurrentMetadataVideo(): Boolean {
        return isMetadataVideo(mediaController?.metadata)
    }

    fun isMetadataVideo(metadat: MediaMetadataCompat?): Boolean {
        //纯视频资源屏蔽掉播放
        val info = JsonHelper.fromJsonString(AudioInfo::class.java, metadat?.getString(PlaybackManager.EXTRA_AUDIO_INFO)) ?: return false
        return !info.canPlay()
    }

    fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 15dp at density
        // 1.5 gives 22.5 + 0.5 = 23.
        return (dp * density + 0.5f).toInt()
    }

    fun getView(): FloatingDraggedView {
        return floatingView
    }

    fun hideCloseButton() {
        // Index 1 is the inflated bottom layout added in init, so this hides or shows that whole
        // layout and not only the close icon.
        val view = floatingView.getChildAt(1)
        if (view != null && view.visibility == View.GONE) return
        view?.visibility = View.GONE
    }

    fun isCloseButtonVisible(): Boolean {
        return floatingView.getChildAt(1)?.let { it.visibility == View.VISIBLE } ?: false
    }

    fun showCloseButton() {
        val view = floatingView.getChildAt(1)
        if (view != null && view.visibility == View.VISIBLE) return
        view?.visibility = View.VISIBLE
        // Resetting lastState makes the duplicate-state guard in updatePlaybackState let the next
        // state through, so the re-sync redraws the bar even when the state has not changed.
        floatingView.lastState = PlaybackStateCompat.STATE_NONE
        floatingView.syncWithController()
    }

    fun release() {
        // Before any bindSession, there is nothing to unregister and the bar is left as it is.
        if(null == mediaController) return
        mediaController?.unregisterCallback(callback)
        getView().showPausedState()
    }

    fun bindSession(token: MediaSessionCompat.Token?) {
        // A null token throws at this !! before the try block. Only RemoteException is caught
        // below.
        LogUtil.debug("sessionToke=${token!!}")

        try {
            // Detaches the callback from any earlier controller first, so one dragger never
            // listens to two sessions.
            mediaController?.unregisterCallback(callback)
            mediaController = null
            mediaController = MediaControllerCompat(getView().context, token)
            // The cast holds because the view was built with the BaseActivity passed to the
            // constructor.
            MediaControllerCompat.setMediaController(getView().context as Activity, mediaController)
            mediaController?.registerCallback(callback)

            // Metadata must be applied before playback state, because updatePlaybackState returns
            // early while nowMetadata is null.
            floatingView.updateMetadata(mediaController?.metadata)
            floatingView.updatePlaybackState(mediaController?.playbackState)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    override fun update(o: Observable, arg: Any?) {
        // Notifications that arrive before the view is attached are dropped, because the child
        // views are not bound yet.
        if (!floatingView.isInitialized()) return
        floatingView.layoutFloat()
        floatingView.syncWithController()
    }

    class PositionObservable : Observable() {
        /**
         * Only raises the changed flag. java.util.Observable delivers nothing until
         * notifyObservers runs, and that call clears the flag.
         */
        fun markChanged() {
            setChanged()
        }

        fun notifyChanged() {
            setChanged()
            notifyObservers()
        }

        companion object {
            private var instance: PositionObservable? = null

            /**
             * Creates the instance lazily on first use. After setInstance(null), the next call
             * builds a fresh one that has no observers.
             */
            fun getOrCreate(): PositionObservable {
                if (peekInstance() == null) {
                    setInstance(PositionObservable())
                }
                return peekInstance() as PositionObservable
            }

            fun peekInstance(): PositionObservable? {
                return instance
            }

            fun setInstance(observable: PositionObservable?) {
                instance = observable
            }
        }
    }

    /**
     * Inner class, so it reads the outer mediaController and positionObservable and calls
     * isMetadataVideo and dpToPx directly.
     */
    inner class FloatingDraggedView constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

        lateinit var llMediaFloat: LinearLayout
        lateinit var ivPlayOrPause: ImageView
        lateinit var ivCover: AdmireImageView
        lateinit var tvTitle: MarqueeView
        lateinit var ivClose: ImageView
        lateinit var dragHelper: ViewDragHelper
        var isSmooth = false
        var nowMetadata: MediaMetadataCompat? = null
        @Volatile
        var coverImgUrl: String? = null
        /**
         * Last playback state drawn. Its initial 0 is the same value as
         * PlaybackStateCompat.STATE_NONE.
         */
        var lastState = 0

        private fun sendPauseBroadcast(view: FloatingDraggedView) {
            view.context.sendBroadcast(Intent().apply { action = "com.midero.mediaplayer.pause" })
        }

        private fun setCloseShow(show: Boolean) {
            // While the bar is hidden, no width animation is run.
            if (llMediaFloat.visibility != View.VISIBLE) {//mini-bar为不可见状态是则终止操作
                return
            }

            val closeParams = ivClose.layoutParams
            val coverParams = llMediaFloat.layoutParams

            val closeAnim = WidthAnimTarget(ivClose)
            val coverAnim = WidthAnimTarget(llMediaFloat)

            // Nothing happens when the close icon is already in the requested visibility, which
            // avoids stacking animations.
            if (show && ivClose.visibility == View.VISIBLE) {
                return
            } else if (!show && ivClose.visibility == View.GONE) {
                return
            }

            val set = AnimatorSet()
            set.setDuration(300)

            val mediaFloatWidth = llMediaFloat.measuredWidth
            val closeWidth = ivClose.measuredHeight
            lateinit var closeAnimator: ObjectAnimator
            lateinit var coverAnimator: ObjectAnimator

            // Close icon and bar widths animate together over 300 ms. For example, with a bar 400
            // wide and closeWidth 80, showing takes the bar from 400 to 480 and the icon from 0 to
            // 80, and hiding takes the bar from 400 to 320 and the icon from 80 to 0.
            if (show) {
                closeAnimator = ObjectAnimator.ofInt(closeAnim, "width", 0, closeWidth)
                coverAnimator = ObjectAnimator.ofInt(coverAnim, "width", mediaFloatWidth, mediaFloatWidth + closeWidth)
                set.addListener(ExpandAnimatorListener(closeParams, this@FloatingDraggedView, mediaFloatWidth, coverParams, show))
            } else {
                LogUtil.debug("mediaFloatWidth=$mediaFloatWidth")
                closeAnimator = ObjectAnimator.ofInt(closeAnim, "width", closeWidth, 0)
                coverAnimator = ObjectAnimator.ofInt(coverAnim, "width", mediaFloatWidth, mediaFloatWidth - closeWidth)
                set.addListener(CollapseAnimatorListener(closeParams, this@FloatingDraggedView, coverParams))
            }
            set.play(closeAnimator).with(coverAnimator)
            set.start()

        }

        init {
            dragHelper = ViewDragHelper.create(this, 1.0f, object : ViewDragHelper.Callback() {
                override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
                    var left = left
                    // Keeps the bar inside the frame horizontally. With a frame width of 1080 and
                    // a child width of 300, left is clamped to the range 0..780.
                    if (left > width - child.measuredWidth) {
                        left = width - child.measuredWidth
                    } else if (left < 0) {
                        left = 0
                    }
                    return left
                }

                override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
                    var top = top
                    // Same clamp on the vertical axis, from 0 to the frame height minus the child
                    // height.
                    if (top > height - child.measuredHeight) {
                        top = height - child.measuredHeight
                    } else if (top < 0) {
                        top = 0
                    }
                    return top
                }

                override fun getViewHorizontalDragRange(child: View): Int {
                    // A positive range lets ViewDragHelper pass its touch-slop check and capture
                    // the drag, even when the bar's children handle clicks.
                    return measuredWidth - child.measuredWidth
                }

                override fun getViewVerticalDragRange(child: View): Int {
                    return measuredHeight - child.measuredHeight
                }

                override fun onViewDragStateChanged(state: Int) {
                    super.onViewDragStateChanged(state)
                    // The value 2 is ViewDragHelper.STATE_SETTLING, so the observable is flagged
                    // once a released bar starts sliding.
                    if (state == 2) {
                        positionObservable.markChanged()
                    }
                }

                override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
                    super.onViewPositionChanged(changedView, left, top, dx, dy)
                    // Runs on each move, including settle frames, so App always holds the latest
                    // position.
                    saveFloatPosition()
                }

                override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
                    if (releasedChild != llMediaFloat) {
                        return
                    }

                    var left = llMediaFloat.x
                    var top = llMediaFloat.y

                    // Snap rule. For example, take a frame of 1080x1920 and a bar of 300x100. The
                    // midline test is left < 390. On the left half, left < 100 snaps to x 0.
                    // Otherwise top < 300 snaps to the top, top > 1620 snaps to y 1820, and any
                    // other position goes to x 0.
                    if (left < measuredWidth / 2.0f - releasedChild.measuredWidth / 2.0f) {//左半边 贴左边
                        if (left < releasedChild.measuredWidth / 3.0f) {//快要碰到左边 直接贴左边
                            left = 0f
                        } else {
                            if (top < releasedChild.measuredHeight * 3) {//快要碰到上边了
                                top = 0.0f
                            } else if (top > measuredHeight - releasedChild.measuredHeight * 3) {//快要碰到下边了
                                top = (measuredHeight - releasedChild.measuredHeight).toFloat()
                            } else {
                                left = 0f
                            }
                        }
                    } else {//右半边 贴右边
                        // On the right half, left > 1080 - 100 - 300 = 680 snaps to x 780.
                        // Otherwise the same top and bottom checks apply before the bar falls back
                        // to the right edge.
                        if (left > measuredWidth - releasedChild.measuredWidth / 3.0f - releasedChild.measuredWidth) {//在右边快要碰到边界
                            left = (measuredWidth - releasedChild.measuredWidth).toFloat()
                        } else {
                            if (top < releasedChild.measuredHeight * 3) {//快要碰到上边了
                                top = 0.0f
                            } else if (top > measuredHeight - releasedChild.measuredHeight * 3) {//快要碰到下边了
                                top = (measuredHeight - releasedChild.measuredHeight).toFloat()
                            } else {
                                left = (measuredWidth - releasedChild.measuredWidth).toFloat()
                            }
                        }
                    }

                    // Only starts the slide. computeScroll keeps it moving frame by frame after
                    // the invalidate.
                    dragHelper.smoothSlideViewTo(releasedChild, left.toInt(), top.toInt())
                    invalidate()
                }

                override fun tryCaptureView(child: View, pointerId: Int): Boolean {
                    // Only the mini bar can be dragged. The main content never moves.
                    return child == llMediaFloat
                }
            })
        }

        fun isInitialized(): Boolean {
            return ::llMediaFloat.isInitialized
        }

        override fun computeScroll() {
            // Keeps invalidating while dragHelper.continueSettling(true) is true, so computeScroll runs again on
            // the next frame.
            if (dragHelper.continueSettling(true)) {
                invalidate()
            }
        }

        fun syncWithController() {
            // Both update methods skip repeats, so calling this often only redraws when something
            // changed.
            if (mediaController != null) {
                updateMetadata(mediaController?.metadata)
                updatePlaybackState(mediaController?.playbackState)
            }

        }

        fun layoutFloat() {
            val context = context as BaseActivity
            val app = context.application as App
            var x = app.floatX
            var y = app.floatY

            // A position of (-1, -1) means nothing has been saved yet. The bar then starts at the
            // left edge, 200dp above the screen bottom. For example, a 1920px screen at density 3
            // gives y = 1920 - 600 = 1320.
            if (x == -1f && y == -1f) {
                x = 0f

                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val dm = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(dm)

                val screenHeight = dm.heightPixels
                y = (screenHeight - dpToPx(context, 200f)).toFloat()
            }

            // Runs after FrameLayout's own layout, so the bar is placed back at the saved spot
            // instead of the default gravity position.
            llMediaFloat.layout(x.toInt(), y.toInt(), llMediaFloat.measuredWidth + x.toInt(), llMediaFloat.measuredHeight + y.toInt())
        }

        fun saveFloatPosition() {
            // The x and y values include any translation, so the visual position is saved and
            // layoutFloat later reads it back.
            val x = llMediaFloat.x
            val y = llMediaFloat.y
            val context = context as BaseActivity
            val app = context.application as App
            app.floatX = x
            app.floatY = y
        }

        fun showPausedState() {
            tvTitle.stopScroll()
            ivPlayOrPause.clearAnimation()
            setCloseShow(true)
            ivPlayOrPause.setImageResource(R.mipmap.icon_minibar_play)
        }

        fun showLoading() {
            setCloseShow(false)
            ivPlayOrPause.setImageResource(R.mipmap.icon_minibar_loading)
            // The linear interpolator keeps the loading icon spinning at a steady speed.
            val loadingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate)
            val interpolator = LinearInterpolator()
            loadingAnim.interpolator = interpolator
            ivPlayOrPause.startAnimation(loadingAnim)
        }

        fun updateMetadata(metadata: MediaMetadataCompat?) {
            // Returns early when the views are not yet bound, when the metadata is null, or when
            // it equals the current metadata, so repeated callbacks do no work.
            if (!isInitialized()) return
            if (metadata == null) return
            if (nowMetadata != null && nowMetadata!! == metadata) return
            nowMetadata = metadata
            isSmooth = false
            tvTitle.setContent(metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM) ?: "")
            if (isMetadataVideo(nowMetadata)) {
                // For items that isMetadataVideo flags, the pause broadcast is sent after one
                // second and a lock overlay is drawn on the cover.
                postDelayed({ sendPauseBroadcast(this) }, 1000)
                ivCover.hierarchy.setOverlayImage(this@FloatingDraggedView.resources.getDrawable(R.mipmap.ic_mini_player_lock))
            } else {
                ivCover.hierarchy.setOverlayImage(resources.getDrawable(R.color.transparent))
            }
            synchronized(ivCover) {
                //音频封面图加载
                val newCoverImgUrl = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)
                // Reloads the cover only when the URL changes, ignoring case. Two null URLs count
                // as equal, so nothing is reloaded.
                if (!newCoverImgUrl.equals(coverImgUrl, true)) {
                    coverImgUrl = newCoverImgUrl
                    ivCover.setImage(coverImgUrl)
                }
            }
            // requestLayout triggers onLayout, which puts the bar back at the saved position with
            // its new size.
            requestLayout()
            invalidate()
        }

        fun updatePlaybackState(state: PlaybackStateCompat?) {
            if (!isInitialized()) return
            // Returns early on null state, on the same state as last time, or before any metadata
            // has been applied.
            if (state == null || lastState == state.state || nowMetadata == null) {
                return
            }
            state.state
            context.toString()
            lastState = state.state
            when (state.state) {
                PlaybackStateCompat.STATE_PLAYING -> {
                    tvTitle.setContent(nowMetadata?.getString(MediaMetadataCompat
                            .METADATA_KEY_ALBUM) ?: "")
                    tvTitle.startScroll()
                    ivPlayOrPause.setImageResource(R.mipmap.icon_minibar_pause)
                    ivPlayOrPause.clearAnimation()
                    setCloseShow(false)
                }
                PlaybackStateCompat.STATE_PAUSED -> {
                    showPausedState()
                }
                PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.STATE_NONE -> {
                    tvTitle.stopScroll()
                    ivPlayOrPause.clearAnimation()
                    // show the close button only when the current item is the last one in the queue
                    var isLastItem = true
                    if (mediaController != null) {
                        val queue = mediaController?.queue
                        val mediaId = nowMetadata?.description?.mediaId
                        isLastItem = if (mediaId != null) {
                            val lastMediaId = queue?.lastOrNull()?.description?.mediaId ?: ""
                            mediaId.equals(lastMediaId, true)
                        } else {
                            false
                        }
                    }
                    setCloseShow(isLastItem)
                    ivPlayOrPause.setImageResource(R.mipmap.icon_minibar_play)
                }
                PlaybackStateCompat.STATE_BUFFERING -> {
                    // showLoading also hides the close button, so the loading text and the spinner
                    // appear together.
                    setCloseShow(false)
                    val loadText = context.getString(R.string.loading_music)
                    tvTitle.setContent(loadText)
                    tvTitle.stopScroll()
                    showLoading()
                }
                else -> {
                    // Any other state, such as error or connecting, stops the marquee and spinner
                    // and shows the close button.
                    tvTitle.stopScroll()
                    ivPlayOrPause.clearAnimation()
                    setCloseShow(true)
                }
            }
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            // Views are looked up here and not in init, because the children are attached by then.
            // isInitialized becomes true only after this line.
            llMediaFloat = findViewById(R.id.ll_media_float)
            ivPlayOrPause = findViewById(R.id.iv_float_play)
            tvTitle = findViewById(R.id.tv_float_title)
            ivClose = findViewById(R.id.iv_float_close)
            ivCover = findViewById(R.id.iv_float_cover)
            // Play and pause taps are throttled to one per 1000 ms.
            ViewClickHelper.throttleClickWithInterval(ivPlayOrPause, 1000L, PlayPauseClickAction(this@FloatingDragger, this))
            ViewClickHelper.throttleClick(ivCover, OpenPlayerClickAction(this))
            ViewClickHelper.throttleClick(tvTitle, OpenPlayerFromTitleClickAction(this))
            ViewClickHelper.throttleClick(ivClose, StopPlaybackClickAction(this@FloatingDragger, this))
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            saveFloatPosition()
            // After detach the dragger no longer gets position notifications, and the last
            // position stays saved in App.
            positionObservable.deleteObserver(this@FloatingDragger)
        }

        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            return dragHelper.shouldInterceptTouchEvent(ev)
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)
            // Runs on every layout pass, so the bar's saved position and the controller's current
            // state are both applied again.
            layoutFloat()
            syncWithController()
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            dragHelper.processTouchEvent(event)
            // Always returns true, so the frame keeps receiving the rest of the gesture and
            // dragHelper sees every move.
            return true
        }
    }
}
