/*
 * Holds a mutable 2D point whose coordinates start at zero unless they are passed in.
 */
package point

class MutablePoint {

    var xPos: Float = 0f

    var yPos: Float = 0f

    constructor()

    constructor(x: Float, y: Float) {
        xPos = x
        yPos = y
    }
}
