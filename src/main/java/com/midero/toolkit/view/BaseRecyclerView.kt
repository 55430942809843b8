/*
 * Supplies RecyclerView item decorations and a small holder type, nested in an abstract
 * RecyclerView subclass. ColorDividerDecoration reserves gaps around items in getItemOffsets,
 * choosing edges from the bit flags in the companion object. Once enableDividers is called, it
 * also paints a colored strip below each visible child in onDraw. GridSpacingDecoration splits a
 * fixed spacing between grid columns and adds it above every row after the first. Both convert
 * their dp sizes to pixels once, at construction, through dpToPx.
 */
package com.midero.toolkit.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import com.midero.toolkit.util.dpToPx

abstract class BaseRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RecyclerView(context, attrs, defStyle) {

    /**
     * 用于[RecyclerView] item之间显示分割线
     * 默认不绘制分割线，需调用[enableDividers]启用
     * 使用方法：
     * ```
     *   recyclerView.addItemDecoration(
     *          BaseRecyclerView.ColorDividerDecoration(context, 0.4f, Color.parseColor("#d5d5d5"))
     *                   .setFlags(BaseRecyclerView.left) //设置留出间隔的方向，默认为left
     *                   .enableDividers() //设置允许显示
     *   )
     * ```
     * 方向可通过[setOrientation]设置，0为水平，其他为垂直
     */
    class ColorDividerDecoration(private val context: Context, size: Float, @ColorInt color: Int = 0) : RecyclerView.ItemDecoration() {

        private val dividerPaint: Paint
        private val dividerSize: Int
        /**
         * 1 means vertical; setOrientation(0) switches getItemOffsets to the horizontal rules, and
         * any other value keeps the vertical ones.
         */
        private var orientation: Int = 1
        /**
         * Bit set of the companion edge values; init replaces this 0 with left, so the default is
         * a leading gap on every item but the first.
         */
        private var flags: Int = 0
        /**
         * The insets shift the drawn strip: left and right widen or narrow it, top moves it down
         * from the child, and bottom lengthens it.
         */
        private var leftInset: Int = 0
        private var topInset: Int = 0
        private var rightInset: Int = 0
        private var bottomInset: Int = 0
        /**
         * Gates onDraw only; offsets are applied even while this is false, so the gaps appear
         * without a strip.
         */
        private var enabled: Boolean = false

        init {
            flags = BaseRecyclerView.left

            // Pixel thickness used both for the reserved gap and for the drawn strip height.
            dividerSize = dpToPx(context, size)
            dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            dividerPaint.color = color
            dividerPaint.style = Paint.Style.FILL
            dividerPaint.isAntiAlias = true
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (orientation == 0)
                getHorizontalOffsets(outRect, view, parent, state)
            else
                getVerticalOffsets(outRect, view, parent, state)
        }


        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {

            if (enabled)
                drawDividers(canvas, parent)
        }

        protected fun drawDividers(canvas: Canvas, parent: RecyclerView) {

            // The strip spans the parent's content width, from its left padding to its measured
            // width minus its right padding, adjusted by the side insets.
            val left = parent.paddingLeft + leftInset
            val right = parent.measuredWidth - parent.paddingRight + rightInset
            val childCount = parent.childCount
            if (childCount <= 0)
                return
            // Only attached children are visited, so strips are drawn just for items currently
            // laid out.
            for (i in 0 until childCount) {

                val view = parent.getChildAt(i)
                val params = view.layoutParams as RecyclerView.LayoutParams

                // Each strip starts at the child's bottom plus its bottom margin, so in the
                // vertical layout it fills the top gap reserved for the next item. Example: child
                // bottom 200, margin 0, dividerSize 2 and zero insets give a strip from 200 to
                // 202.
                val top = view.bottom + params.bottomMargin + topInset
                val bottom = top + dividerSize + bottomInset

                canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), dividerPaint)
            }
        }

        /**
         * Returns this so it chains with setFlags and setOrientation, as in the usage shown above.
         */
        fun enableDividers(): ColorDividerDecoration {
            this.enabled = true
            return this
        }


        fun getHorizontalOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

            val position = parent.getChildAdapterPosition(view)
            // Indexed assignment on Rect calls set(left, top, right, bottom). Each flag test masks
            // flags with one bit and compares, so other set bits don't interfere. The first item
            // gets a left gap only when start is set.
            if (position == 0) {
                outRect[if (BaseRecyclerView.start == flags and BaseRecyclerView.start) dividerSize else 0, 0, 0] = 0
            } else if (position == parent.adapter!!.itemCount - 1) {
                outRect[if (BaseRecyclerView.left == flags and BaseRecyclerView.left) dividerSize else 0, 0, if (BaseRecyclerView.end == flags and BaseRecyclerView.end) dividerSize else 0] = 0
            } else {
                outRect[if (BaseRecyclerView.left == flags and BaseRecyclerView.left) dividerSize else 0, 0, 0] = 0
            }
        }

        fun getVerticalOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

            val position = parent.getChildAdapterPosition(view)
            // The first item gets a top gap only when top is set. Later items get a top gap when
            // left is set, and the last one also gets a bottom gap when bottom is set.
            if (position == 0) {
                outRect[0, if (BaseRecyclerView.top == flags and BaseRecyclerView.top) dividerSize else 0, 0] = 0
            } else if (position == parent.adapter!!.itemCount - 1) {
                outRect[0, if (BaseRecyclerView.left == flags and BaseRecyclerView.left) dividerSize else 0, 0] = if (BaseRecyclerView.bottom == flags and BaseRecyclerView.bottom) dividerSize else 0
            } else {
                outRect[0, if (BaseRecyclerView.left == flags and BaseRecyclerView.left) dividerSize else 0, 0] = 0
            }
        }

        fun setOrientation(orientation: Int): ColorDividerDecoration {
            this.orientation = orientation
            return this
        }

        fun setFlags(flags: Int): ColorDividerDecoration {
            this.flags = flags
            return this
        }

    }


    /**
     * Provides spacing for Grid LayoutManager.
     */
    class GridSpacingDecoration(ctx: Context, spacing: Float, private val spanCount: Int) : ItemDecoration() {

        private val spacing: Int

        init {
            this.spacing = dpToPx(ctx, spacing)
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

            val position = parent.getChildAdapterPosition(view)
            // Assumes every item occupies one span, so the position modulo spanCount is its
            // column.
            val column = position % spanCount
            // Each column gives up the same total width, and each inner gap sums to spacing.
            // Example: spacing 12 and spanCount 3 give column 0 left 0/right 8, column 1 4/4, and
            // column 2 8/0, so both gaps are 8+4 and 4+8 = 12. Integer division can round when
            // spacing is not a multiple of spanCount.
            outRect.left = spacing * column / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) {
                outRect.top = spacing
            }//Add top margin for every row except the first
        }

        /**
         * Draws nothing; this decoration only supplies offsets.
         */
        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        }
    }

    /**
     * 保存item的位置[position]及对应的数据[first]、[second]
     */
    class ValueHolder<T, F> {
        var position: Int = 0
        var second: F? = null
        var first: T? = null

        constructor() {}

        /**
         * Arguments go position, second, first, so callers pass the F value before the T value.
         */
        constructor(position: Int, second: F?, first: T?) {
            this.position = position
            this.second = second
            this.first = first
        }

    }

    /**
     * Each edge flag is a distinct bit (top 1, left 2, bottom 4, start 8, end 16), so several can
     * be combined with or and passed to setFlags.
     */
    companion object {

        private val TOP_EDGE_FLAG = 1
        private val LEFT_EDGE_FLAG = TOP_EDGE_FLAG shl 1
        private val BOTTOM_EDGE_FLAG = TOP_EDGE_FLAG shl 2
        private val START_EDGE_FLAG = TOP_EDGE_FLAG shl 3
        private val END_EDGE_FLAG = TOP_EDGE_FLAG shl 4

        val bottom: Int
            get() = BOTTOM_EDGE_FLAG

        val start: Int
            get() = START_EDGE_FLAG

        val left: Int
            get() = LEFT_EDGE_FLAG

        val end: Int
            get() = END_EDGE_FLAG

        val top: Int
            get() = TOP_EDGE_FLAG
    }

}
