/*
 * Stores a box as left, top, width and height, and converts it to an Android RectF.
 */
package shape

import android.graphics.RectF

class RectBox {

    private var width = 0f

    private var height = 0f

    private var top = 0f

    private var left = 0f

    fun setWidth(width: Float) {
        this.width = width
    }

    fun getWidth(): Float {
        return width
    }

    fun setHeight(height: Float) {
        this.height = height
    }

    fun getHeight(): Float {
        return height
    }

    fun setTop(top: Float) {
        this.top = top
    }

    fun setLeft(left: Float) {
        this.left = left
    }

    /**
     * Right and bottom come from adding the size to the edges; for example, left 10 and width 5
     * give right 15.
     */
    fun toRectF(): RectF {
        return RectF(left, top, left + width, top + height)
    }
}
