package app.startup

import android.app.Application
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter

object RouterInitializer {
    // Route tables arouter-compiler generates. ARouter finds them by scanning the app's dex files, or
    // through the calls its Gradle plugin writes into LogisticsCenter; this build has neither, so
    // they are registered the way the plugin does, before init looks up its own services.
    private val routeTables = listOf("Root\$\$app", "Providers\$\$app", "Root\$\$arouterapi", "Providers\$\$arouterapi")

    fun init(app: Application) {
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        routeTables.forEach { register.invoke(null, "com.alibaba.android.arouter.routes.ARouter\$\$$it") }
        ARouter.init(app)
    }
}
