package app.customerservice

import android.content.Context
import com.qiyukf.unicorn.api.Unicorn

/**
 * init runs at start; ensureInit repeats it with the same context once the privacy terms are
 * accepted, in case the first call did not take.
 */
object QiyuInitializer {
    private var appContext: Context? = null

    fun init(ctx: Context) {
        appContext = ctx.applicationContext
        Unicorn.init(ctx.applicationContext)
    }

    fun ensureInit() {
        val ctx = appContext ?: return
        if (!Unicorn.isInit()) Unicorn.init(ctx)
    }
}
