/*
 * Snapshots the translation and scale entries of an android.graphics.Matrix as an immutable value;
 * instances come only from fromMatrix.
 */
package com.midero.homeschool.imageprocess.ui

import android.graphics.Matrix

class MatrixInfo private constructor(
    val translateX: Float,
    val translateY: Float,
    val scaleX: Float,
    val scaleY: Float
) {

    companion object {

        fun fromMatrix(matrix: Matrix): MatrixInfo {
            // All nine entries are read, but skew and perspective entries are dropped.
            val p = FloatArray(9)
            matrix.getValues(p)
            return MatrixInfo(
                p[Matrix.MTRANS_X],
                p[Matrix.MTRANS_Y],
                p[Matrix.MSCALE_X],
                p[Matrix.MSCALE_Y]
            )
        }

    }
}
