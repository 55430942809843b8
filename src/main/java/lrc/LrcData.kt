package lrc

/**
 * Parsed lyrics: the timed lines in time order.
 */
class LrcData(val lrcRows: List<LrcRow>?)
