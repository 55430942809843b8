package app.startup

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter

object RouterInitializer {
    fun init(app: Application) {
        ARouter.init(app)
    }
}
