package lrc

/**
 * One timed line of lyrics. height is the drawn height, kept by the view that lays it out.
 */
class LrcRow(val time: Long, val content: String) {
    var height: Int = 0
}
