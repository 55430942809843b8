/*
 * Tests the album player that bridge code 40 opens, reading playback through the media session
 * rather than from the screen. openAlbum builds PlayMainActivity from the started intent and waits
 * for its list and its MediaControllerCompat; session() then returns that controller. setUp starts
 * the test server, keeps the bound MusicService in a field and runs albumKnown for the three
 * tracks. nowPlayingOnServer reads progress reported to the server from the now_play table,
 * filtered by a start time each test records. The later tests leave the player and follow the
 * album through the mini player bar on a WebViewActivity opened with bridge code 99.
 */
package com.midero.homeschool.media

import android.app.Activity
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.midero.homeschool.App
import com.midero.homeschool.TestServer
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.launchApp
import com.midero.homeschool.mediaplayer.activity.PlayMainActivity
import com.midero.homeschool.visibleTexts
import com.midero.mediaplayer.MusicService
import com.midero.homeschool.waitUntil
import com.midero.toolkit.util.dpToPx
import net.yiqijiao.zxb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The album's audio as the device's decoder knows it. */
fun albumKnown() {
    // Builds each track's URL under the test server's /static/audio path and passes it to
    // deviceKnows.
    for (id in listOf("a-chunxiao", "a-yong-e", "a-jingyesi")) deviceKnows("${TestServer.server.baseUrl()}/static/audio/$id.wav")
}

/** The album player a page opens with bridge code 40, once it shows its list and holds the service's session. */
fun openAlbum(main: Activity, json: String) =
    Robolectric.buildActivity(PlayMainActivity::class.java, run {
        // Sends the JSON through the page bridge as code 40 and takes the intent that main then
        // started; the player is built from that intent.
        bridgeOf(main).passDataToApp(40, json)
        // setup() drives the activity through to resumed and visible. The wait then needs a
        // non-empty playList and a connected controller. On timeout, the error is replaced by one
        // listing the shown texts and whether the app's media browser connected.
        shadowOf(main).nextStartedActivity
    }).setup().also { ctl ->
        runCatching { waitUntil { (ctl.get().findViewById<RecyclerView>(R.id.playList).adapter?.itemCount ?: 0) > 0 && MediaControllerCompat.getMediaController(ctl.get()) != null } }
            .onFailure { error("texts=${visibleTexts(ctl.get().window.decorView)} connected=${(ctl.get().application as App).mediaBrowser.isConnected}") }
    }

fun Activity.session(): MediaControllerCompat = MediaControllerCompat.getMediaController(this)

/** A tap as a user makes it: the app's buttons take one tap a second. */
fun tap(v: View) {
    // The pause comes before the click, and no looper idling follows, so callers watch for the
    // effect with waitUntil.
    Thread.sleep(1100)
    v.performClick()
}

/** The track the server last heard is playing for this device, since [since]. */
fun nowPlayingOnServer(since: Long): String? = TestServer.server.state().table("now_play").values
    .filter { it.get("at").asLong >= since }.maxByOrNull { it.get("at").asLong }?.get("audioId")?.asString

/**
 * LiveMediaController is installed as a Robolectric shadow for every test in this class.
 */
@Config(shadows = [LiveMediaController::class])
@RunWith(RobolectricTestRunner::class)
class AlbumPlayerTest {
    /** Held as the system holds a running service (its binder keeps only a weak reference). */
    private lateinit var service: MusicService

    @Before
    fun setUp() {
        TestServer.start()
        service = musicServiceBound()
        albumKnown()
    }

    @Test
    fun bridgeCall40PlaysTheAlbumThroughTheMusicService() {
        // Taken before the player opens, so nowPlayingOnServer ignores now_play records left by
        // earlier tests.
        val since = System.currentTimeMillis()
        val player = openAlbum(launchApp(), """{"productId":"p-poems"}""").get()
        // Both helpers read the session afresh on each call, so the waits below see live changes.
        fun state() = player.session().playbackState
        fun title() = player.session().metadata?.getString(MediaMetadataCompat.METADATA_KEY_TITLE)

        tap(player.findViewById(R.id.ivPlayOrPause))
        // A position above 0 shows that the audio is actually advancing, not only marked as
        // playing.
        waitUntil { state().state == PlaybackStateCompat.STATE_PLAYING && state().position > 0 }
        assertEquals("春晓", title())
        waitUntil { nowPlayingOnServer(since) == "a-chunxiao" }

        // Each tap on the speed control moves to the next speed, so the order matters: 1.2, then
        // 0.8, then back to 1.0, each with its label shown in tvPlayListTitleRight.
        for ((speed, label) in listOf(1.2f to R.string.speed_1_2, 0.8f to R.string.speed_0_8, 1.0f to R.string.speed_1)) {
            tap(player.findViewById(R.id.llSpeed))
            waitUntil { state().playbackSpeed == speed }
            assertEquals(player.getString(label), player.findViewById<TextView>(R.id.tvPlayListTitleRight).text.toString())
        }

        tap(player.findViewById(R.id.llLrc))
        val lrc = player.findViewById<View>(R.id.lrcBoardView)
        // The llLrc tap has taken effect once the lyrics board's top margin reaches 12dp converted
        // to pixels.
        waitUntil { (lrc.layoutParams as RelativeLayout.LayoutParams).topMargin == dpToPx(player, 12f) }
        assertEquals("春晓", lrc.findViewById<TextView>(R.id.lrc_content_title_view).text.toString())

        tap(player.findViewById(R.id.ivPlayOrPause))
        waitUntil { state().state == PlaybackStateCompat.STATE_PAUSED }
        // After resuming, the position must move past the point where playback paused.
        val pausedAt = state().position
        tap(player.findViewById(R.id.ivPlayOrPause))
        waitUntil { state().state == PlaybackStateCompat.STATE_PLAYING && state().position > pausedAt }

        tap(player.findViewById(R.id.ivNext))
        waitUntil { title() == "咏鹅" && state().state == PlaybackStateCompat.STATE_PLAYING }
        // The server must be told about the new track as well.
        waitUntil { nowPlayingOnServer(since) == "a-yong-e" }

        tap(player.findViewById(R.id.headInfoBoard))
        waitUntil { state().state == PlaybackStateCompat.STATE_STOPPED }
        // Tapping the header stops playback and opens the album's product page. Other started
        // screens are skipped until the WebViewActivity, and first throws if none was started.
        val page = generateSequence { shadowOf(player).nextStartedActivity }.first { it.component!!.className == WebViewActivity::class.java.name }
        assertEquals(AppConfig.baseUrl + "/web/products/p-poems?salesPackType=1",
            page.getParcelableExtra<WebViewContract.OpenNewWebPage>("_DATA")!!.url)
    }

    @Test
    fun theQueueStopsAtItsEndsAndALockedTrackAsksForVip() {
        // audioId starts the queue at a-yong-e, the middle of the three tracks.
        val player = openAlbum(launchApp(), """{"productId":"p-poems","audioId":"a-yong-e"}""").get()
        tap(player.findViewById(R.id.ivPlayOrPause))
        waitUntil { player.session().playbackState.state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals("a-yong-e", player.session().metadata.description.mediaId)

        tap(player.findViewById(R.id.ivPrevious))
        waitUntil { player.session().metadata.description.mediaId == "a-chunxiao" }
        tap(player.findViewById(R.id.ivPrevious))
        // A second Previous at the first track only shows the first-song toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == player.getString(R.string.str_first_song) }

        tap(player.findViewById(R.id.ivNext))
        waitUntil { player.session().metadata.description.mediaId == "a-yong-e" }
        // Next onto the locked track shows the buy-VIP dialog and leaves playback paused; pressing
        // Next again then reports the end of the queue.
        tap(player.findViewById(R.id.ivNext))
        val tips = player.getString(R.string.buy_vip_all_tips)
        waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && tips in visibleTexts(it.window!!.decorView) } == true }
        waitUntil { player.session().playbackState.state == PlaybackStateCompat.STATE_PAUSED }
        tap(player.findViewById(R.id.ivNext))
        waitUntil { ShadowToast.getTextOfLatestToast() == player.getString(R.string.str_last_song) }
    }

    /** The album played from its player, which is then closed, and a page the home page opens (bridge code 99). */
    private fun pageAfterTheAlbumStarted(): WebViewActivity {
        val main = launchApp()
        val album = openAlbum(main, """{"productId":"p-poems"}""")
        tap(album.get().findViewById(R.id.ivPlayOrPause))
        waitUntil { album.get().session().playbackState.state == PlaybackStateCompat.STATE_PLAYING }
        // Destroys the player screen, so only the service keeps the album playing.
        album.pause().stop().destroy()
        // Bridge code 99 with the home URL opens a WebViewActivity from main.
        bridgeOf(main).passDataToApp(99, """{"url":"${AppConfig.getHomeUrl()}"}""")
        return startedFrom(main, WebViewActivity::class.java).get()
    }

    @Test
    fun theMiniPlayerCarriesTheAlbumOntoOtherScreens() {
        val page = pageAfterTheAlbumStarted()
        val bar = page.findViewById<View>(R.id.ll_media_float)
        // The bar is ready once it shows and carries the album title 古诗朗读.
        waitUntil { bar.isShown && page.findViewById<TextView>(R.id.tv_float_title).text.toString() == "古诗朗读" }
        tap(page.findViewById(R.id.iv_float_play))
        waitUntil { page.session().playbackState.state == PlaybackStateCompat.STATE_PAUSED }
        tap(page.findViewById(R.id.iv_float_play))
        waitUntil { page.session().playbackState.state == PlaybackStateCompat.STATE_PLAYING }

        // 春晓 and then 咏鹅 end; the bar moves on each time, to 静夜思 at last, which is locked for this guest
        fun pauses() = shadowOf(page.application).broadcastIntents.count { it.action == "com.midero.mediaplayer.pause" }
        // pauses counts the app's com.midero.mediaplayer.pause broadcasts; taking the count here
        // isolates the ones sent once the tracks end.
        val pausesBefore = pauses()
        // The tracks play to their ends, so each of these waits allows 30 seconds.
        waitUntil(30_000) { page.session().metadata?.description?.mediaId == "a-yong-e" }
        waitUntil(30_000) { page.session().metadata?.description?.mediaId == "a-jingyesi" }
        // At least one new pause broadcast must follow the move to the last track.
        waitUntil { pauses() > pausesBefore }

        tap(page.findViewById(R.id.iv_float_cover))
        var opened: android.content.Intent? = null
        // Polls the started activities and keeps the first one found.
        waitUntil { shadowOf(page).nextStartedActivity?.also { opened = it } != null }
        assertEquals(PlayMainActivity::class.java.name, opened!!.component!!.className)
        // The cover opens the full player on the current track.
        assertEquals("a-jingyesi", opened!!.getStringExtra("audio_id"))

        tap(page.findViewById(R.id.iv_float_close))
        waitUntil { !bar.isShown }
        val app = page.application as App
        // Closing the bar ends the player: the app is neither marked active nor connected to the
        // media browser.
        assertFalse(app.playerActive || app.mediaBrowser.isConnected)
    }

    @Test
    fun aScreenCreatedWhileTheAudioPlaysIsLeftAloneUntilItsWindowComes() {
        val page = pageAfterTheAlbumStarted()
        waitUntil { page.findViewById<View>(R.id.ll_media_float).isShown }

        // The next screen is created; its window comes while the shown page's bar hears the progress.
        val next = Robolectric.buildActivity(WebViewActivity::class.java, page.intent).create()
        // Over a second of progress must pass while next is only created, so the page bar's
        // updates run before next has a window.
        val at = page.session().playbackState.position
        waitUntil { page.session().playbackState.position > at + 1000 }
        // next then gets its window, and its own bar must show.
        next.start().resume().visible()
        waitUntil { next.get().findViewById<View>(R.id.ll_media_float).isShown }
    }

    @Test
    fun anAlbumTakenOfflineSaysSoAndCloses() {
        val main = launchApp()
        // p-old-songs makes the player show the offline dialog whose texts are passed to
        // dialogSaying, after which the player finishes.
        bridgeOf(main).passDataToApp(40, """{"productId":"p-old-songs"}""")
        val player = Robolectric.buildActivity(PlayMainActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        dialogSaying(player.getString(R.string.product_offline_tips), player.getString(R.string.good))
        waitUntil { player.isFinishing }
    }
}
