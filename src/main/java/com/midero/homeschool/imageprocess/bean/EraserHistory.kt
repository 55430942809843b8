/*
 * Mutable holder pairing a Path and stroke width with its own Matrix, Paint and two integer
 * colors.
 */
package com.midero.homeschool.imageprocess.bean

import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path

class EraserHistory {
    var path: Path = Path()
    var width = 0f
    val matrix: Matrix = Matrix()
    val paint: Paint = Paint()
    var oriPickColor = 0
    var pickColor = 0
}
