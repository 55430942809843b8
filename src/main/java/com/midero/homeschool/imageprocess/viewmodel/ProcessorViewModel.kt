/*
 * Picks a colour from a bitmap around a touch point by cutting out a small square window, blurring
 * it and reading its centre pixel. The processMode field decides whether any sampling happens.
 */
package com.midero.homeschool.imageprocess.viewmodel

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import com.midero.homeschool.util.EmptyHolder
import com.midero.toolkit.util.dpToPx
import com.qfleng.cvkit.CvHelper
import com.qfleng.cvkit.cv.Mat

class ProcessorViewModel(application: Application) : AndroidViewModel(application) {
    var processMode: ProcessMode = ProcessMode.COLOR

    /**
     * Half the side of the sampling window, computed once on first use from 10f through dpToPx.
     */
    private val pickupSize: Int by lazy {
        dpToPx(getApplication<Application>(), 10f)
    }

    /**
     * Returns an ARGB colour int; BW mode, or a window lying wholly outside the bitmap, yields
     * opaque white 0xFFFFFFFF.
     */
    fun pickColor(x: Int, y: Int, bitmap: Bitmap): Int {
        if (ProcessMode.BW == processMode) {
            return 0xFFFFFFFF.toInt()
        }
        var left = x - pickupSize
        var top = y - pickupSize
        var right = x + pickupSize
        var bottom = y + pickupSize
        // Example: with pickupSize 20, touching (5, 5) on a 100×100 bitmap gives target
        // (-15,-15,25,25); clamping to the bitmap gives (0,0,25,25), a 25×25 window whose centre
        // (12,12) is read.
        val srcRect = android.graphics.Rect(0, 0, bitmap.width, bitmap.height);
        val targetRect =
            android.graphics.Rect(left, top, right, bottom);
        val intersectionRect =
            android.graphics.Rect(
                Math.max(targetRect.left, srcRect.left), Math.max(
                    targetRect.top,
                    srcRect.top
                ), Math.min(targetRect.right, srcRect.right), Math.min(
                    targetRect.bottom, srcRect.bottom
                )
            )
        // A touch far enough off the bitmap makes the width or height zero or negative, so no
        // sub-bitmap is cut.
        if (intersectionRect.width() > 0 && intersectionRect.height() > 0) {
            val subBitmap = Bitmap.createBitmap(
                bitmap,
                intersectionRect.left,
                intersectionRect.top,
                intersectionRect.width(),
                intersectionRect.height(),
                null,
                false
            )
            val mat = Mat()
            CvHelper.bitmapToMat(subBitmap, mat)
            // The window is blurred and written back into subBitmap before its centre is read, so
            // the result depends on the neighbouring pixels too.
            CvHelper.blur(mat, 3)
            CvHelper.matToBitmap(mat, subBitmap)
            mat.release()
            val pixel =
                subBitmap.getPixel(intersectionRect.width() / 2, intersectionRect.height() / 2)
            subBitmap.recycle()
            return pixel
        } else {
            EmptyHolder.let {
                intersectionRect.width()
                intersectionRect.height()
            }
        }
        return 0xFFFFFFFF.toInt()
    }
}
