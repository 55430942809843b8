/*
 * Shows a bitmap under a darkened mask with a clear square crop window framed by corner brackets.
 * One finger drags the window or resizes it by a corner, and the gesture detector's callbacks
 * scale or translate the image. Two matrices place the image: initialMatrix is the centred fit set
 * on a size or bitmap change, and displayBitmapMatrix is that fit plus user gestures. Each change
 * to displayBitmapMatrix must be followed by syncDisplayInfo, and by refreshDisplayLimit after a
 * scale, so displayInfo and displayLimitRect stay current. Touch handling picks curMode on down,
 * routes moves, and on up snaps the image with adjustDisplayMatrix before notifying the listener.
 */
package com.midero.homeschool.imageprocess.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.util.SizeF
import android.view.MotionEvent
import android.view.View
import com.midero.homeschool.R
import com.midero.homeschool.imageprocess.ui.CustomGestureDetector
import com.midero.homeschool.imageprocess.ui.MatrixInfo
import com.midero.toolkit.util.dpToPxFloat
import shape.PathSink
import shape.RectBox
import kotlin.math.min

class CropImageView @JvmOverloads constructor(
    val ctx: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(ctx, attrs, defStyleAttr) {

    private val maskPaint: Paint = Paint()
    private val bitmapPaint: Paint = Paint()
    private val borderPaint: Paint = Paint()

    private var bitmap: Bitmap? = null
    /**
     * Centred fit from fitBitmapToView; adjustDisplayMatrix copies it back whenever the displayed
     * scaleX has dropped to or below its scaleX.
     */
    private var initialMatrix: Matrix
    /**
     * The matrix draw() renders the bitmap with; gestures and adjustDisplayMatrix edit it in
     * place.
     */
    val displayBitmapMatrix: Matrix
    /**
     * Only width and height are filled, in bitmap pixels, so syncDisplayInfo can multiply them by
     * the current scale.
     */
    private var imageSize: RectBox
    /**
     * Scaled size and translation of the displayed image, rewritten from displayBitmapMatrix by
     * syncDisplayInfo.
     */
    private var displayInfo: RectBox
    /**
     * Range the image bounds must stay inside after a gesture, rebuilt from displayInfo's size by
     * refreshDisplayLimit.
     */
    private val displayLimitRect: RectF


    /**
     * The crop rect inset by moveRectMargin on every side; a down inside it starts a move rather
     * than a resize.
     */
    val moveRectF: RectF
    val moveRectMargin by lazy { dpToPxFloat(ctx, 20f) }

    /**
     * Each corner hit square is twice this wide, so it reaches exactly as far into the crop rect
     * as moveRectF's inset.
     */
    val anchorHalfSize by lazy { dpToPxFloat(ctx, 20f) }
    val lineSegmentSize by lazy { dpToPxFloat(ctx, 25f) }

    /**
     * 0 idle, 1 moving the crop rect, 2 resizing it, 3 two pointers down; reset to 0 on up or
     * cancel.
     */
    var curMode: Int = 0
    var lastX: Float = 0f
    var lastY: Float = 0f
    /**
     * -1 when no corner is held; otherwise 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left,
     * matching the cases in resizeCropRect.
     */
    var cropTouchAnchorId: Int = -1
    /**
     * Null until drawMask builds a default; onSizeChanged and setBitmap null it so the next draw
     * re-centres a fresh square.
     */
    var cropRect: RectF? = null
    var borderPath: Path

    val scaleLtRect = RectF()
    val scaleRtRect = RectF()
    val scaleLbRect = RectF()
    val scaleRbRect = RectF()

    /**
     * 裁剪框最大移动范围
     */
    val cropMoveMaxRect = RectF()
    /**
     * resizeCropRect rejects any change that would leave either side of the crop rect below 30dp.
     */
    val minScaleSize = SizeF(dpToPxFloat(ctx, 30f), dpToPxFloat(ctx, 30f))

    /**
     * Created on first use, which is the first touch event; its callbacks drive the image, never
     * the crop rect.
     */
    private val gestureDetector : CustomGestureDetector by lazy {
        CustomGestureDetector(
            ctx,
            object : PathSink {
                override fun quadTo(x1: Float, y1: Float, x2: Float, y2: Float) {
                }

                // A scale changes the image's displayed size, so both displayInfo and the
                // size-based limit rect are refreshed.
                override fun conicTo(scale: Float, focusX: Float, focusY: Float) {
                    displayBitmapMatrix.postScale(scale, scale, focusX, focusY)
                    postInvalidate()
                    syncDisplayInfo()
                    refreshDisplayLimit()
                }

                // Translation is ignored while the crop rect is being moved or resized, so one
                // finger never moves both; only displayInfo is refreshed because the limit rect
                // depends on size alone.
                override fun lineTo(dx: Float, dy: Float) {
                    if (isCropActive()) { //purpose stop move
                    } else {
                        displayBitmapMatrix.postTranslate(dx, dy)
                        postInvalidate()
                        syncDisplayInfo()
                    }
                }
            }
        )
    }


    init {
        maskPaint.isAntiAlias = true
        maskPaint.color = Color.parseColor("#CC000000")
        bitmapPaint.isAntiAlias = true
        borderPaint.isAntiAlias = true
        with(borderPaint) {
            strokeWidth = dpToPxFloat(ctx, 4f)
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
            color = ctx.resources.getColor(R.color.colorAccent)
        }
        initialMatrix = Matrix()
        displayBitmapMatrix = Matrix()
        imageSize = RectBox()
        displayInfo = RectBox()
        displayLimitRect = RectF()
        moveRectF = RectF()
        borderPath = Path()
    }


    /**
     * Fills targetRect with a square of side 2 * padding centred on (x, y), used for the corner
     * hit areas.
     */
    private fun setRectAroundCenter(
        targetRect: RectF,
        x: Float,
        y: Float,
        padding: Float = anchorHalfSize
    ) {
        targetRect.left = x - padding
        targetRect.top = y - padding
        targetRect.right = x + padding
        targetRect.bottom = y + padding
    }

    private fun isCropActive(): Boolean {
        return 1 == curMode || 2 == curMode

    }

    /**
     * 快速移动裁剪框
     */
    private fun moveCropRect(deltaX: Float, deltaY: Float) {
        // Offsets a copy and, if it leaves cropMoveMaxRect, slides it back without resizing: with
        // a max rect 0..1080 and a 400-wide rect moved to left -30, newX becomes 0.
        val temp = RectF(cropRect)
        temp.offset(deltaX, deltaY)
        if (!cropMoveMaxRect.contains(temp)) {
            var newX: Float = temp.left
            var newY: Float = temp.top
            if (temp.left < cropMoveMaxRect.left) {
                newX = cropMoveMaxRect.left
            } else if (temp.right > cropMoveMaxRect.right) {
                newX = cropMoveMaxRect.right - temp.width()
            }
            if (temp.top < cropMoveMaxRect.top) {
                newY = cropMoveMaxRect.top
            } else if (temp.bottom > cropMoveMaxRect.bottom) {
                newY = cropMoveMaxRect.bottom - temp.height()
            }
            temp.offsetTo(newX, newY)
        }
        setRectF(temp)
        invalidate()
    }

    /**
     * 调整图片在画布中的位置，防止出现图片超出范围的问题
     */
    private fun adjustDisplayMatrix() {
        // Runs on up or cancel, after the gesture, so the image settles once instead of fighting
        // each move.
        val initialMatrixInfo = MatrixInfo.fromMatrix(initialMatrix)
        val displayMatrixInfo = MatrixInfo.fromMatrix(displayBitmapMatrix)
        // Zoomed out to or below the fit scale: the gesture is discarded and the centred fit
        // restored.
        if (displayMatrixInfo.scaleX <= initialMatrixInfo.scaleX) {
            //向下适配
            displayBitmapMatrix.set(initialMatrix)
            postInvalidate()
        } else {
            var dx = 0f
            var dy = 0f
            val currentBounds = displayInfo.toRectF()
            if (!displayLimitRect.contains(currentBounds)) {
                // dx is only computed when displayInfo's width exceeds the view width, and dy only
                // when its height exceeds the view height; otherwise that axis is left
                // unchanged.
                if (displayInfo.getWidth() > width) {
                    //可横向移动
                    if (currentBounds.left < displayLimitRect.left) {
                        dx = displayLimitRect.left - currentBounds.left
                    } else if (currentBounds.right > displayLimitRect.right) {
                        dx = displayLimitRect.right - currentBounds.right
                    }
                }
                if (displayInfo.getHeight() > height) {
                    //可纵向移动
                    if (currentBounds.top < displayLimitRect.top) {
                        dy = displayLimitRect.top - currentBounds.top
                    } else if (currentBounds.bottom > displayLimitRect.bottom) {
                        dy = displayLimitRect.bottom - currentBounds.bottom
                    }
                }
                // Moves the image by the shortfall, e.g. with limits -420..1500 and bounds left
                // -500, dx is 80.
                displayBitmapMatrix.postTranslate(dx, dy)
                postInvalidate()

            }

        }
        // Always resynced, since either branch may have changed displayBitmapMatrix.
        syncDisplayInfo()
        refreshDisplayLimit()
    }

    /**
     * 缩放裁剪框
     */
    private fun resizeCropRect(deltaX: Float, deltaY: Float) {
        // Works on a copy so a rejected resize leaves cropRect untouched.
        val temp = RectF(cropRect)
        when (cropTouchAnchorId) {
            0 -> {// 左上
                temp.left += deltaX
                temp.top += deltaY
            }
            1 -> {// 右上
                temp.right += deltaX
                temp.top += deltaY
            }
            2 -> {// 右下
                temp.right += deltaX
                temp.bottom += deltaY
            }
            3 -> {// 左下
                temp.left += deltaX
                temp.bottom += deltaY
            }
        }

        // Each out-of-range edge is clamped to cropMoveMaxRect, so the dragged corner stops at the
        // view border instead of the whole change being dropped.
        if (!cropMoveMaxRect.contains(temp)) {
            if (temp.left < cropMoveMaxRect.left) {
                temp.left = cropMoveMaxRect.left
            } else if (temp.right > cropMoveMaxRect.right) {
                temp.right = cropMoveMaxRect.right
            }
            if (temp.top < cropMoveMaxRect.top) {
                temp.top = cropMoveMaxRect.top
            } else if (temp.bottom > cropMoveMaxRect.bottom) {
                temp.bottom = cropMoveMaxRect.bottom
            }
        }
        // Too small a result drops the whole move event rather than clamping to the minimum.
        if (temp.right - temp.left < minScaleSize.width) {
            return
        }
        if (temp.bottom - temp.top < minScaleSize.height) {
            return
        }
        setRectF(temp)
        invalidate()
    }

    private fun fitBitmapToView() {
        //计算合适的缩放并居中
        val screenWidth = width.toFloat()
        val screenHeight = height.toFloat()
        if (bitmap != null && !bitmap!!.isRecycled) {
            val fitScale = ProcessorImageView.computeFitScale(bitmap!!, screenWidth, screenHeight)
            imageSize.setHeight(bitmap!!.height.toFloat())
            imageSize.setWidth(bitmap!!.width.toFloat())
            // Centres the scaled image: a 2000x1000 bitmap at fitScale 0.54 in a 1080x1920 view
            // gives dx 0 and dy (1920 - 540) / 2 = 690.
            val dx = (screenWidth - imageSize.getWidth() * fitScale) / 2f
            val dy = (screenHeight - imageSize.getHeight() * fitScale) / 2f
            initialMatrix.reset()
            initialMatrix.postScale(fitScale, fitScale)
            initialMatrix.postTranslate(dx, dy)
        }


        displayBitmapMatrix.reset()
        displayBitmapMatrix.set(initialMatrix)

        syncDisplayInfo()
        refreshDisplayLimit()

    }

    /**
     * With a view width of 1080 and a displayInfo width of 1500, left becomes -420 and right
     * 1500; top and bottom are built the same way from the heights.
     */
    private fun refreshDisplayLimit() {
        // The limit depends only on view and display sizes, not on the current translation.
        displayLimitRect.setEmpty()
        val rightEdge = width - displayInfo.getWidth()
        val bottomEdge = height - displayInfo.getHeight()
        displayLimitRect.left = rightEdge
        displayLimitRect.top = bottomEdge
        displayLimitRect.right = displayInfo.getWidth()
        displayLimitRect.bottom = displayInfo.getHeight()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Clearing cropRect first lets drawMask rebuild a centred default for the new size; the
        // max rect is reset to the new bounds.
        cropRect = null
        fitBitmapToView()
        resetCropMaxRect()
    }

    /**
     * 重置裁剪框最大移动范围
     */
    private fun resetCropMaxRect() {
        // The crop rect may range over the whole view, not just the image.
        cropMoveMaxRect.setEmpty()
        cropMoveMaxRect.left = 0f
        cropMoveMaxRect.top = 0f
        cropMoveMaxRect.right = width.toFloat()
        cropMoveMaxRect.bottom = height.toFloat()
    }

    private fun syncDisplayInfo() {
        // Scale times image size gives the displayed size, e.g. 2000 pixels at scaleX 0.54 gives
        // 1080.
        val info = MatrixInfo.fromMatrix(displayBitmapMatrix)
        displayInfo.setWidth(info.scaleX * imageSize.getWidth())
        displayInfo.setHeight(info.scaleY * imageSize.getHeight())
        displayInfo.setLeft(info.translateX)
        displayInfo.setTop(info.translateY)
    }

    fun setBitmap(bitmap: Bitmap?) {
        if (bitmap == null) {
            return
        }
        // A null bitmap returns early and keeps the current image and crop rect.
        cropRect=null
        this.bitmap = bitmap
        fitBitmapToView()
        resetCropMaxRect()
        postInvalidate()
    }

    private fun setRectF(rectF: RectF) {
        // Stores a copy, then derives every hit area and the bracket path from it, so these must
        // only change through this method.
        cropRect = RectF(rectF)
        val cropRect = this.cropRect!!
        moveRectF.left = (cropRect.left + moveRectMargin)
        moveRectF.top = (cropRect.top + moveRectMargin)
        moveRectF.right = (cropRect.right - moveRectMargin)
        moveRectF.bottom = (cropRect.bottom - moveRectMargin)
        setRectAroundCenter(this.scaleLtRect, cropRect.left, cropRect.top)
        setRectAroundCenter(this.scaleRtRect, cropRect.right, cropRect.top)
        setRectAroundCenter(this.scaleLbRect, cropRect.left, cropRect.bottom)
        setRectAroundCenter(this.scaleRbRect, cropRect.right, cropRect.bottom)
        // Four L-shaped brackets, one per corner, each with two arms lineSegmentSize long.
        borderPath.reset()
        borderPath.moveTo(cropRect.left, cropRect.top + lineSegmentSize)
        borderPath.lineTo(cropRect.left, cropRect.top)
        borderPath.lineTo(cropRect.left + lineSegmentSize, cropRect.top)
        borderPath.moveTo(cropRect.right - lineSegmentSize, cropRect.top)
        borderPath.lineTo(cropRect.right, cropRect.top)
        borderPath.lineTo(cropRect.right, cropRect.top + lineSegmentSize)
        borderPath.moveTo(cropRect.right, cropRect.bottom - lineSegmentSize)
        borderPath.lineTo(cropRect.right, cropRect.bottom)
        borderPath.lineTo(cropRect.right - lineSegmentSize, cropRect.bottom)
        borderPath.moveTo(cropRect.left + lineSegmentSize, cropRect.bottom)
        borderPath.lineTo(cropRect.left, cropRect.bottom)
        borderPath.lineTo(cropRect.left, cropRect.bottom - lineSegmentSize)
    }

    /**
     * 裁剪框是否完全位于图片内
     */
    fun isCropInsideImage(): Boolean {
        // False when no crop rect exists yet, i.e. before the first draw.
        if (cropRect == null) {
            return false
        }
        val image = displayInfo.toRectF()
        return image.contains(this.cropRect!!)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // A recycled bitmap is skipped, but the mask and border are still drawn.
        bitmap?.let { bmp ->
            if (!bmp.isRecycled) {
                canvas.save()
                canvas.drawBitmap(
                    bmp,
                    displayBitmapMatrix,
                    bitmapPaint
                )
                canvas.restore()
            }
        }
        drawMask(canvas)
    }

    fun drawMask(canvas: Canvas) {
        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()
        if (cropRect == null) {
            // Default crop: a square centred on cropMoveMaxRect with side 60% of the image's
            // shorter displayed side at fit scale.
            val cropRect = RectF()
            val maxRect: RectF = this.cropMoveMaxRect
            val centerX: Float = maxRect.left + maxRect.width() / 2f
            val centerY: Float = maxRect.top + maxRect.height() / 2f

            val matrixInfo = MatrixInfo.fromMatrix(initialMatrix)
            // A 2000x1000 bitmap at scale 0.54 gives 540, so the default side is 324.
            val initialWidth: Float = min(imageSize.getHeight(), imageSize.getWidth()) * matrixInfo.scaleX
            val cropPendingWidth = initialWidth * 0.6f
            cropRect.left = centerX - cropPendingWidth / 2f
            cropRect.top = centerY - cropPendingWidth / 2f
            cropRect.right = cropRect.left + cropPendingWidth
            cropRect.bottom = cropRect.top + cropPendingWidth
            setRectF(cropRect)
        }
        // The dark mask is drawn in its own layer so CLEAR clears only the mask inside the crop
        // rect, letting the bitmap show through. The xfermode is reset so the next full-rect draw
        // is not CLEAR.
        val layerId: Int = canvas.saveLayer(0f, 0f, w, h, this.maskPaint)
        canvas.drawRect(0f, 0f, w, h, this.maskPaint)
        this.maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        canvas.drawRect(cropRect!!, this.maskPaint)
        this.maskPaint.xfermode = null
        canvas.restoreToCount(layerId)
        canvas.drawPath(borderPath, borderPaint)
    }

    /**
     * Always returns true so the view keeps receiving the whole gesture stream.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                this.lastX = event.x
                this.lastY = event.y
                // Move wins over resize; corner squares are checked only when the down is outside
                // moveRectF.
                if (this.moveRectF.contains(this.lastX, this.lastY)) {
                    curMode = 1
                    invalidate()
                } else {
                    when {
                        this.scaleLtRect.contains(this.lastX, this.lastY) -> cropTouchAnchorId = 0
                        this.scaleRtRect.contains(this.lastX, this.lastY) -> cropTouchAnchorId = 1
                        this.scaleRbRect.contains(this.lastX, this.lastY) -> cropTouchAnchorId = 2
                        this.scaleLbRect.contains(this.lastX, this.lastY) -> cropTouchAnchorId = 3
                    }
                    // cropTouchAnchorId is -1 here unless a corner was hit, because up and cancel
                    // reset it.
                    if (this.cropTouchAnchorId >= 0) {
                        curMode = 2
                    }
                }
            }
            MotionEvent.ACTION_POINTER_DOWN ->
                if (2 == event.pointerCount) {
                    curMode = 3
                    gestureDetector.onTouchEvent(event)
                    return true
                }
            MotionEvent.ACTION_MOVE -> {
                // Deltas are measured from the previous event, since lastX and lastY are updated
                // after each move.
                val dx: Float = event.x - this.lastX
                val dy: Float = event.y - this.lastY
                when (curMode) {

                    // 移动裁剪框
                    1 -> moveCropRect(dx, dy)

                    2 -> // 缩放裁剪框
                        resizeCropRect(dx, dy)

                }
                this.lastX = event.x
                this.lastY = event.y

                // Moves reach the detector in every mode; its lineTo handler decides whether
                // translation applies.
                gestureDetector.onTouchEvent(event)
                return true
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Resets the mode before adjustDisplayMatrix and notifies the listener last, so it
                // sees the image in its settled place.
                invalidate()
                curMode = 0
                cropTouchAnchorId = -1
                adjustDisplayMatrix()
                statusChangeListener?.onStatusChange()
            }
        }
        // Down, up, cancel and other pointer events reach the detector here.
        gestureDetector.onTouchEvent(event)
        return true
    }

    interface StatusChangeListener {
        fun onStatusChange()
    }

    /**
     * Called once on each up or cancel; null until set.
     */
    private var statusChangeListener: StatusChangeListener? = null

    fun setStatusChangeListener(statusChangeListener: StatusChangeListener) {
        this.statusChangeListener = statusChangeListener
    }

    companion object
}
