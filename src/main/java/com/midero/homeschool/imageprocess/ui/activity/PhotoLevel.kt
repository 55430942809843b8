package com.midero.homeschool.imageprocess.ui.activity

import android.graphics.Bitmap
import android.graphics.Color
import com.qfleng.cvkit.cv.Mat
import kotlin.math.sqrt

class EvaluationInfo(val code: Int, val msg: String)

class PhotoLevel(val isSatisfy: Boolean, var info: EvaluationInfo)

/**
 * Judges whether a processed photo can be recognised: big enough, neither too dark nor washed
 * out, and with enough contrast between writing and paper. Brightness is sampled on a grid of at
 * most about 40,000 points.
 */
fun evalPhotoLevel(bitmap: Bitmap, mat: Mat?): PhotoLevel {
    val width = mat?.cols() ?: bitmap.width
    val height = mat?.rows() ?: bitmap.height
    if (width < 100 || height < 100) {
        return PhotoLevel(false, EvaluationInfo(1, "图片太小，请重新拍摄"))
    }
    val step = maxOf(1, sqrt(bitmap.width * bitmap.height / 40000.0).toInt())
    var count = 0
    var sum = 0.0
    var sumSq = 0.0
    for (y in 0 until bitmap.height step step) {
        for (x in 0 until bitmap.width step step) {
            val p = bitmap.getPixel(x, y)
            val luma = 0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p)
            sum += luma
            sumSq += luma * luma
            count++
        }
    }
    val mean = sum / count
    val deviation = sqrt(maxOf(0.0, sumSq / count - mean * mean))
    return when {
        mean < 60 -> PhotoLevel(false, EvaluationInfo(2, "图片太暗，请调整亮度"))
        mean > 235 -> PhotoLevel(false, EvaluationInfo(4, "图片太亮，请调整亮度"))
        deviation < 12 -> PhotoLevel(false, EvaluationInfo(3, "图片内容不清晰，请重新拍摄"))
        else -> PhotoLevel(true, EvaluationInfo(0, "符合识别要求"))
    }
}
