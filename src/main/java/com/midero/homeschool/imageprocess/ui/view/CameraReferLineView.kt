/*
 * Draws a camera framing overlay underneath its child views: a faint three-by-three grid, a
 * translucent black board along the bottom with rounded shoulders, and a hint label on a coloured
 * rounded box. draw() paints the grid, board and label, then lets the layout draw its children. It
 * builds the grid from the canvas size if nothing has built it yet. setBottomBoardHeight sets the
 * board and limits the grid to the camera area above it. setRotation reads that board height to
 * place the label, so it should be called afterwards.
 */
package com.midero.homeschool.imageprocess.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.midero.homeschool.R
import com.midero.toolkit.util.dpToPxFloat
import com.midero.toolkit.util.spToPxFloat

/**
 * 相机拍摄参照线
 */
class CameraReferLineView @JvmOverloads constructor(
    val ctx: Context,
    set: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(ctx, set, defStyleAttr) {

    companion object {
        /**
         * The board fills the bottom bottomHeight pixels, with a straight top edge at height -
         * bottomHeight. Each top corner curves up by radius to meet the side, so the area above it
         * looks rounded. Example: height 1000, bottomHeight 200 and radius 40 give top 760 and a
         * straight edge at y 800, running from x 40 to width - 40.
         */
        fun buildBoardPath(width: Float, height: Float, bottomHeight: Float, radius: Float): Path {
            val paddingLeft = 0f
            val paddingRight = 0f
            val radiusLeft = radius
            val radiusRight = radius
            val top = height - bottomHeight - radius
            val bottom = height
            val left = 0f
            val right = width
            return Path().apply {
                reset()
                //左上
                moveTo(left, top)
                quadTo(left + paddingLeft, top + radiusLeft, left + paddingLeft + radiusLeft, top + radiusLeft)
                //顶部线条
                lineTo(right - paddingRight - radiusRight, top + radiusLeft)
                //右上
                quadTo(right, top + radiusLeft, right, top)
                //右下
                lineTo(right, bottom)
                //左下
                lineTo(left, bottom)
                lineTo(left, top)
                close()
            }
        }

        /**
         * Side version of the same shape. It fills the right sideWidth pixels with a straight edge
         * at width - sideWidth, and its corners reach radius further left at the top and bottom.
         * Example: width 1000, sideWidth 150 and radius 40 give left 810 and an edge at x 850.
         */
        fun buildSideBoardPath(width: Float, height: Float, sideWidth: Float, radius: Float): Path {
            val paddingTop = 0f
            val paddingBottom = 0f
            val radiusTop = radius
            val radiusBottom = radius
            val right = width
            val bottom = height
            val top = 0f
            val left = right - sideWidth - radius
            return Path().apply {
                reset()
                moveTo(left, bottom)
                quadTo(left + radiusBottom, bottom, left + radiusBottom, bottom - radiusBottom - paddingBottom)

                lineTo(left + radiusTop, top + radiusTop + paddingTop)
                quadTo(left + radiusTop, top, left, top)

                lineTo(right, top)
                lineTo(right, bottom)
                lineTo(left, bottom)
                close()
            }
        }
    }

    val referPath = Path()
    val boardPath = Path()
    val textPaint = Paint()
    val boardPaint = Paint()
    val borderPaint = Paint()
    /**
     * Stays 0 until setBottomBoardHeight runs. setRotation uses it to centre the label on the
     * camera area.
     */
    var boardHeight = 0f

    val hintStr = "保持题目与参考线平行"
    val radius :Float by lazy { dpToPxFloat(ctx,15f) }

    val txtRectF = RectF()
    val textPath = Path()

    /**
     * Full line height (fontMetrics bottom minus top) and width of hintStr, both measured once in
     * init. They size the label box.
     */
    var txtHeight = 0f
    var txtWidth = 0f

    val hintTextBgColor:Int by lazy { ctx.resources.getColor(R.color.colorAccent) }
    val hintTextColor:Int by lazy { ctx.resources.getColor(R.color.font_color_primary) }

    init {
        setWillNotDraw(false)// 不会默认执行onDraw方法

        textPaint.apply {
            isAntiAlias = true
            color = Color.WHITE
            textSize = spToPxFloat(ctx, 13f)
        }.let {
            txtHeight = it.fontMetrics.run {
                bottom-top
            }
            txtWidth = it.measureText(hintStr)
        }

        boardPaint.apply {
            isAntiAlias = true
            color = Color.BLACK
            alpha = 210
            style = Paint.Style.FILL
        }

        borderPaint.apply {
            isAntiAlias = true
            strokeWidth = dpToPxFloat(ctx, 2f)
            strokeJoin = Paint.Join.ROUND
            style = Paint.Style.STROKE
            color = Color.WHITE
            alpha = 50
        }

    }

    /**
     * The paint is reused for both draws. It takes the background colour for the box first and
     * then the text colour, so the order matters. The offset of a quarter line height moves the
     * text baseline below the path, so the glyphs sit roughly centred in the box.
     */
    private fun drawHintText(canvas: Canvas){
        val bgRadius = dpToPxFloat(ctx, 4f)
        textPaint.color = hintTextBgColor
        canvas.drawRoundRect(txtRectF,bgRadius,bgRadius,textPaint)

        textPaint.color = hintTextColor
        canvas.drawTextOnPath(hintStr,textPath,0f,txtHeight/4f,textPaint)
    }

    /**
     * Splits the area into thirds with two vertical and two horizontal lines. For example, width
     * 900 and height 600 put lines at x 300 and 600 and at y 200 and 400.
     */
    private fun buildGridPath(width: Float, height: Float) {
        val xSplit = 3
        val ySplit = 3
        val unitX = width / xSplit
        val unitY = height / ySplit

        referPath.apply {
            reset()
            moveTo(unitX, 0f)
            lineTo(unitX, height)
            moveTo(unitX * 2, 0f)
            lineTo(unitX * 2, height)

            moveTo(0f, unitY)
            lineTo(width, unitY)
            moveTo(0f, unitY * 2)
            lineTo(width, unitY * 2)
            close()
        }

    }

    override fun draw(canvas: Canvas) {

        val width = canvas.width.toFloat()
        val height = canvas.height.toFloat()

        // The grid is built from the canvas size only while it is empty. A grid already set by
        // setBottomBoardHeight covers just the camera area and is kept.
        if (referPath.isEmpty) {
            buildGridPath(width, height)
        }
        canvas.drawPath(referPath, borderPaint)

        canvas.drawPath(boardPath, boardPaint)
        drawHintText(canvas)

        // The overlay is drawn first, so child views paint on top of it.
        super.draw(canvas)
    }

    /**
     * Reads the view's current width and height, so it needs to run after layout. Before layout
     * both are 0 and the paths collapse.
     */
    fun setBottomBoardHeight(bottomHeight: Float) {
        boardHeight = bottomHeight

        buildGridPath(width.toFloat(), height - bottomHeight)
        boardPath.reset()
        boardPath.set(buildBoardPath(width.toFloat(), height.toFloat(), bottomHeight,radius))
        invalidate()
    }

    /**
     * This takes an Int, so it is a separate overload and not View.setRotation(Float). Only 0, 90
     * and 270 move the label. Any other value keeps the previous box and path but still redraws.
     */
    fun setRotation(rotation: Int) {

        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()
        val bgRadius = dpToPxFloat(ctx, 4f)

        when(rotation){
            0->{//竖屏
                val paddingBottom = dpToPxFloat(ctx, 10f)
                // The text baseline sits radius plus 10 dp above the board, centred horizontally.
                // With viewWidth 1080 and txtWidth 260, the text starts at x 410. The box spans
                // half a line height on each side of the baseline, plus bgRadius padding.
                val baseLine = viewHeight - boardHeight -radius-
                    paddingBottom
                val left = viewWidth/2 - txtWidth/2
                val bottom = baseLine - txtHeight/2

                txtRectF.apply {
                    this.left = left-bgRadius
                    top = bottom-bgRadius
                    right = left+txtWidth+bgRadius
                    this.bottom = bottom+txtHeight+bgRadius
                }
                textPath.reset()
                textPath.apply {
                    moveTo(left, baseLine)
                    lineTo(left+txtWidth, baseLine)
                    close()
                }


            }

            90->{
                val paddingLeft = dpToPxFloat(ctx,10f)

                // The box is turned sideways, txtHeight wide and txtWidth tall, and centred on the
                // camera area. It sits 10 dp in from the right edge, and the path runs bottom to
                // top so the text reads upward.
                val centerOnCamera = (viewHeight - boardHeight)/2
                val left = viewWidth-paddingLeft-txtHeight-bgRadius*2
                txtRectF.apply {
                    this.left = left
                    top = centerOnCamera-txtWidth/2-bgRadius
                    right = left+txtHeight+bgRadius*2
                    this.bottom = centerOnCamera+txtWidth/2+bgRadius
                }
                textPath.reset()
                textPath.apply {
                    moveTo(left+bgRadius+txtHeight/2,txtRectF.bottom-bgRadius)
                    lineTo(left+bgRadius+txtHeight/2,txtRectF.top+bgRadius)
                    close()
                }
            }

            270->{
                val paddingLeft = dpToPxFloat(ctx,10f)
                val centerOnCamera = (viewHeight - boardHeight)/2
                // Mirrors the 90 case at 10 dp from the left edge. The path runs top to bottom, so
                // the text reads downward.
                val left = paddingLeft

                txtRectF.apply {
                    this.left = left
                    top = centerOnCamera-txtWidth/2-bgRadius
                    right = left+txtHeight+bgRadius*2
                    this.bottom = centerOnCamera+txtWidth/2+bgRadius
                }
                textPath.reset()
                textPath.apply {
                    moveTo(left+bgRadius+txtHeight/2,txtRectF.top+bgRadius)
                    lineTo(left+bgRadius+txtHeight/2,txtRectF.top+bgRadius+txtWidth)
                    close()
                }

            }
            else -> Unit
        }

        invalidate()
    }

}
