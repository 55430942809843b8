/*
 * An abstract RecyclerView base plus two decorations that reserve gaps around children.
 * RecyclerView asks each decoration for per-child offsets in getItemOffsets, then calls onDraw to
 * paint. SimpleListItemDecoration keeps placement flags, orientation and a drawing switch as
 * mutable state, set through chainable setters returning the same instance.
 */
package com.midero.homeschool.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.midero.homeschool.util.dpToPx

abstract class BaseRecyclerView : RecyclerView {
    companion object {
        // Bit flags selecting where list dividers are placed
        val PLACE_TOP = 1
        val PLACE_MIDDLE = 2
        val PLACE_BOTTOM = 4
        /**
         * Each flag is its own bit, so they combine with or: PLACE_TOP or PLACE_MIDDLE is 3.
         */
        val PLACE_RIGHT = 16
        val PLACE_LEFT = 8
    }

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {}

    /**
     * Generic holder pairing an integer type with a nullable value and nullable extra data.
     */
    class SimpleTypeListItem<T, F> {
        var type: Int = 0
        var value: T? = null
        var extra: F? = null
    }

    class SimpleListItemDecoration : RecyclerView.ItemDecoration {
        private val context: Context
        private val paint: Paint
        /**
         * All four offsets stay 0, so drawn bars span exactly the parent's padded width.
         */
        private val topOffset: Int = 0
        private val endOffset: Int = 0
        private val bottomOffset: Int = 0
        private val startOffset: Int = 0
        private val dividerSize: Int
        private var drawEnabled: Boolean = false
        private var flags: Int = 0
        private var orientation: Int = 0

        /**
         * Starts with dividers between items only, vertical layout and painting off; a color of 0
         * makes the paint fully transparent.
         */
        @JvmOverloads
        constructor(context: Context, dp: Float, color: Int = 0) {
            this.flags = PLACE_MIDDLE
            this.orientation = LinearLayout.VERTICAL
            this.paint = Paint(Paint.ANTI_ALIAS_FLAG)
            this.paint.color = color
            this.paint.style = Paint.Style.FILL
            this.context = context
            this.dividerSize = context.dpToPx(dp)
            this.paint.isAntiAlias = true
        }

        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            // Offsets are reserved even while drawing is off, leaving blank gaps.
            if (drawEnabled) {
                drawDividers(canvas, parent)
            }
        }

        fun setFlags(flags: Int): SimpleListItemDecoration {
            this.flags = flags
            return this
        }

        fun enableDrawing(): SimpleListItemDecoration {
            this.drawEnabled = true
            return this
        }

        fun setOrientation(orientation: Int): SimpleListItemDecoration {
            this.orientation = orientation
            return this
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (orientation == LinearLayout.HORIZONTAL) {
                getHorizontalItemOffsets(outRect, view, parent, state)
            } else {
                getVerticalItemOffsets(outRect, view, parent, state)
            }
        }

        fun getHorizontalItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val pos = parent.getChildAdapterPosition(view)
            if (pos == 0) {
                // A one-item list takes only this branch, so even with PLACE_RIGHT its right edge
                // gets no gap.
                outRect[if (PLACE_LEFT == flags and PLACE_LEFT) dividerSize else 0, 0, 0] = 0
            } else if (pos == parent.adapter!!.itemCount - 1) {
                // With flags 18 (MIDDLE or RIGHT) the last item gets dividerSize on both left and
                // right, while middle items get it on the left only.
                outRect[if (PLACE_MIDDLE == flags and PLACE_MIDDLE) dividerSize else 0, 0, if (PLACE_RIGHT == flags and PLACE_RIGHT) dividerSize else 0] = 0
            } else {
                outRect[if (PLACE_MIDDLE == flags and PLACE_MIDDLE) dividerSize else 0, 0, 0] = 0
            }
        }

        fun getVerticalItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val pos = parent.getChildAdapterPosition(view)
            if (pos == 0) {
                // With the default PLACE_MIDDLE the first item gets no top gap and every later
                // item gets dividerSize above it.
                outRect[0, if (PLACE_TOP == flags and PLACE_TOP) dividerSize else 0, 0] = 0
            } else if (pos == parent.adapter!!.itemCount - 1) {
                outRect[0, if (PLACE_MIDDLE == flags and PLACE_MIDDLE) dividerSize else 0, 0] = if (PLACE_BOTTOM == flags and PLACE_BOTTOM) dividerSize else 0
            } else {
                outRect[0, if (PLACE_MIDDLE == flags and PLACE_MIDDLE) dividerSize else 0, 0] = 0
            }
        }

        /**
         * Paints a bar of dividerSize height just below each attached child's bottom margin,
         * across the parent's padded width; flags and orientation are not checked here.
         */
        protected fun drawDividers(canvas: Canvas, parent: RecyclerView) {
            val left = parent.paddingLeft + this.startOffset
            val right = parent.measuredWidth - parent.paddingRight + this.endOffset
            val childCount = parent.childCount

            for (i in 0..childCount - 1) {
                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams

                val top = child.bottom + params.bottomMargin + this.topOffset
                canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(),
                        (top + this.dividerSize + this.bottomOffset).toFloat(), this.paint)
            }
        }
    }

    /**
     * Spaces grid cells so every gap between columns and between rows equals spacing, with no
     * outer left, right or top margin.
     */
    class GridSpacingItemDecoration(ctx: Context, dp: Float, private val spanCount: Int) : RecyclerView.ItemDecoration() {
        private val spacing: Int

        init {
            this.spacing = ctx.dpToPx(dp)
        }

        /**
         * Draws nothing; the spacing stays as empty offsets.
         */
        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // The column is position modulo spanCount, so position 7 with 3 spans is column 1.
            val column = position % this.spanCount

            val x1 = column * this.spacing / this.spanCount
            // With spacing 12 and 3 spans, columns get left/right 0/8, 4/4 and 8/0, so each inner
            // gap adds up to 12.
            val x2 = this.spacing - (column + 1) * this.spacing / this.spanCount
            outRect.left = x1
            outRect.right = x2

            // Only items past the first row get a top gap, so rows are separated by exactly
            // spacing.
            if (position >= this.spanCount) {
                outRect.top = this.spacing
            }
        }

    }
}
