package v4

import android.app.Application

/**
 * App.onCreate calls this step; nothing in the program shows work for it.
 */
object Initializer {
    fun init(app: Application) {
    }
}
