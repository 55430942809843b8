package app.color

import android.graphics.Color

object ColorUtils {

    /**
     * Parses "#RRGGBB", "#AARRGGBB" or a colour name; a string Color cannot parse, such as "",
     * gives [fallback] instead of throwing.
     */
    fun parseColor(colorString: String, fallback: Int = Color.TRANSPARENT): Int {
        return try {
            Color.parseColor(colorString)
        } catch (e: RuntimeException) {
            fallback
        }
    }
}
