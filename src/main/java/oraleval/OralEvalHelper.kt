package oraleval

import android.app.Activity
import com.altemex.edu.oraleval.sdk.sep15.IOralEvalSDK
import com.altemex.edu.oraleval.sdk.sep15.OralEvalSession
import com.midero.homeschool.system.AppConfig
import java.util.WeakHashMap

/**
 * Starts one speech evaluation per screen on the reference text, scored by the service at the
 * app's base address; release ends what the screen left running.
 */
object OralEvalHelper {
    private val sessions = WeakHashMap<Activity, IOralEvalSDK>()

    @Synchronized
    fun start(activity: Activity, text: String?, callback: IOralEvalSDK.ICallback): IOralEvalSDK {
        sessions.remove(activity)?.cancel()
        val session = OralEvalSession(activity, text ?: "", AppConfig.baseUrl, callback)
        sessions[activity] = session
        session.start()
        return session
    }

    @Synchronized
    fun release(activity: Activity) {
        sessions.remove(activity)?.cancel()
    }
}
