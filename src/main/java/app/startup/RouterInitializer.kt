package app.startup

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object RouterInitializer {
    // Route tables arouter-compiler generates. ARouter finds them by scanning the app's dex files, or
    // through the calls its Gradle plugin writes into LogisticsCenter; this build has neither, so
    // they are registered the way the plugin does, before init looks up its own services.
    private val routeTables = listOf("Root\$\$app", "Providers\$\$app", "Interceptors\$\$app", "Root\$\$arouterapi", "Providers\$\$arouterapi")

    /**
     * Runs ARouter's interceptor chain on the navigating thread: the one interceptor (needLogin)
     * only reads the in-memory login state, so a navigation stays as synchronous as without it.
     */
    private class CallerThreadExecutor : ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue()) {
        override fun execute(command: Runnable) = command.run()
    }

    fun init(app: Application) {
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        routeTables.forEach { register.invoke(null, "com.alibaba.android.arouter.routes.ARouter\$\$$it") }
        ARouter.setExecutor(CallerThreadExecutor())
        ARouter.init(app)
        // ARouter starts screens from the Application of its first init. A host that makes a new
        // Application in the same process (Robolectric: one per test) hands the current one on.
        val router = Class.forName("com.alibaba.android.arouter.launcher._ARouter")
        router.getDeclaredField("mContext").apply { isAccessible = true }.set(null, app)
        router.getDeclaredField("mHandler").apply { isAccessible = true }.set(null, Handler(Looper.getMainLooper()))
    }
}
