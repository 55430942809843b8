/*
 * Shows an image that the user paints over with eraser strokes, pans and zooms, and whose
 * lightness can be changed. setMat must come first: it builds the original and display bitmaps,
 * and most other paths dereference them with !!. A finished stroke is converted from view to image
 * coordinates and appended to pointStepList. Every redraw then replays the whole list into a
 * transparent mask bitmap under lock (usually on Dispatchers.IO), draws the original plus the mask
 * into a fresh bitmap, and writes that through the lightness filter into displayBitmap. Touch
 * input sets bit flags in curMode, which both the stroke code and the gesture callbacks check.
 */
package com.midero.homeschool.imageprocess.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.RectF
import android.util.AttributeSet
import android.util.SizeF
import android.view.MotionEvent
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.midero.homeschool.BaseActivity
import com.midero.homeschool.imageprocess.bean.EraserHistory
import com.midero.homeschool.imageprocess.ui.CustomGestureDetector
import com.midero.homeschool.imageprocess.ui.MatrixInfo
import com.midero.homeschool.imageprocess.viewmodel.ProcessMode
import com.midero.homeschool.imageprocess.viewmodel.ProcessorViewModel
import com.midero.toolkit.util.dpToPxFloat
import com.qfleng.cvkit.CvHelper
import com.qfleng.cvkit.cv.Mat

import shape.PathSink

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.LazyThreadSafetyMode

/**
 * A custom View that draws displayBitmap through viewMatrix. While a stroke is being drawn, it
 * also draws the live stroke and a magnified square of the area around the finger.
 */
class ProcessorImageView @JvmOverloads constructor(
    val ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(ctx, attrs, defStyleAttr) {
    /**
     * Notified from finishStroke each time a stroke ends, even if no history entry was recorded.
     */
    interface OptListener {
        fun onChanged()
    }

    companion object {
        /**
         * Picks the largest scale at which the whole image fits the view. Example: a 1000x2000
         * image in a 500x500 view gives hFit 0.5 and vFit 500/1000 = 0.5, so the result is 0.25
         * (height-bound). A 1000x500 image gives vFit 500/250 = 2, so the result stays 0.5
         * (width-bound).
         */
        fun calcFitScale(
            imageWidth: Float,
            imageHeight: Float,
            viewWidth: Float,
            viewHeight: Float
        ): Float {
            val hFit = viewWidth / imageWidth
            val vFit = viewHeight / (hFit * imageHeight)
            return if (vFit <= 1) {
                hFit * vFit
            } else {
                hFit
            }
        }

        /**
         * Same as calcFitScale, using the bitmap's pixel size as the image size.
         */
        fun computeFitScale(oriBitmap: Bitmap, viewWidth: Float, viewHeight: Float): Float {
            return calcFitScale(
                oriBitmap.width.toFloat(), oriBitmap.height.toFloat(), viewWidth, viewHeight
            )
        }
    }

    private val overlayPaint = Paint()
    private val bitmapPaint = Paint()
    val eraserPaint = Paint()
    private val clipPath = Path()
    private val tempMatrix = Matrix()
    /**
     * Half the side length of the square magnifier drawn in the top-left corner while erasing.
     */
    private val radius by lazy {
        ctx.dpToPxFloat(50f)
    }
    private val magnifyScale = 2f
    /**
     * Fit-and-center transform from image pixels to view pixels; only updateDisplayTransform
     * changes it.
     */
    private val imageMatrix = Matrix()
    /**
     * imageMatrix plus the user's pan and zoom; used to draw the image and to convert strokes and
     * touch points into image coordinates.
     */
    private val viewMatrix = Matrix()
    val minScaleSize = SizeF(ctx.dpToPxFloat(30f), ctx.dpToPxFloat(30f))
    /**
     * Guards creation of, and drawing into, the eraser mask bitmap and canvas, which are touched
     * from both the IO and Main dispatchers.
     */
    private val lock = Any()

    /**
     * Finished strokes in image coordinates, replayed in insertion order, so later strokes paint
     * over earlier ones.
     */
    var pointStepList = mutableListOf<EraserHistory>()

    // 位标志：1 平移，2 缩放，4 绘制擦除路径
    @Volatile
    var curMode = 0
    // 1 白色画笔，2 取色擦除，其他 移动
    var eraserType = 0
    /**
     * The stroke in progress, in view coordinates; non-null only between startStroke and
     * finishStroke.
     */
    var curEraserPath: Path? = null
    /**
     * Stroke width in view pixels; each history entry stores this width divided by the current
     * zoom.
     */
    var gEraserSize: Float
        private set

    fun setEraserSize(size: Float) {
        gEraserSize = size
        eraserPaint.strokeWidth = size
    }

    var lastX: Float = 0f
    var lastY: Float = 0f
    private var touchX = 0
    private var touchY = 0

    //显示用的位图
    var displayBitmap: Bitmap? = null
    /**
     * The fit scale computed by updateDisplayTransform; setMat resets it to 0 before recomputing.
     */
    var bitmapScale: Float = 0f
        private set
    var bitmapOffset: SizeF? = null
    private var optListener: OptListener? = null

    fun setOptListener(optListener: OptListener) {
        this.optListener = optListener
    }

    //作原始图
    var oriBitmap: Bitmap? = null
    var mat: Mat? = null
        private set
    var eraserMaskBitmap: Bitmap? = null
    var eraserMaskCanvas: Canvas? = null
    var curEraserHistory: EraserHistory? = null
    @Volatile
    var eraserOut = false

    /**
     * Requires the view's context to be a BaseActivity; the cast fails otherwise.
     */
    val viewModel: ProcessorViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ViewModelProvider(ctx as BaseActivity).get(ProcessorViewModel::class.java)
    }

    /**
     * Undoes only the scale and translation of viewMatrix, so it assumes no rotation or skew.
     * Example: translateX 100 and scaleX 2 map view x 300 to image x 100.
     */
    private fun mapViewPointToImage(x: Float, y: Float): PointF {
        val matinfo = MatrixInfo.fromMatrix(viewMatrix)
        val imageX = (x - matinfo.translateX) / matinfo.scaleX
        val imageY = (y - matinfo.translateY) / matinfo.scaleY
        return PointF(imageX, imageY)
    }

    /**
     * The draw filter turns on anti-aliasing and bitmap filtering for everything drawn on the
     * returned canvas.
     */
    private fun createCanvasOn(bitmap: Bitmap): Canvas {
        val canvas = Canvas()
        canvas.drawFilter = PaintFlagsDrawFilter(
            0,
            Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
        )
        canvas.setBitmap(bitmap)
        return canvas
    }

    /**
     * Recreates the mask when it does not exist yet or when its size no longer matches oriBitmap,
     * for example after setMat loads a different size. oriBitmap must be non-null. The monitor is
     * reentrant, so callers that already hold lock can call this.
     */
    private fun ensureEraserMaskCanvas(): Canvas = synchronized(lock) {
        fun create() {
            eraserMaskBitmap?.recycle()
            eraserMaskBitmap = Bitmap.createBitmap(
                oriBitmap!!.width, oriBitmap!!.height,
                Bitmap.Config.ARGB_8888
            )
            eraserMaskBitmap!!.setHasAlpha(true)
            eraserMaskCanvas = createCanvasOn(eraserMaskBitmap!!)
        }
        if (null == eraserMaskCanvas) {
            create()
        }
        if (eraserMaskBitmap!!.width != oriBitmap!!.width || eraserMaskBitmap!!.height != oriBitmap!!.height) {
            create()
        }
        eraserMaskCanvas!!
    }

    /**
     * Replays all strokes into the mask, recomposites displayBitmap and repaints, all in a
     * coroutine on the ViewModel's scope.
     */
    private fun redrawAllEraserPaths() {
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            drawEraserPaths(pointStepList)
            applyEraserMask()
            invalidate()
        }
    }

    /**
     * Round-trips through a Mat so CvHelper can shift lightness; the temporary Mat is released
     * afterwards.
     */
    private fun applyLightness(src:Bitmap, dst:Bitmap, lightness:Int) {
        val mat = Mat()
        CvHelper.bitmapToMat(src, mat)
        CvHelper.adjustLightness(mat, lightness)
        CvHelper.matToBitmap(mat, dst)
        mat.release()
    }

    /**
     * In BW mode every stroke is painted white; otherwise each stroke uses its oriPickColor. The
     * list is copied on the caller's thread before switching to IO, so strokes added during the
     * replay are not iterated. An empty list just clears the mask, without switching threads.
     */
    private suspend fun drawEraserPaths(list: List<EraserHistory>) {
        val drawEraserPath: (canvas: Canvas, eh: EraserHistory) -> Unit = { canvas, eh ->
            val p = Paint(eh.paint)
            if (ProcessMode.BW == viewModel.processMode) {
                p.color = Color.WHITE
            } else {
                p.color = eh.oriPickColor
            }
            canvas.drawPath(eh.path, p)
        }
        if (list.isEmpty()) {
            synchronized(lock) { ensureEraserMaskCanvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR) }
        } else {
            val snapshot = list.toList()
            withContext(Dispatchers.IO) {
                synchronized(lock) {
                    val canvas = ensureEraserMaskCanvas()
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                    for (eraserHistory in snapshot) {
                        drawEraserPath(canvas, eraserHistory)
                    }
                }
            }
        }
    }

    var lightnessIncrement = 0

    /**
     * The eraser paint stays transparent until a stroke gives it a colour, and finishStroke sets
     * it back to transparent.
     */
    init {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        overlayPaint.isAntiAlias = true
        overlayPaint.color = Color.parseColor("#CC000000")
        bitmapPaint.isAntiAlias = true
        gEraserSize = ctx.dpToPxFloat(4f)
        eraserPaint.isAntiAlias = true
        eraserPaint.strokeWidth = gEraserSize
        eraserPaint.style = Paint.Style.STROKE
        eraserPaint.color = Color.TRANSPARENT
        eraserPaint.strokeCap = Paint.Cap.ROUND
        eraserPaint.pathEffect = CornerPathEffect(ctx.dpToPxFloat(20f))
    }

    /**
     * Created on first touch. Scale callbacks apply only when curMode has bit 2 set, and translate
     * callbacks only when bit 1 is set, so gestures are ignored while a stroke is being drawn.
     */
    private val gestureDetector: CustomGestureDetector by lazy {
        CustomGestureDetector(ctx, object : PathSink {
            override fun conicTo(scaleFactor: Float, focusX: Float, focusY: Float) {
                if (2 != (curMode and 2)) {
                    return
                }
                viewMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY)
                invalidate()
            }

            override fun lineTo(dx: Float, dy: Float) {
                if (1 != (curMode and 1)) {
                    return
                }
                viewMatrix.postTranslate(dx, dy)
                invalidate()
            }

            override fun quadTo(startX: Float, startY: Float, velocityX: Float, velocityY: Float) {
            }
        })
    }

    /**
     * Stores the live path in image coordinates by transforming it with the inverse of viewMatrix,
     * and divides the width by the zoom so the stroke keeps its on-screen thickness. Example:
     * gEraserSize 12 px at scaleX 3 is stored as 4 image px. curEraserPath must be non-null.
     */
    private fun configureHistoryPath(history: EraserHistory) {
        val matinfo = MatrixInfo.fromMatrix(viewMatrix)
        history.path.reset()
        history.path.set(curEraserPath!!)
        history.width =
            gEraserSize / matinfo.scaleX
        history.paint.set(eraserPaint)
        history.paint.strokeWidth = history.width
        history.matrix.reset()
        viewMatrix.invert(history.matrix)
        history.path.transform(history.matrix)
    }

    /**
     * Commits the stroke when a history entry exists, then always rebuilds the mask and notifies
     * the listener.
     */
    private fun finishStroke(x: Float, y: Float) {
        curEraserHistory?.let { eh ->
            configureHistoryPath(eh)
            pointStepList.add(eh)
            curEraserPath = null
        }
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            drawEraserPaths(pointStepList)
            applyEraserMask()
            invalidate()
        }
        optListener?.onChanged()
        eraserPaint.color = Color.TRANSPARENT
    }

    private fun startStroke(x: Float, y: Float) {
        curEraserPath = Path()
        lastX = x
        lastY = y
        curEraserPath!!.moveTo(x, y)
    }

    /**
     * Centers the fitted image. Example: a 1000x500 bitmap in a 500x500 view has scale 0.5 and
     * offset (0, 125). viewMatrix is reset to the fit, so any pan or zoom is discarded.
     */
    private fun updateDisplayTransform() {
        val vw = this.width.toFloat()
        val vh = this.height.toFloat()
        displayBitmap?.apply {
            if (!isRecycled) {
                val bw = width.toFloat()
                val bh = height.toFloat()

                bitmapScale = computeFitScale(this, vw, vh)
                bitmapOffset = SizeF((vw - bw * bitmapScale) / 2, (vh - bh * bitmapScale) / 2)
                imageMatrix.reset()
                imageMatrix.postScale(bitmapScale, bitmapScale)
                imageMatrix.postTranslate(bitmapOffset!!.width, bitmapOffset!!.height)
            }
        }
        viewMatrix.reset()
        viewMatrix.set(imageMatrix)
    }

    /**
     * Builds the composite at the original image size: the original first, then the mask on top.
     * The result goes through the lightness filter into displayBitmap. oriBitmap and displayBitmap
     * must both be set.
     */
    private fun applyEraserMask() {
        val matrix = Matrix()
        val bitmap =
            Bitmap.createBitmap(oriBitmap!!.width, oriBitmap!!.height, Bitmap.Config.ARGB_8888)
        bitmap.setHasAlpha(true)
        val canvas = createCanvasOn(bitmap)
        canvas.drawBitmap(oriBitmap!!, matrix, bitmapPaint)
        eraserMaskBitmap?.let { mask ->
            if (!mask.isRecycled) {
                canvas.drawBitmap(mask, matrix, bitmapPaint)
            }
        }
        applyLightness(bitmap, displayBitmap!!, lightnessIncrement)
    }

    /**
     * Draw order is image, then the live stroke on a layer with alpha 250, then the magnifier when
     * bit 4 (drawing) is set.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        displayBitmap?.apply {
            if (!isRecycled) {
                canvas.drawBitmap(this, viewMatrix, bitmapPaint)
            }
        }
        if (null != curEraserPath) {
            val layer =
                canvas.saveLayerAlpha(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), 250)
            canvas.drawPath(curEraserPath!!, eraserPaint)
            canvas.restoreToCount(layer)
        }
        // The translation puts the touch point at the center of the clipped square. Example:
        // radius 150, touch (400, 300) and scale 2 give a translate of (-650, -450), so 400*2 -
        // 650 = 150.
        if (4 == (curMode and 4)) {
            clipPath.reset()
            clipPath.addRect(RectF(0f, 0f, radius * 2, radius * 2), Path.Direction.CW)
            canvas.clipPath(clipPath)
            canvas.translate(radius - touchX * magnifyScale, radius - touchY * magnifyScale)

            tempMatrix.reset()
            tempMatrix.set(viewMatrix)
            tempMatrix.postScale(magnifyScale, magnifyScale)
            canvas.drawBitmap(displayBitmap!!, tempMatrix, null)
            // The live path is already in view coordinates, so it only needs the magnification,
            // not viewMatrix.
            tempMatrix.reset()
            tempMatrix.postScale(magnifyScale, magnifyScale)
            val path = Path()
            path.set(curEraserPath!!)
            path.transform(tempMatrix)
            val tmpPaint = Paint()
            tmpPaint.set(eraserPaint)
            tmpPaint.strokeWidth = tmpPaint.strokeWidth * magnifyScale
            canvas.drawPath(path, tmpPaint)
        }
    }

    /**
     * Recomposites on IO with the new lightness; the mask is not redrawn because the strokes
     * themselves are unchanged.
     */
    fun modifyLightness(lightness: Int) {
        lightnessIncrement = lightness
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                applyEraserMask()
            }
            invalidate()
        }
    }

    /**
     * Type 1 paints white, type 2 picks its colour from the image, and any other value pans with
     * one finger.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.actionMasked
        val x = event.getX()
        val y = event.getY()
        touchX = event.getX().toInt()
        touchY = event.getY().toInt()
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                when (eraserType) {
                    1 -> {
                        curMode = 4
                        curEraserHistory = EraserHistory()
                        eraserPaint.color = Color.WHITE
                        curEraserHistory!!.oriPickColor = Color.WHITE
                        curEraserHistory!!.pickColor = Color.WHITE
                        startStroke(x, y)
                    }
                    // The colour is picked asynchronously, so the stroke may already be finished
                    // or replaced when the pick completes. The local val keeps the entry this
                    // touch created.
                    2 -> {
                        curMode = 4
                        curEraserHistory = EraserHistory()
                        startStroke(x, y)
                        val curEraserHistory = this.curEraserHistory!!
                        viewModel.viewModelScope.launch(Dispatchers.Main) {
                            val history = pointStepList.toList()
                            withContext(Dispatchers.IO) {
                                val pos = mapViewPointToImage(x, y)
                                curEraserHistory!!.pickColor =
                                    viewModel.pickColor(pos.x.toInt(), pos.y.toInt(), displayBitmap!!)
                                val eraserMaskCanvas = ensureEraserMaskCanvas()
                                val maskColor = viewModel.pickColor(
                                    pos.x.toInt(),
                                    pos.y.toInt(),
                                    eraserMaskBitmap!!
                                )
                                // On an already-erased spot, the stroke reuses the source colour
                                // of the latest matching stroke. If there is none, the lightness
                                // shift is removed from the displayed colour, clamped at 0.
                                // Example: rgb(120, 80, 10) with lightness 20 gives (100, 60, 0).
                                if (maskColor != Color.TRANSPARENT) {
                                    history.findLast {
                                        it.oriPickColor == maskColor
                                    }.apply {
                                        if (null != this) {
                                            curEraserHistory!!.oriPickColor = this.oriPickColor
                                        } else {
                                            var r =
                                                Color.red(curEraserHistory!!.pickColor) - lightnessIncrement
                                            var g =
                                                Color.green(curEraserHistory!!.pickColor) - lightnessIncrement
                                            var b =
                                                Color.blue(curEraserHistory!!.pickColor) - lightnessIncrement
                                            if (r < 0) r = 0
                                            if (g < 0) g = 0
                                            if (b < 0) b = 0
                                            curEraserHistory!!.oriPickColor = Color.argb(
                                                Color.alpha(maskColor),
                                                r, g, b
                                            )
                                        }
                                    }
                                } else {
                                    curEraserHistory!!.oriPickColor =
                                        viewModel.pickColor(pos.x.toInt(), pos.y.toInt(), oriBitmap!!)
                                }
                            }
                            // If the stroke is still live, only the paint colour changes.
                            // Otherwise it was committed with the colour unknown, so all strokes
                            // are replayed.
                            if (curEraserHistory === this@ProcessorImageView.curEraserHistory && null != curEraserPath) {
                                eraserPaint.color = curEraserHistory!!.pickColor
                            } else {
                                redrawAllEraserPaths()
                            }
                        }
                    }
                    else -> curMode = 1
                }
            }
            // A second finger ends any stroke and switches to combined pan and zoom.
            MotionEvent.ACTION_POINTER_DOWN -> {
                if (4 == (curMode and 4)) {
                    curMode = 0
                    finishStroke(lastX, lastY)
                }
                if (2 == event.pointerCount) {
                    curMode = 1 or 2
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (4 == (curMode and 4)) {
                    if (curEraserPath!!.isEmpty) {
                        curEraserPath!!.moveTo(x, y)
                    } else {
                        // Smooths the stroke by curving through midpoints. Example: last point (0,
                        // 0) and new point (10, 4) give control point (0, 0) and end point (5, 2).
                        curEraserPath!!.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2)
                    }
                    lastX = x
                    lastY = y
                    invalidate()
                }
                gestureDetector.onTouchEvent(event)
                // Returns here so the move event is not passed to the gesture detector a second
                // time below.
                return true
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (4 == (curMode and 4)) {
                    finishStroke(x, y)
                }
                invalidate()
                curMode = 0
            }
        }
        gestureDetector.onTouchEvent(event)
        return true
    }

    /** A copy of what the view shows: the image with its eraser strokes and lightness. */
    fun resultBitmap(): Bitmap = displayBitmap!!.copy(Bitmap.Config.ARGB_8888, false)

    /**
     * Public entry to replay all strokes and recomposite, for example after processMode changes
     * the stroke colours.
     */
    fun reDrawEraser() {
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            drawEraserPaths(pointStepList)
            applyEraserMask()
            invalidate()
        }
    }

    /**
     * Recycles the previous bitmaps and creates new ones at the Mat's size. It then refits the
     * image to the view, which drops pan and zoom, and replays the existing strokes onto the new
     * image.
     */
    fun setMat(oriMat: Mat) {
        mat = oriMat
        oriBitmap?.recycle()
        oriBitmap = Bitmap.createBitmap(oriMat.width(), oriMat.height(), Bitmap.Config.ARGB_8888)
        CvHelper.matToBitmap(oriMat, oriBitmap!!)
        displayBitmap?.recycle()
        displayBitmap = Bitmap.createBitmap(oriMat.width(), oriMat.height(), Bitmap.Config.ARGB_8888)
        bitmapScale = 0f
        updateDisplayTransform()
        redrawAllEraserPaths()
    }
}
