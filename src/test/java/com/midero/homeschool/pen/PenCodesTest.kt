package com.midero.homeschool.pen

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.TestServer
import com.midero.homeschool.bluetoothpen.PenTaskManager
import com.midero.homeschool.bluetoothpen.event.MsgEvent
import com.midero.homeschool.bluetoothpen.ui.activity.AudioPackDownloadDialogActivity
import com.midero.homeschool.bluetoothpen.ui.activity.AudioPackageActivity
import com.midero.homeschool.bluetoothpen.ui.activity.MyDeviceActivity
import com.midero.homeschool.bluetoothpen.ui.activity.ParseQuestionActivity
import com.midero.homeschool.bluetoothpen.ui.activity.PlayQuestionAudioActivity
import com.midero.homeschool.bluetoothpen.viewmodel.BluetoothPenViewModel
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.mediaplayer.activity.VideoPlayerActivity
import com.midero.homeschool.database.AppDbHelper
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.system.SystemConst
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.logOutQuietly
import com.midero.homeschool.user.loggedInMain
import com.midero.homeschool.user.nextAppActivity
import com.midero.homeschool.user.server
import com.midero.homeschool.visibleTexts
import com.midero.homeschool.waitUntil
import com.liulishuo.okdownload.OkDownloadProvider
import kw.ddb.internal.manager.KwGattManager
import kw.ddb.internal.manager.KwManager
import net.yiqijiao.zxb.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

private const val PACK = "pen-pack-101"

@RunWith(RobolectricTestRunner::class)
class PenCodesTest {
    /** Every sound the app handed to a player; assets show as "asset@<offset in the apk>". */
    private val played = CopyOnWriteArrayList<DataSource>()

    @Before
    fun setUp() {
        TestServer.start()
        logOutQuietly()
        // As a device does at the app's start: the okdownload library's declared provider hands it the context.
        Robolectric.setupContentProvider(OkDownloadProvider::class.java, "net.yiqijiao.zxb.com.liulishuo.okdownload")
        DataSource.setFileDescriptorTransform { _, offset -> "asset@$offset" }
        ShadowMediaPlayer.setMediaInfoProvider { played.add(it); ShadowMediaPlayer.MediaInfo(500, 0) }
        // Packs and their records outlive a test in this JVM (the app's file and database singletons).
        File(SystemConst.getAudioPackPath()).deleteRecursively()
        BluetoothPenViewModel.audioDir.deleteRecursively()
        BluetoothPenViewModel.taskStatuses.clear()
        // The device's storage has room (Robolectric reports none unless told).
        for (dir in listOf(File(SystemConst.getAudioPackPath()), BluetoothPenViewModel.audioDir)) ShadowStatFs.registerStats(dir, 100_000, 50_000, 50_000)
        AppDbHelper.getInstance(RuntimeEnvironment.getApplication()).appDb.openHelper.writableDatabase
            .execSQL("DELETE FROM WORD_CARD_DATA")
    }

    @After
    fun tearDown() {
        BluetoothPenViewModel.unregisterBle(RuntimeEnvironment.getApplication())
        logOutQuietly()
    }

    private fun asset(name: String) = DataSource.toDataSource(
        "asset@" + RuntimeEnvironment.getApplication().assets.openFd("audio/$name").startOffset)

    private fun packFile(subjectOrder: Int) = DataSource.toDataSource(File(SystemConst.getAudioPackPath(),
        "$PACK/" + BluetoothPenViewModel.toHexOrderCode("101", "$subjectOrder") + ".mp3").path)

    /** A logged-in user holding the pen [mac], bound through the app's bind call. */
    private fun penUser(mac: String): BaseActivity {
        val main = loggedInMain()
        var done = false
        ViewModelProvider(main).get(BluetoothPenViewModel::class.java).bindPen(main, "示例智能导学笔-0e0001", mac, false) { done = it?.code == 0 }
        waitUntil { done }
        UserBiz.getInstance().requestUserInfo(main) { }
        waitUntil { UserBiz.getInstance().getCurrentUserInfo()?.data?.mac == mac }
        return main
    }

    private fun packRow(page: AudioPackageActivity): View {
        val list = page.findViewById<RecyclerView>(R.id.lvAudioPackage)
        waitUntil { list.childCount > 0 }
        return list.getChildAt(0)
    }

    /** The list opened by its intent, the first pack downloaded by its button; returns its row. */
    private fun downloadPack(from: BaseActivity): View {
        AudioPackageActivity.start(from, "")
        val row = packRow(nextAppActivity())
        row.findViewById<View>(R.id.tvDownLoad).performClick()
        waitUntil(30_000) { row.findViewById<View>(R.id.tvDownloaded).visibility == View.VISIBLE }
        return row
    }

    private fun msg(mac: String, type: Int, book: String, subject: String) =
        """{"code":"4$book$subject","type":$type,"mac":"$mac","bookOrder":"$book","bookName":"","subjectOrder":"$subject"}"""

    @Test
    fun audioPackDownloadsChecksUnpacksIsMarkedDoneAndUpdates() {
        val main = loggedInMain()
        val row = downloadPack(main)
        assertTrue(visibleTexts(row).containsAll(listOf("语文一年级上册 点读音频", "已下载", "清除")))
        val dir = File(SystemConst.getAudioPackPath(), PACK)
        for (subject in 1..3) assertTrue(File(dir, BluetoothPenViewModel.toHexOrderCode("101", "$subject") + ".mp3").length() > 44)
        assertFalse(File(BluetoothPenViewModel.audioDir, "$PACK-1765000000000.zip").exists())
        waitUntil { PenTaskManager.findWordCardData(main, "101")?.phonetic == PACK }
        assertEquals(1765000000000L, PenTaskManager.findWordCardData(main, "101")!!.cardId)

        // A newer pack on the server: the list offers it as an update, which replaces the pack and its record.
        val pack = server().state().table("pen_packs")[PACK]!!
        pack.addProperty("timestamp", 1766000000000L)
        try {
            AudioPackageActivity.start(main, "")
            val update = packRow(nextAppActivity()).findViewById<TextView>(R.id.tvDownLoad)
            waitUntil { update.visibility == View.VISIBLE && update.text.toString() == "更新" }
            update.performClick()
            waitUntil(30_000) { PenTaskManager.findWordCardData(main, "101")?.cardId == 1766000000000L }
        } finally {
            pack.addProperty("timestamp", 1765000000000L)
        }
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    fun penCodesReadMarkAndExplain() {
        val mac = "AA:BB:CC:0E:00:01"
        val main = penUser(mac)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT")
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        val pen = adapter.getRemoteDevice(mac)
        shadowOf(pen).setName("SW-PEN")
        shadowOf(adapter).setBondedDevices(setOf(pen))
        val sdkSaid = CopyOnWriteArrayList<String>()
        val listener = object { @Subscribe fun on(e: MsgEvent) { sdkSaid.add(e.msg ?: "") } }
        EventBus.getDefault().register(listener)

        // My device → add: the SDK starts, its scan connects the pen, the vendor knows the pen.
        MyDeviceActivity.start(main)
        val device = nextAppActivity<MyDeviceActivity>()
        device.findViewById<View>(R.id.rlAdd).performClick()
        waitUntil(30_000) { "点题笔认证成功" in sdkSaid }
        waitUntil { PenTaskManager.findWordCardData(device, "101") != null }
        fun tap(oid: String, keyType: Int) {
            val before = sdkSaid.size
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            Thread.sleep(250)
            KwManager.getInstance(app).gattManager.onNativeCallback(KwGattManager.CMD_OID, "$oid,0,$keyType".toByteArray())
            waitUntil { sdkSaid.size > before }
        }

        // Read mode on a word of a book whose pack is not here: the app offers it, the user downloads it.
        tap("40101", 0)
        val offer = nextAppActivity<AudioPackDownloadDialogActivity>()
        assertEquals("下载音频包", offer.findViewById<TextView>(R.id.tvTitle).text.toString())
        offer.findViewById<View>(R.id.btnPositive).performClick()
        val packs = nextAppActivity<AudioPackageActivity>()
        val row = packRow(packs)
        waitUntil(30_000) { row.findViewById<View>(R.id.tvDownloaded).visibility == View.VISIBLE }
        tap("40102", 0)
        waitUntil { packFile(2) in played }

        // Mark mode: the question goes into the user's wrong-question book, with its sound.
        tap("40201", 1)
        waitUntil { asset("add_wrong_book_success.mp3") in played }
        val userId = UserBiz.getInstance().getCurrentUserInfo()!!.userId
        assertEquals("数学一年级上册 第1题", server().state().table("mistakes")["pen-$userId-201-1"]!!.get("name").asString)

        // Speak mode: the explanation page, the question audio screen, the video.
        tap("40201", 2)
        val page = nextAppActivity<ParseQuestionActivity>()
        assertEquals("${AppConfig.baseUrl}/web/pen/questions/201-1",
            page.intent.getParcelableExtra<WebViewContract.OpenNewWebPage>("_DATA")!!.url)
        tap("40202", 2)
        val audio = nextAppActivity<PlayQuestionAudioActivity>()
        assertTrue(visibleTexts(audio.window.decorView).containsAll(listOf("导学笔·讲题", "数学一年级上册 第2题")))
        // The explanation plays from the server, and the screen closes as it ends.
        waitUntil { DataSource.toDataSource("${AppConfig.baseUrl}/static/pen/explain-201-2.wav") in played }
        waitUntil { audio.isFinishing }
        tap("40203", 2)
        val video = nextAppActivity<VideoPlayerActivity>()
        assertTrue(video.intent.getStringExtra("key_url")!!.endsWith("/static/pen/video-201-3.wav"))
        EventBus.getDefault().unregister(listener)
    }

    @Test
    fun onAPhoneThePensPagesOpenOnceTheMainScreenIsInFront() {
        val mac = "AA:BB:CC:0E:00:04"
        val main = penUser(mac)
        BluetoothPenViewModel.registerBle(main)
        val controller = ShadowActivity::class.java.getDeclaredField("controller").apply { isAccessible = true }
            .get(shadowOf(main)) as ActivityController<*>
        val app = shadowOf(RuntimeEnvironment.getApplication())
        for ((subject, screen) in listOf("1" to ParseQuestionActivity::class.java, "2" to PlayQuestionAudioActivity::class.java,
                "3" to VideoPlayerActivity::class.java)) {
            controller.pause()
            while (app.nextStartedActivity != null) Unit
            val sounds = played.size
            BluetoothPenViewModel.SW_CALLBACK.onMsg(msg(mac, 2, "201", subject))
            waitUntil { played.size > sounds }
            assertTrue(generateSequence { app.nextStartedActivity }.none { it.component!!.className == screen.name })
            controller.resume()
            waitUntil { generateSequence { app.nextStartedActivity }.any { it.component!!.className == screen.name } }
        }
    }

    @Test
    fun penMessageRules() {
        val mac = "AA:BB:CC:0E:00:02"
        val main = penUser(mac)
        downloadPack(main)
        val sdk = BluetoothPenViewModel.SW_CALLBACK

        // Mac filter: another pen's code does nothing; the user's own pen is matched ignoring case.
        sdk.onMsg(msg("AA:BB:CC:0E:00:03", 0, "101", "1"))
        waitUntil { true }
        assertTrue(played.isEmpty())
        // Pack staleness: a newer pack on the server is offered as an update, checked once a day.
        val pack = server().state().table("pen_packs")[PACK]!!
        pack.addProperty("timestamp", 1766000000000L)
        sdk.onMsg(msg(mac.lowercase(), 0, "101", "1"))
        val offer = try { nextAppActivity<AudioPackDownloadDialogActivity>() } finally { pack.addProperty("timestamp", 1765000000000L) }
        assertEquals("更新音频包", offer.findViewById<TextView>(R.id.tvTitle).text.toString())
        sdk.onMsg(msg(mac, 0, "101", "3"))
        waitUntil { packFile(3) in played }

        // Mode dispatch: mark mode on a writing item is not supported and adds nothing; an unknown mode does nothing.
        sdk.onMsg(msg(mac, 1, "201", "4"))
        waitUntil { asset("not_support.mp3") in played }
        assertTrue(server().state().table("mistakes").keys.none { it.endsWith("-201-4") })
        val count = played.size
        sdk.onMsg(msg(mac, 7, "201", "1"))
        waitUntil { true }
        assertEquals(count, played.size)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertTrue(generateSequence { app.nextStartedActivity }.none { it.component!!.className.contains(".bluetoothpen.") })
        // No pack card for a book: read mode asks the server, which has nothing for a word there.
        sdk.onMsg(msg(mac, 0, "999", "1"))
        waitUntil { asset("no_content.mp3") in played }
    }
}
