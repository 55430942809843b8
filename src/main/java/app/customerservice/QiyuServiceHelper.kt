package app.customerservice

import android.content.Context
import com.qiyukf.unicorn.api.Unicorn

object QiyuServiceHelper {
    val instance: QiyuServiceHelper
        get() = this

    /**
     * Opens the customer-service chat; sourceTitle and question tell the agent where the user
     * came from and what about, sourceUrl the page address when there is one.
     */
    fun openServiceChat(ctx: Context, sourceUrl: String, sourceTitle: String, question: String) {
        QiyuInitializer.ensureInit()
        Unicorn.openServiceChat(ctx, sourceUrl, sourceTitle, question)
    }

    fun logout(ctx: Context) {
        Unicorn.logout()
    }
}
