/*
 * Draws lyric rows with the row at index centred vertically in the highlight colour, earlier rows
 * stacked above it and later rows below it in the normal colour. Each draw lays out the rows with
 * StaticLayout and stores each measured height back into its row. From those heights it sums
 * aboveHeight and belowHeight, which bound how far a drag may shift the shared pMatrix. Touch down
 * cancels any pending return, moves translate pMatrix, and lifting the finger posts a delayed
 * message that animates the translation back to zero. While the user is touching, setIndex ignores
 * new positions, so playback cannot move the lyrics under the finger.
 */
package com.midero.homeschool.mediaplayer.lrc

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Handler
import android.os.Message
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.animation.OvershootInterpolator
import com.midero.toolkit.util.dpToPx
import lrc.LrcData
import lrc.LrcRow

class LrcView : View {
    private var viewWidth = 0f
    private var viewHeight = 0f
    private var debugPaint: Paint? = null
    /**
     * Position of the playing row in lrcRows; onDraw reads lrcRows[index], so it must lie between
     * 0 and the row count minus one.
     */
    private var index = 0
    private var lrcList: LrcData? = null
    internal var textPaint = TextPaint()

    //高亮ARGB值
    internal var lightColor = Color.parseColor("#FF8E00")

    //非高亮ARGB值
    internal var normalColor = Color.argb(140, 255, 255, 255)

    //当前行及以上歌词的总高度(含行距)
    private var aboveHeight = 0f

    //当前行及以下歌词的总高度(含行距)
    private var belowHeight = 0f

    //歌词高度
    internal var lrcHeight = 0
    internal var mIsMoved = false
    internal var mUserIsTouch = false
    /**
     * Y of the previous touch event; each move shifts by the difference from it and then updates
     * it, so dragging is incremental.
     */
    internal var mLastScrollY = 0f
    internal lateinit var mVelocityTracker: VelocityTracker
    internal var lrcRowDx = 0f    //当前行歌词绘制时,需要的dx
    /**
     * Gap between rows in pixels, set to 20dp in initView; it is also passed to StaticLayout as
     * extra line spacing, so it spreads the lines inside a wrapped row too.
     */
    internal var spacing = 0f

    /**
     * Translation applied to the whole canvas in onDraw; only its y translation (values[5]) is
     * read or set.
     */
    internal var pMatrix = Matrix()

    /**
     * A message with what equal to messageWhat starts the return animation; touch down removes it,
     * so the view only springs back after a release followed by two seconds without a new touch.
     */
    internal var msgHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == getMessageWhat()) {
                animateBackToTop()
            }
        }
    }

    private fun handleTouchCancel(event: MotionEvent) {
        handleTouchUp(event)
    }

    private fun handleTouchDown(event: MotionEvent) {
        msgHandler.removeMessages(messageWhat)
        mUserIsTouch = true
        mLastScrollY = event.y
    }


    private fun handleTouchMove(event: MotionEvent) {
        // Example with belowHeight 800: at transY 0 and dy -50 the sum -50 stays above -800, so
        // the matrix moves by -50; at transY -780 and dy -50 the sum -830 is clamped to -800.
        val dy = event.y - mLastScrollY
        mIsMoved = true
        // Index 5 of the 3x3 matrix values is the y translation.
        val values = FloatArray(9)
        pMatrix.getValues(values)
        val transY: Float = values[5]
        val minTransY = -belowHeight
        val maxTransY = aboveHeight

        if (transY + dy <= minTransY) {
            //到底了
            pMatrix.setTranslate(0f, minTransY)
        } else {
            if (transY + dy > aboveHeight) {
                //到达顶部
                pMatrix.setTranslate(0f, maxTransY)
            } else {
                pMatrix.postTranslate(0f, dy)
            }
        }
        mLastScrollY = event.y
        if (debug) {
            Log.e(TAG, "MotionEvent->$pMatrix")
        }
    }


    private fun handleTouchUp(event: MotionEvent) {
        // Cancel also lands here, so both end the gesture with the same two second delay.
        msgHandler.sendEmptyMessageDelayed(messageWhat, 2000)
    }


    private fun animateBackToTop() {
        val values = FloatArray(9)
        pMatrix.getValues(values)
        // Animates the y translation from its current value to 0 over 600 ms with a slight
        // overshoot past zero.
        val ts = ValueAnimator.ofFloat(values[5], 0f)
        ts.addUpdateListener {
            val dy = it.animatedValue as Float
            pMatrix.setTranslate(0f, dy)
            invalidate()
        }
        ts.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Clearing mUserIsTouch at the end lets setIndex move the lyrics again.
                pMatrix.reset()
                mUserIsTouch = false
                invalidate()
            }
        })
        ts.duration = 600
        ts.interpolator = OvershootInterpolator(0.5f)
        ts.start()
    }

    fun initView() {
        isFocusable = true
        val context = context
        // The 20dp offset becomes the row spacing used by every layout.
        val offset = dpToPx(context, 20f).toFloat()
        spacing = offset

        if (debug) {
            debugPaint = Paint()
            debugPaint!!.isAntiAlias = true
            debugPaint!!.textAlign = Paint.Align.CENTER
            debugPaint!!.textSize = dpToPx(context, 10f).toFloat()
            debugPaint!!.typeface = Typeface.DEFAULT
        }
        // Obtained once per view; onTouchEvent feeds every event into it.
        mVelocityTracker = VelocityTracker.obtain()
        textPaint.style = Paint.Style.FILL
        textPaint.textAlign = Paint.Align.LEFT

        textPaint.textSize = dpToPx(context, 15f).toFloat()
        textPaint.isAntiAlias = true
        textPaint.typeface = Typeface.SERIF
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas ?: return
        try {
            canvas.save()
            // Every row is drawn in the dragged coordinate space until the matching restore after
            // the rows below.
            canvas.concat(pMatrix)
            textPaint.color = lightColor
            val curTextRows = lrcList!!.lrcRows
            val curTextRow: LrcRow = curTextRows!![index]
            //画播放中的这一行
            canvas.save()
            // The layout uses the full canvas width, so long rows wrap; text is left aligned and
            // shifted right by lrcRowDx.
            val playingRowLayout = StaticLayout(
                curTextRow.content,
                textPaint,
                canvas.width,
                Layout.Alignment.ALIGN_NORMAL,
                1.0f,
                spacing,
                false
            )
            val playingRowLayoutHeight = playingRowLayout.height
            // Centres the playing row: with a view height of 1000 and a layout height of 60, its
            // top sits at 470.
            canvas.translate(lrcRowDx, viewHeight / 2 - playingRowLayoutHeight / 2)
            playingRowLayout.draw(canvas)
            curTextRow.height = playingRowLayoutHeight
            canvas.restore()


            //画当前行之上的行
            textPaint.color = normalColor
            // Starts one spacing above the playing row, at 450 in that example; each earlier row
            // moves up by its own height, so a 60 high row is drawn at 390, then the spacing is
            // subtracted again.
            var curY: Float =
                viewHeight / 2f - playingRowLayoutHeight / 2 - 0f - spacing
            // The index is decremented inside the content lookup, so a + 1 afterwards refers to
            // the same row when its height is stored.
            var a = index - 1
            while (a >= 0) {
                var playedLayout = StaticLayout(
                    curTextRows[a--].content,
                    textPaint,
                    canvas.width,
                    Layout.Alignment.ALIGN_NORMAL,
                    1.0f,
                    spacing,
                    false
                )
                val playedLayoutH = playedLayout.height
                curY -= playedLayoutH
                curTextRows[a + 1].height = playedLayoutH
                canvas.save()
                canvas.translate(lrcRowDx, curY)
                playedLayout.draw(canvas)
                canvas.restore()
                curY -= spacing
            }
            //画当前行之下的行
            curY = viewHeight / 2f + playingRowLayoutHeight / 2 + spacing
            var u = index + 1
            while (u < curTextRows.size) {
                val unplayedLayout = StaticLayout(
                    curTextRows[u++].content,
                    textPaint,
                    canvas.width,
                    Layout.Alignment.ALIGN_NORMAL,
                    1.0f,
                    spacing,
                    false
                )
                val unplayedLayoutH = unplayedLayout.height
                curTextRows[u - 1].height = unplayedLayoutH
                canvas.save()
                canvas.translate(lrcRowDx, curY)
                unplayedLayout.draw(canvas)
                canvas.restore()
                curY += unplayedLayoutH + spacing
            }
            canvas.restore()
            // The total is summed only while it is still zero, from the heights stored during this
            // draw, plus 20dp.
            if (lrcHeight == 0) {
                lrcList ?: return
                lrcList!!.lrcRows!!.forEach {
                    lrcHeight += it.height as Int
                }
                lrcHeight += dpToPx(context, 20f)
            }
            // Both sums include the playing row, each row adding one spacing; with three 60 high
            // rows, index 1 and spacing 20, each comes to 160.
            aboveHeight = 0f
            var b = index
            while (b >= 0) {
                aboveHeight += curTextRows[b--].height as Int
                aboveHeight += spacing
            }
            belowHeight = 0f
            var c = index
            while (c < curTextRows.size) {
                belowHeight += curTextRows[c++].height as Int
                belowHeight += spacing
            }
            if (debug) {
                val help = TextPaint()
                help.color = Color.GREEN
                help.style = Paint.Style.FILL
                help.textSize = dpToPx(context, 10f).toFloat()
                help.isAntiAlias = true
                val debugMsgLayout: StaticLayout

                val sb = StringBuilder()
                debugPaint!!.color = Color.parseColor("#FF8E00")
                canvas.drawLine(0f, viewHeight / 2f, viewWidth, viewHeight / 2f, debugPaint!!)

                val fs = FloatArray(9)
                pMatrix.getValues(fs)
                sb.append("trans: " + fs[5]).append("\r\n")
                    .append("above: " + aboveHeight).append("       ")
                    .append("below: " + belowHeight).append("\r\n")
                // Debug total: all stored row heights plus one spacing per row.
                val h =
                    (lrcList?.lrcRows?.
                    fold(0) { rowH,  r ->
                        rowH + r.height as Int
                    } ?: 0)+ (spacing * (lrcList!!.lrcRows!!.size).toFloat()).toInt()
                sb.append(String.format("size: { %d , %d }", canvas.width, h))
                debugMsgLayout = StaticLayout(
                    sb,
                    help,
                    canvas.width,
                    Layout.Alignment.ALIGN_NORMAL,
                    1.0f,
                    0f,
                    false
                )
                debugMsgLayout.draw(canvas)
                Log.e(TAG, "staticLayout-> ${debugMsgLayout.height}")
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The new height drives the vertical centring in onDraw.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w.toFloat()
        viewHeight = h.toFloat()
        lrcRowDx = 0f
    }

    /**
     * Returning true keeps the rest of the gesture coming to this view; invalidating after every
     * event redraws with the updated matrix.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        mVelocityTracker.addMovement(event)
        when (event.action) {
            MotionEvent.ACTION_CANCEL -> handleTouchCancel(event)
            MotionEvent.ACTION_DOWN -> handleTouchDown(event)
            MotionEvent.ACTION_MOVE -> handleTouchMove(event)
            MotionEvent.ACTION_UP -> handleTouchUp(event)
        }
        invalidate()
        return true
    }

    /**
     * Ignored while the user is dragging; postInvalidate lets this be called from a thread other
     * than the UI thread.
     */
    fun setIndex(index: Int) {
        if (!mUserIsTouch) {
            this.index = index
            postInvalidate()
        }
    }

    /**
     * Takes effect on the next draw; no redraw is requested here.
     */
    fun setLrcList(lrcList: LrcData?) {
        this.lrcList = lrcList
    }

    fun setTextColor(colorLight: Int, colorNormal: Int) {
        lightColor = colorLight
        normalColor = colorNormal
        postInvalidate()
    }


    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView()
    }


    /**
     * messageWhat is the one message code that the handler posts, removes and compares against.
     */
    companion object {
        private const val TAG = "LrcView"
        private val debug = false
        private val messageWhat = 0x1


        fun getMessageWhat(): Int {
            return messageWhat
        }
    }

}
