/*
 * Tags get an "mp_" prefix plus the class's simple name, cut to length; the message parts are
 * passed as varargs and concatenated before logging.
 */
package utils

import android.util.Log

/**
 * Log helper for the media player: a tag per class, and messages joined from their parts.
 */
object Logger {
    private const val PREFIX = "mp_"
    /**
     * Log tags are cut to 23 characters, the limit older Android versions enforce, so a
     * 25-character tag keeps its first 23.
     */
    private const val MAX_TAG_LENGTH = 23

    fun makeLogTag(cls: Class<*>): String {
        val tag = PREFIX + cls.simpleName
        return if (tag.length > MAX_TAG_LENGTH) tag.substring(0, MAX_TAG_LENGTH) else tag
    }

    fun debug(tag: String, vararg messages: Any?) {
        Log.d(tag, join(messages))
    }

    fun info(tag: String, vararg messages: Any?) {
        Log.i(tag, join(messages))
    }

    fun error(tag: String, vararg messages: Any?) {
        Log.e(tag, join(messages))
    }

    fun error(tag: String, t: Throwable, vararg messages: Any?) {
        Log.e(tag, join(messages), t)
    }

    /**
     * Parts are joined with no separator, so callers supply their own spaces, and null parts print
     * as "null".
     */
    private fun join(messages: Array<out Any?>): String = messages.joinToString("")
}
