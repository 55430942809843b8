/*
 * A PhotoView that shows a Mat by converting it into an ARGB_8888 bitmap the view owns. setMat
 * recycles the previous bitmap and builds a new one. Detaching from the window clears the drawable
 * and recycles the bitmap.
 */
package com.midero.homeschool.imageprocess.opencv

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import com.midero.homeschool.picturepreview.photoview.PhotoView
import com.qfleng.cvkit.CvHelper
import com.qfleng.cvkit.cv.Mat

class MatView : PhotoView {
    private var bitmap: Bitmap? = null

    constructor(context: Context) : this(context, null, 0) {}

    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0) {}

    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(context, attr, defStyle) {}

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The drawable is cleared before recycling so the view never keeps drawing a recycled
        // bitmap.
        setImageDrawable(null)
        if(bitmap != null) {
            if(!bitmap!!.isRecycled)
            bitmap!!.recycle()
        }
        bitmap = null
    }

    /**
     * Synchronized so that two calls do not recycle a bitmap while the other is creating or
     * showing it.
     */
    @Synchronized fun setMat(mat: Mat) {
        if(bitmap != null) {
            if(!bitmap!!.isRecycled)
            {
                bitmap!!.recycle()
            }
        }
        bitmap = null
        // The size follows the Mat: a Mat with 640 cols and 480 rows gives a 640 by 480 bitmap.
        bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888)
        if (3 == mat.channels()) {
            CvHelper.matToBitmap(mat, bitmap)
        } else {
            CvHelper.matToBitmap(mat, bitmap)
        }
        setImageBitmap(bitmap)

    }
}
