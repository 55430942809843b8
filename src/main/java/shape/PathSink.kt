/*
 * Declares the line, quadratic and conic drawing steps that an implementation has to accept.
 */
package shape

interface PathSink {

    fun conicTo(x1: Float, y1: Float, w:Float)

    fun quadTo(x1: Float, y1: Float, x2: Float, y2: Float)

    fun lineTo(x1: Float, y1: Float)
}
