/*
 * Robolectric tests of the update flow against the test backend, whose config holds an android
 * section with currentVersion, updateLog and isForceUpdate. The cases check the update dialog's
 * texts, a download of the served APK into SystemConst.appDir that ends in the installer, the
 * download notification's progress bar, and a forced update that cannot be closed.
 */
package com.midero.homeschool.backend

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import com.midero.homeschool.TestServer
import com.midero.homeschool.launchApp
import com.midero.homeschool.main.notification.AppDownloadingNotification
import com.midero.homeschool.main.ui.activity.AppUpdateDialogActivity
import com.midero.homeschool.main.ui.activity.DownloadListener
import com.midero.homeschool.visibleTexts
import com.midero.homeschool.waitUntil
import com.midero.homeschool.system.SystemConst
import net.yiqijiao.zxb.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

// By name, so the progress case is the first to show the download notification, which keeps its first manager.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    @Test
    fun updateDialogDownloadsTheReleaseAndOpensTheInstaller() {
        val server = TestServer.start()
        // The expected texts below are read from the same config the backend serves, so they
        // follow any change made to it.
        val android = server.state().config().getAsJsonObject("android")
        val main = launchApp()
        // The dialog activity is built from the intent that the launched MainActivity started.
        val dialog = Robolectric.buildActivity(AppUpdateDialogActivity::class.java,
            awaitStarted(main, AppUpdateDialogActivity::class.java)).setup().get()
        val texts = visibleTexts(dialog.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf(
            dialog.getString(R.string.find_new_version_str) + android.get("currentVersion").asString,
            android.get("updateLog").asString, "暂不更新")))

        // Starts the download of the release APK; the test then waits for the intent that opens
        // the installer.
        dialog.findViewById<View>(R.id.update_now).performClick()
        val notifications = shadowOf(dialog.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

        // The installer intent is an ACTION_VIEW whose data ends in the APK file name, and that
        // name is resolved in SystemConst.appDir below.
        val install = awaitStarted(dialog) { it.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", install.type)
        val apk = File(SystemConst.appDir, install.data!!.lastPathSegment!!)
        val served = server.state().file("/static/apk/app-" + android.get("currentVersion").asString + ".apk")
        // The downloaded file must match the served APK byte for byte.
        assertArrayEquals(served.bytes, apk.readBytes())
        // No notification may remain once the download has finished and the installer is opened.
        assertEquals(0, notifications.size())
    }

    @Test
    fun downloadProgressFillsTheBarByTheBytesReceived() {
        val context = RuntimeEnvironment.getApplication()
        val notification = AppDownloadingNotification.getInstance()
        notification.show(context)
        // 30 of 120 bytes must set the progress to 30 and the maximum to 120, which fills a
        // quarter of the bar.
        DownloadListener(notification, "").onProgress(30, 120)
        val shown = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals(120, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX))
        assertEquals(30, shown.extras.getInt(Notification.EXTRA_PROGRESS))
    }

    @Test
    fun forcedUpdateCannotBeDismissed() {
        val android = TestServer.start().state().config().getAsJsonObject("android")
        // Changes the served config in place. The finally block resets it, because the backend
        // object is shared by every test in the JVM.
        android.addProperty("isForceUpdate", true)
        try {
            val main = launchApp()
            val dialog = Robolectric.buildActivity(AppUpdateDialogActivity::class.java,
                awaitStarted(main, AppUpdateDialogActivity::class.java)).setup().get()
            // A forced update hides the "not now" button.
            assertEquals(View.GONE, dialog.findViewById<View>(R.id.not_update_now).visibility)
            // A click on the root view must not finish the activity while the update is forced.
            dialog.findViewById<View>(R.id.rootView).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(dialog.isFinishing)
        } finally {
            android.addProperty("isForceUpdate", false)
        }
    }
}
