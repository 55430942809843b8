package event

/**
 * A video has played to its end; url is the played source.
 */
class VideoPlayCompletedEvent(val url: String)
