/*
 * Runs a full-screen audio player for one product's playlist. It loads the product's catalogs,
 * either from the network through MediaBiz or from a JSON copy kept in preferences, flattens them
 * into title rows and audio rows for a list, and gives matching MediaMetadataCompat entries to the
 * application's play queue manager. Playback goes through a MediaControllerCompat bound to the
 * session token that the App's media browser supplies, and the controller callback sends metadata
 * and state changes back into the seek bar, lyric panel, play button and list highlight.
 * applyPlayListResult must fill audioList before connectMediaSession runs, because
 * connectMediaSession returns at once when that list is empty.
 */
package com.midero.homeschool.mediaplayer.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.SeekBar
import androidx.recyclerview.widget.DefaultItemAnimator
import com.midero.homeschool.App
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.discovery.biz.DiscoveryBiz
import com.midero.homeschool.main.bean.OnlineBookBean
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.ui.lifecycle.EventbusObserver
import com.midero.homeschool.main.ui.view.CustomDialog2
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.mediaplayer.LrcPanel
import com.midero.homeschool.mediaplayer.adapter.PlayListAdapter
import com.midero.homeschool.mediaplayer.bean.PlayListResultBean
import com.midero.homeschool.mediaplayer.bean.PlayTitleBean
import com.midero.homeschool.mediaplayer.bean.ProductInfo
import com.midero.homeschool.mediaplayer.bean.canPlay
import com.midero.homeschool.mediaplayer.biz.MediaBiz
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.ui.activity.LoginActivity
import com.midero.homeschool.user.viewmodel.MyAccountViewModel
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.RecyclerViewHelper
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.util.showToast
import com.midero.mediaplayer.AlbumArtCache
import com.midero.mediaplayer.model.AudioInfo
import com.midero.mediaplayer.model.MusicProviderSource
import com.midero.mediaplayer.playback.PlaybackManager
import app.binding.PlayMainBinding
import chapter.PreProductRequest
import event.LoginCheckEvent
import preference.PreferenceHelper
import settlement.FlagHolder
import com.midero.toolkit.util.DateHelper
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.util.setThrottledClickListener
import com.midero.toolkit.util.toJsonString
import com.midero.toolkit.view.BaseRecyclerView
import com.midero.toolkit.view.RectangleShadowDrawable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements PlayListAdapter.OptListener so that taps on list rows come back here as onItemClick
 * and onStatusClick.
 */
class PlayMainActivity : BaseActivity(), PlayListAdapter.OptListener {

    /**
     * Guards against stacking dialogs: checkVipAccess shows the VIP dialog only while this is
     * false, sets it true after showing, and either dialog button sets it back to false.
     */
    private var vipDialogShown = false

    /**
     * The binding is inflated on first access, which is the setContentView call in onCreate.
     */
    private val vBindingLazy = lazy { PlayMainBinding.inflate(layoutInflater) }
    private val vBinding: PlayMainBinding get() = vBindingLazy.value

    /**
     * LrcPanel wraps the lyric board view from the binding, so it is created lazily after the
     * binding exists.
     */
    private val lrcViewHelperLazy = lazy { LrcPanel(vBinding.lrcBoardView) }
    private val lrcViewHelper: LrcPanel get() = lrcViewHelperLazy.value

    private var isSkipping = false
    /**
     * While true, onMetadataChanged leaves the list highlight alone. Every assignment in this
     * class sets it to false: item clicks, previous, next, play and each newly applied list.
     */
    private var skipPending = false
    /**
     * True when the intent carries no product_id, meaning the list is being restored or reused
     * rather than loaded. In that mode connectMediaSession leaves a paused player paused and
     * resets a STATE_NONE player to the first audio.
     */
    private var isProductMode = false

    /**
     * Holds the intent that handleIntent reads. onCreate and onNewIntent replace it.
     */
    private var intent: Intent? = null
    /**
     * Set when the product changes or when the login check forces a reload. connectMediaSession
     * then resends the metadata list even if the player is already playing or paused, and stops
     * the player after selecting the current audio.
     */
    private var needsReload = false

    lateinit var APP: App
    /**
     * Last state passed to updatePlaybackState, or read from the controller by updateSeekProgress.
     * connectMediaSession treats null as "UI not yet synced with the player".
     */
    private var playbackState: PlaybackStateCompat? = null
    private var mediaController: MediaControllerCompat? = null
    private var transportControls: MediaControllerCompat.TransportControls? = null
    /**
     * True while the user drags the seek bar and for 3 seconds after release. updateSeekProgress
     * does nothing during that time, so player updates do not pull the thumb back.
     */
    private var seeking = false

    private var playListAdapter: PlayListAdapter? = null
    private var playListResult: PlayListResultBean? = null
    private var productInfo: ProductInfo? = null

    /**
     * The audio treated as current. It comes from the intent's audio_id, the saved currentPlaying,
     * the first audio, or the JSON inside incoming metadata.
     */
    @Volatile
    private var currentAudio: AudioInfo? = null

    /**
     * Flat rows for the list adapter. position holds the row kind (1 is a catalog title holding a
     * PlayTitleBean, 2 is an audio holding an AudioInfo), and second marks the row that is
     * playing. Indexes here match adapter positions.
     */
    private var allPlayList: ArrayList<BaseRecyclerView.ValueHolder<Any, Boolean>> = ArrayList()
    /**
     * The audios of every catalog in list order, rebuilt by buildPlayListItems. It is the source
     * of the metadata list given to the queue manager.
     */
    private var audioList: ArrayList<AudioInfo> = ArrayList()
    /**
     * Starts empty, so the first product_id arriving in an intent compares unequal in handleIntent
     * and triggers a load.
     */
    private var productId: String? = ""
    /**
     * Audio requested through the intent's audio_id. When it is non-empty, applyPlayListResult
     * picks it as currentAudio instead of the saved currentPlaying.
     */
    private var pendingAudioId: String = ""

    private var recyclerViewHelper = RecyclerViewHelper()
    /**
     * Ensures the divider and scroll listener are added to the RecyclerView only once.
     * clearPlayData discards the adapter, and setupPlayListAdapter then builds and attaches a new
     * one to the same view.
     */
    private var playListViewConfigured = false
    /**
     * Index into speeds and speedLabels, which are parallel arrays. cycleSpeed steps through 1.0,
     * 1.2 and 0.8, then wraps back to 1.0.
     */
    private var speedIndex = 0
    private val speeds = floatArrayOf(1.0f, 1.2f, 0.8f)
    private val speedLabels = intArrayOf(R.string.speed_1, R.string.speed_1_2, R.string.speed_0_8)
    /**
     * Last speed reported in a playback state. updateSpeed compares against it so it can skip UI
     * work when the speed has not changed.
     */
    private var currentSpeed = 1.0f

    /**
     * Becomes false when the intent's play_type is 1, or when playAudioFromMetadata has to connect
     * the browser first. When false, selectAudioById pauses and rewinds to zero instead of only
     * scrolling.
     */
    private var autoPlay = true

    /**
     * Added as a lifecycle observer in onCreate. onThirdpartyPayCompleted hands its event work to
     * it through dispatchOrQueue.
     */
    private val eventbusObserver = EventbusObserver()

    /**
     * connectMediaSession registers this callback on each new controller after unregistering it
     * from the old one. onDestroy unregisters it.
     */
    private val mediaControllerCallback = object : MediaControllerCompat.Callback() {

        // The session reports track end and skips through extras keys. COMPLETION and SKIP_TO_NEXT
        // map to +1 and SKIP_TO_PREVIOUS maps to -1. Any other extras map to -2, which always
        // pauses. For +1 or -1, the queue manager's skipToRelative decides: false pauses, true
        // plays the manager's new current metadata.
        override fun onExtrasChanged(extras: Bundle?) {
            super.onExtrasChanged(extras)
            if (extras == null) return
            val direction = when {
                extras.containsKey("COMPLETION") -> 1
                extras.containsKey("SKIP_TO_NEXT") -> 1
                extras.containsKey("SKIP_TO_PREVIOUS") -> -1
                else -> -2
            }
            val shouldPause = direction == -2 || !APP.playQueueManager.skipToRelative(direction)
            if (shouldPause) {
                mediaController?.transportControls?.pause()
            } else {
                playAudioFromMetadata(APP.playQueueManager.currentMetadata)
            }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            if (metadata == null) return
            // Each metadata change asks the session, through a custom action, to show its
            // notification.
            transportControls?.sendCustomAction("com.midero.mediaplayer.ACTION_SHOW_NOTIFICATION", null)
            val audioJson = metadata.getString(PlaybackManager.EXTRA_AUDIO_INFO)
            val mid = metadata.description?.mediaId ?: ""
            // The audio JSON is parsed again only when the media id differs from the current
            // audio's id. An unchanged track keeps its existing object.
            if (currentAudio == null || mid != currentAudio?.audioId) {
                currentAudio = JsonHelper.fromJsonString(AudioInfo::class.java, audioJson)
            }
            updateMetadataUi(metadata)
            if (!skipPending) {
                highlightPlayingItem(metadata)
            }
            // A true result means the new track is blocked, so playback pauses right after its
            // metadata arrives. The VIP dialog may appear at the same time.
            if (checkVipAccess(currentAudio)) {
                transportControls?.pause()
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            updatePlaybackState(state)
        }

        override fun onQueueChanged(queue: MutableList<MediaSessionCompat.QueueItem>?) {
            super.onQueueChanged(queue)
        }
    }

    /**
     * Called from onGlobalLayoutComplete, after layout, so the panel's hidden margin is measured
     * on laid-out views. The panel's close button goes through toggleLrc, so the lyric icon stays
     * in step with the panel.
     */
    fun setupLrcView() {
        lrcViewHelper.measureHiddenMargin()
        lrcViewHelper.setCloseListener(object : LrcPanel.CloseListener {
            override fun close() {
                toggleLrc()
            }
        })
    }

    /**
     * Ignores its argument and only hides the dragger's close button.
     */
    override fun hideFloatingDragger(hide: Boolean) {
        floatingDragger?.hideCloseButton()
    }

    /**
     * Listeners are wired in init before handleIntent runs, because handleIntent may load data and
     * connect the session straight away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        APP = application as App
        setContentView(vBinding.root)
        lifecycle.addObserver(eventbusObserver)
        val title = getString(R.string.title_playing)
        updateTitle(title)
        needsReload = false
        intent = getIntent()

        // Gives the header board a white rectangular shadow background with a 20dp value converted
        // to pixels.
        RectangleShadowDrawable.applyTo(
            vBinding.headInfoBoard,
            intArrayOf(Color.parseColor("#ffffff")),
            dpToPx(this, 20f)
        )

        init()
        handleIntent()
    }

    /**
     * The first call, or the first call after clearPlayData, creates the adapter, configures the
     * RecyclerView and attaches the adapter. Later calls only hand the current rows to the
     * existing adapter.
     */
    private fun setupPlayListAdapter() {
        val adapter = playListAdapter
        if (adapter == null) {
            playListAdapter = PlayListAdapter(this).also {
                it.replaceItems(allPlayList)
                it.setAllAudios(audioList)
                it.setOptListener(this)
            }
            vBinding.playList.also {
                it.setHasFixedSize(true)
                it.setItemAnimator(DefaultItemAnimator())
                if (!playListViewConfigured) {
                    it.addItemDecoration(BaseRecyclerView.ColorDividerDecoration(this, 0.6f))
                    it.addOnScrollListener(recyclerViewHelper.scrollListener)
                    playListViewConfigured = true
                }
                it.setAdapter(playListAdapter)
            }
        } else {
            adapter.replaceItems(allPlayList)
        }
    }

    /**
     * Flattens the catalogs into rows and refills audioList. For example, catalog A with a title
     * and two audios, followed by catalog B with no titles and one audio, gives rows [title A, a1,
     * a2, b1] and audioList [a1, a2, b1]. Each audio is stamped with its catalog id and the
     * product's id and title. With no catalogs it returns an empty list and leaves audioList as it
     * was.
     */
    private fun buildPlayListItems(): ArrayList<BaseRecyclerView.ValueHolder<Any, Boolean>> {
        val result = ArrayList<BaseRecyclerView.ValueHolder<Any, Boolean>>()
        val catalogs = playListResult?.playList?.catalogs ?: return result
        val catalogCount = catalogs.size
        audioList.clear()
        for (ci in 0 until catalogCount) {
            val catalog = catalogs[ci]
            // A title row is added only when at least one of the two catalog titles is non-empty.
            if (!TextUtils.isEmpty(catalog.title1) || !TextUtils.isEmpty(catalog.title2)) {
                val holder = BaseRecyclerView.ValueHolder<Any, Boolean>()
                val titleBean = PlayTitleBean()
                titleBean.title1 = catalog.title1 ?: ""
                titleBean.title2 = catalog.title2 ?: ""
                holder.first = titleBean
                holder.position = 1
                holder.second = false
                result.add(holder)
            }
            val audioCount = catalog.audios?.size ?: 0
            catalog.audios?.let { audioList.addAll(it) }
            for (ai in 0 until audioCount) {
                val itemHolder = BaseRecyclerView.ValueHolder<Any, Boolean>()
                val audio = catalog.audios?.get(ai)
                audio?.catalogId = catalog.catalogId
                audio?.productId = productInfo?.productId
                audio?.productTitle = productInfo?.title
                itemHolder.first = audio
                itemHolder.position = 2
                itemHolder.second = false
                result.add(itemHolder)
            }
        }
        return result
    }

    /**
     * Builds one metadata entry per audio, in audioList order. EXTRA_AUDIO_INFO carries the
     * audio's toString(), which onMetadataChanged and updateMetadataUi later read back with
     * JsonHelper.fromJsonString. The album art URI is the product cover, or empty if there is
     * none.
     */
    private fun buildMediaMetadataList(): List<MediaMetadataCompat> {
        val mediaList = ArrayList<MediaMetadataCompat>()
        for (it in audioList) {
            val m = MediaMetadataCompat.Builder()
                .putString(PlaybackManager.EXTRA_AUDIO_INFO, it.toString())
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, it.audioId)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, it.audioUrl)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, it.productTitle)
                .putString(MusicProviderSource.CUSTOM_METADATA_TRACK_SOURCE, it.audioUrl)
                .putString(
                    MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                    productInfo?.coverUrl ?: ""
                )
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, it.title)
                .build()
            mediaList.add(m)
        }
        return mediaList
    }

    /**
     * Stores the whole result under play_list_data. handleIntent reads that key when an intent
     * arrives without a product_id.
     */
    private fun savePlayListCache() {
        val result = playListResult ?: return
        PreferenceHelper.put(this, "play_list_data", result.toJsonString())
    }

    /**
     * Advances through the speeds and wraps after the last one. For example, index 2 becomes 3,
     * which resets to 0 and gives 1.0 with the normal icon. The new speed goes to the session as
     * ACTION_PLAY_SPEED, and currentSpeed is only updated later, from the reported playback state.
     */
    private fun cycleSpeed() {
        speedIndex++
        if (speedIndex >= speeds.size) {
            speedIndex = 0
        }
        vBinding.playListTitleRightView.setText(speedLabels[speedIndex])
        val iconRes = if (speedIndex != 0) {
            R.mipmap.ic_media_speed_light
        } else {
            R.mipmap.ic_media_speed
        }
        vBinding.speedView.setImageResource(iconRes)
        val speedValue = speeds[speedIndex]
        val speedBundle = Bundle()
        speedBundle.putFloat(PlaybackManager.EXTRA_PLAY_SPEED, speedValue)
        transportControls?.sendCustomAction(PlaybackManager.ACTION_PLAY_SPEED, speedBundle)
    }

    /**
     * Returns true when the audio must not play. A null audio or one that canPlay accepts returns
     * false. A locked audio that cannot play shows the VIP dialog if none is already shown, and
     * returns true either way. An unlocked audio that canPlay rejects also returns true, without a
     * dialog.
     */
    private fun checkVipAccess(audio: AudioInfo?): Boolean {
        if (audio == null) {
            return false
        }
        val canFree = audio.canPlay()
        if (audio.isLock && !vipDialogShown) {
            if (canFree) {
                return false
            }
            val title = resources.getString(R.string.vip_must_str)
            val message = resources.getString(R.string.buy_vip_all_tips)
            val positiveText = resources.getString(R.string.buy_vip_btn)
            val negativeText = resources.getString(R.string.wait_str)
            CustomDialog2.showTextDialog(this,
                title,
                message,
                positiveText,
                negativeText,
                DialogInterface.OnClickListener { dialog, whichButton ->
                    vipDialogShown = false
                    openVipPage()
                },
                DialogInterface.OnClickListener { dialog, whichButton ->
                    vipDialogShown = false
                })
            vipDialogShown = true
        }
        return !canFree
    }

    /**
     * Shows an offline notice only when a product is loaded, not purchased and not online. Its
     * single button leaves the screen through handleBack.
     */
    private fun checkProductOffline() {
        val info = productInfo ?: return
        if (info.isPurchased) return
        if (info.isOnline) return
        CustomDialog2.showSingleButtonResDialog(this,
            R.string.product_offline_str,
            R.string.product_offline_tips,
            R.string.good,
            DialogInterface.OnClickListener { dialog, whichButton ->
                handleBack()
            })
    }

    /**
     * Drops the loaded list and nulls the adapter, so the next setupPlayListAdapter call builds a
     * fresh one.
     */
    private fun clearPlayData() {
        playListResult = null
        allPlayList.clear()
        audioList.clear()
        playListAdapter?.notifyDataSetChanged()
        playListAdapter = null
    }

    /**
     * Binds a new controller to the token and syncs the screen with the player. The order matters:
     * the callback is registered first, then the metadata list is sent if needed, then prepare
     * runs. After that it returns if there is no productId. Otherwise it does the one-time UI
     * sync, applies the VIP and product-mode checks, and selects the current audio.
     */
    private fun connectMediaSession(token: MediaSessionCompat.Token) {
        if (audioList.size == 0) {
            return
        }
        mediaController?.unregisterCallback(mediaControllerCallback)
        val controller = MediaControllerCompat(this, token)
        MediaControllerCompat.setMediaController(this, controller)
        mediaController = controller
        mediaController?.registerCallback(mediaControllerCallback)
        // This local copy comes from the new controller. The field this.playbackState is the one
        // that callbacks update.
        val playbackState = mediaController?.playbackState
        val isPlaying =
            playbackState != null && (playbackState.state == PlaybackStateCompat.STATE_PLAYING || playbackState.state == PlaybackStateCompat.STATE_PAUSED)
        // The queue metadata is resent when reloading, or when the player is neither playing nor
        // paused, so an audio that is already running keeps its queue.
        if (needsReload || !isPlaying) {
            sendNowPlayingMetadata()
        }
        transportControls = mediaController?.transportControls
        transportControls?.prepare()
        mediaController?.queue
        if (TextUtils.isEmpty(productId)) {
            return
        }
        // Runs only before any state has been stored. updatePlaybackState inside this block fills
        // the field, so later connections skip the block.
        if (autoPlay && this.playbackState == null) {
            updateMetadataUi(mediaController?.metadata)
            updatePlaybackState(playbackState)
            selectMediaFromMetadata(mediaController?.metadata)
            highlightPlayingItem(mediaController?.metadata)
            updateSeekProgress()
        }
        if (currentAudio != null) {
            if (autoPlay && checkVipAccess(currentAudio)) {
                return
            }
            if (autoPlay) {
                val playState = this.playbackState
                if (playState != null) {
                    // In product mode a paused player is left as it is. A STATE_NONE player is
                    // moved back to the first audio with the progress at zero.
                    if (isProductMode && PlaybackStateCompat.STATE_PAUSED == playState.state) {
                        return
                    }
                    if (isProductMode && playState.state == PlaybackStateCompat.STATE_NONE) {
                        resetToFirstAudio()
                        vBinding.progressBar.setProgress(0)
                        return
                    }
                }
            }
            selectAudioById(currentAudio?.audioId)
            // On a reload the player is stopped after the new selection has been made.
            if (needsReload) {
                mediaController?.transportControls?.stop()
            }
        } else {
            // With no current audio, play is sent to the session directly.
            transportControls?.play()
        }
    }

    /**
     * Case-insensitive match on audioId. Returns null when the list is empty or no audio matches.
     */
    private fun findAudioById(mediaId: String?): AudioInfo? {
        if (audioList.size == 0) return null
        return audioList.firstOrNull {
            mediaId.equals(it.audioId!!, true)
        }
    }

    /**
     * Shows the loading dialog and hides it in the callback. A null result shows the empty layout,
     * whose refresh button calls this method again. A null productId is sent as an empty string.
     */
    private fun loadAllMedias() {
        showLoadingDialog()
        val loadPlayList = fun(result: PlayListResultBean?) {
            dismissLoadingDialog()
            if (result != null) {
                applyPlayListResult(result)
            } else {
                vBinding.headInfoEmpty.visibility = View.VISIBLE
                vBinding.playList.visibility = View.GONE
                vBinding.emptyLayout.visibility = View.VISIBLE
            }
        }
        MediaBiz.INSTANCE.getMediasSync(
            this, productId ?: "", loadPlayList
        )
    }

    /**
     * Returns the row index in allPlayList, title rows included, of the audio with this id
     * (case-insensitive), skipping title rows. For example, with rows [title, a1, a2] and a2's id,
     * it returns 2. It returns -1 when the list is empty or nothing matches.
     */
    private fun indexOfAudio(mediaId: String?): Int {
        if (allPlayList.isEmpty()) return -1
        return allPlayList.indexOfFirst {
            1 != it.position && (it.first as AudioInfo).audioId!!.equals(mediaId!!, true)
        }
    }

    /**
     * Reads the intent in three steps. play_type 1 turns off autoPlay, and audio_id is stored as
     * pendingAudioId. An intent without product_id reuses the loaded list or restores it from the
     * cache. A different product_id, compared case-insensitively, clears the list and reloads it.
     * The same product with an audio_id plays that audio. The same product without one only
     * reselects the current track.
     */
    private fun handleIntent() {
        val intent = this.intent
        if (null != intent) {
            val playType = intent.getIntExtra("play_type", Int.MAX_VALUE)
            if (playType == 1) {
                autoPlay = false
            }
        }
        val intent2 = this.intent!!
        var audioId = ""
        if (intent2.hasExtra("audio_id")) {
            audioId = intent2.getStringExtra("audio_id") ?: ""
            if (!pendingAudioId.equals(audioId, true)) {
                pendingAudioId = audioId
            }
        }
        if (intent != null && !intent.hasExtra("product_id")) {
            isProductMode = true
            if (playListResult != null) {
                selectMediaFromMetadata(mediaController!!.metadata)
            } else {
                val cacheJson = PreferenceHelper.get(this, "play_list_data", "")
                if (!TextUtils.isEmpty(cacheJson)) {
                    playListResult = null
                    val result = JsonHelper.fromJsonString(
                        PlayListResultBean::class.java, cacheJson!!
                    )
                    applyPlayListResult(result)
                }
            }
        } else {
            isProductMode = false
            val newProductId = intent?.getStringExtra("product_id")
            if (!newProductId.equals(productId!!, true)) {
                needsReload = true
                productId = newProductId
                // The old list is cleared before the load, so stale rows are not shown while the
                // request runs.
                clearPlayData()
                loadAllMedias()
            } else if (!TextUtils.isEmpty(audioId)) {
                onItemClick(findAudioById(audioId))
                // The list selection is posted 100 ms after the play request instead of being done
                // in the same pass.
                handler.postDelayed({
                    selectAudioById(audioId)
                }, 100)
            } else {
                selectMediaFromMetadata(mediaController?.metadata)
            }
        }
    }

    /**
     * Wires the seek bar and every button of the screen. It does not depend on loaded data.
     */
    private fun init() {
        vBinding.progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Progress is in milliseconds and the label shows whole seconds. For example, 65000
            // becomes 65, shown as 01:05.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val time = DateUtils.formatElapsedTime((progress / 1000).toLong())
                vBinding.currentTimeView.text = time
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seeking = true
            }

            // The seek is sent only on release. seeking stays true for 3 more seconds so that
            // state updates sent before the seek do not move the thumb. It is cleared only when
            // transportControls exists.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (transportControls != null) {
                    transportControls?.seekTo(seekBar.progress.toLong())
                    handler.postDelayed({
                        seeking = false
                    }, 3000)
                }
            }
        })
        // Placeholder maximum. updateMetadataUi and selectAudioById later set it to the track
        // length in milliseconds.
        vBinding.progressBar.max = 1000

        // One handler shared by all buttons and chosen by view id. Each button gets it through a
        // throttled click listener.
        val func: (View) -> Unit = func@{ v: View ->
            when (v.id) {
                // Playing pauses and paused resumes. Any other state, such as stopped or none,
                // restarts the current audio from the queue's metadata after the VIP check.
                R.id.ivPlayOrPause -> {
                    if (transportControls == null) return@func
                    if (PlaybackStateCompat.STATE_PLAYING == mediaController!!.playbackState.state) {
                        transportControls?.pause()
                        vBinding.playOrPauseView.setImageResource(R.mipmap.ic_media_play)
                        return@func
                    }
                    if (PlaybackStateCompat.STATE_PAUSED == mediaController!!.playbackState.state) {
                        transportControls?.play()
                        vBinding.playOrPauseView.setImageResource(R.mipmap.ic_media_pause)
                        return@func
                    }
                    isSkipping = false
                    skipPending = false
                    if (checkVipAccess(currentAudio)) {
                        return@func
                    }

                    val manager = APP.playQueueManager
                    playAudioFromMetadata(manager.findMetadataById(currentAudio?.audioId ?: ""))
                    vBinding.playOrPauseView.setImageResource(R.mipmap.ic_media_pause)
                }
                R.id.ivPrevious -> {
                    if (transportControls == null) return@func
                    val manager = APP.playQueueManager
                    // Shows the first-song toast when the queue holds one item or the index is 0.
                    // For example, queueSize 5 with currentIndex 0 shows the toast instead of
                    // skipping.
                    if (manager.queueSize == 1 || manager.currentIndex == 0) {
                        showToast(getString(R.string.str_first_song))
                    } else {
                        skipPending = false
                        isSkipping = false
                        transportControls?.skipToPrevious()
                    }
                }
                R.id.ivNext -> {
                    if (transportControls == null) return@func
                    val manager = APP.playQueueManager
                    // Shows the last-song toast when the index is the final one. For example,
                    // queueSize 5 with currentIndex 4 shows the toast. An empty queue does not
                    // show the toast, and the skip is sent.
                    if (manager.queueSize == 1 || (manager.queueSize > 0 && manager.currentIndex + 1 == manager.queueSize)) {
                        showToast(getString(R.string.str_last_song))
                    } else {
                        skipPending = false
                        isSkipping = false
                        transportControls?.skipToNext()
                    }
                }
                R.id.llLrc -> toggleLrc()
                R.id.llSpeed -> {
                    if (transportControls == null) return@func
                    cycleSpeed()
                }
                // Stops playback if it is playing, then opens the product's web page.
                R.id.headInfoBoard -> {
                    productInfo?.let { info ->
                        if (PlaybackStateCompat.STATE_PLAYING == mediaController!!.playbackState.state) {
                            transportControls?.stop()
                        }
                        openProductWebPage(info.productId!!, info.categoryType, info.bizSalesPackType.toString())
                    }
                }
                R.id.btnRefresh -> {
                    loadAllMedias()
                }
            }
        }
        vBinding.playOrPauseView.setThrottledClickListener(listener = func)
        vBinding.previousView.setThrottledClickListener(listener = func)
        vBinding.nextView.setThrottledClickListener(listener = func)
        vBinding.speedLayout.setThrottledClickListener(listener = func)
        vBinding.lrcLayout.setThrottledClickListener(listener = func)
        vBinding.headInfoBoard.setThrottledClickListener(listener = func)
        vBinding.btnRefresh.setThrottledClickListener(listener = func)
    }

    /**
     * Flips the lyric panel's visibility and switches the icon to match.
     */
    @Synchronized
    fun toggleLrc() {
        if (lrcViewHelper.isShown()) {
            lrcViewHelper.hide()
            vBinding.lrcOpenStatusView.setImageResource(R.mipmap.ic_media_lrc)
        } else {
            lrcViewHelper.show()
            vBinding.lrcOpenStatusView.setImageResource(R.mipmap.ic_media_lrc_light)
        }
    }

    /**
     * Maps the reported speed back to an index. A speed not found in speeds updates currentSpeed
     * but keeps the previous index and label.
     */
    private fun updateSpeed(speed: Float) {
        if (currentSpeed == speed) return
        currentSpeed = speed
        for (si in 0..speeds.size - 1) {
            if (speed == speeds[si]) {
                speedIndex = si
                break
            }
        }
        vBinding.playListTitleRightView.setText(speedLabels[speedIndex])
        val iconRes = if (speedIndex != 0) {
            R.mipmap.ic_media_speed_light
        } else {
            R.mipmap.ic_media_speed
        }
        vBinding.speedView.setImageResource(iconRes)
    }

    /**
     * Sets the cover on the view and also fetches it into AlbumArtCache with a listener that does
     * nothing. The list header shows the audio count and the total duration, which is converted
     * from seconds to milliseconds for DateHelper.
     */
    private fun showProductInfo(info: ProductInfo?) {
        if (info == null) return
        vBinding.albumCoverView.also {
            it.setImage(info.coverUrl)
            AlbumArtCache.instance.fetch(
                this, info.coverUrl ?: "", object : AlbumArtCache.FetchListener() {
                override fun onBitmapLoaded(
                    artUrl: String, bigImage: Bitmap, iconImage: Bitmap
                ) {
                }
            })
        }
        vBinding.albumTitleView.text = info.title
        vBinding.endTimeView.text = info.salePackName
        vBinding.playListTitleLeftView.text =
            String.format(getString(R.string.audio_count_str), info.total) + " , " + DateHelper.formatElapsed(info.duration * 1000)
    }

    /**
     * Replaces the queue manager's metadata with the current audioList, then sends NOW_METADATA
     * with the current audio's entry under MEDIA_INFO. The lookup uses an empty id when there is
     * no current audio.
     */
    private fun sendNowPlayingMetadata() {
        val app = APP

        app.playQueueManager.setMetadataList(buildMediaMetadataList())

        val extras = Bundle()
        extras.putParcelable(
            "MEDIA_INFO", app.playQueueManager.findMetadataById(currentAudio?.audioId ?: "")
        )
        mediaController?.transportControls?.sendCustomAction("com.midero.mediaplayer.NOW_METADATA", extras)
    }

    /**
     * Spins the play button with a linear rotation while buffering. Every other state branch
     * clears the animation.
     */
    private fun startRotateAnimation() {
        AnimationUtils.loadAnimation(this@PlayMainActivity, R.anim.rotate).also {
            val interpolator = LinearInterpolator()
            it.interpolator = interpolator
            vBinding.playOrPauseView.startAnimation(it)
        }
    }

    /**
     * Logged-out users are sent to login instead of the VIP center page.
     */
    private fun openVipPage() {
        if (!UserBiz.getInstance().isLoggedIn()) {
            LoginActivity.navigateToLogin()
            return
        }
        MyAccountViewModel.openWebPage(
            this,
            WebViewContract.OpenNewWebPage(),
            AppConfig.instance.vipCenterUrl,
            "",
            UserBiz.getInstance().getGrade(this)
        )
    }

    private fun selectMediaFromMetadata(metadata: MediaMetadataCompat?) {
        if (metadata == null) return
        val mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        selectAudioById(mediaId)
    }

    /**
     * With autoPlay, only scrolls to the audio's row. Otherwise it scrolls to the row above,
     * pauses, seeks to 0 and resets the bar. The bar's maximum becomes duration × 1000, for
     * example 90 s gives 90000, and falls back to 1000000 when there is no current audio.
     */
    private fun selectAudioById(mediaId: String?) {
        if (TextUtils.isEmpty(mediaId)) return
        val pos = indexOfAudio(mediaId)
        if (autoPlay) {
            recyclerViewHelper.scrollToPosition(vBinding.playList, pos)
        } else {
            recyclerViewHelper.scrollToPosition(vBinding.playList, pos - 1)
            transportControls?.pause()
            transportControls?.seekTo(0)
            vBinding.progressBar.max = (1000 * (currentAudio?.duration ?: 1000)).toInt()
            vBinding.progressBar.progress = 0
            vBinding.progressBar.secondaryProgress = 0
            vBinding.currentTimeView.text = "00:00"
            vBinding.currentTimeView.text = "00:00"
        }
    }

    /**
     * Sets the bar's maximum from the metadata duration in milliseconds. When that is 0, it uses
     * the audio's duration in seconds × 1000: 125 gives 125000, and the time view shows 02:05. The
     * title and lyrics are then pushed to the lyric panel, with null values becoming empty
     * strings.
     */
    private fun updateMetadataUi(metadata: MediaMetadataCompat?) {
        metadata ?: return
        val audioJson = metadata.getString(PlaybackManager.EXTRA_AUDIO_INFO)
        "audioInfo=$audioJson"
        val audio = JsonHelper.fromJsonString(AudioInfo::class.java, audioJson)
        var duration =
            metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION).toInt()
        if (duration == 0) {
            duration = if (audio == null) 0 else audio.duration.toInt() * 1000
        }
        vBinding.progressBar.max = duration
        vBinding.currentTimeView.text =
            DateUtils.formatElapsedTime((duration / 1000).toLong())
        setTitleAndLrc(audio?.title, audio?.lrcContent)
    }

    /**
     * Sets second to true on the row at pos and to false on every other row.
     */
    private fun markPlayingIndex(pos: Int) {
        val count = allPlayList.size
        if (pos > count) return
        var bi = 0
        while (bi < count) {
            val holder = allPlayList[bi]
            val current = pos == bi
            holder.second = current
            allPlayList[bi] = holder
            bi++
        }
    }

    /**
     * Reports the current audio as now playing, but only if it is playable and differs,
     * case-insensitively, from the saved currentPlaying. It first stores it in the result and the
     * preference cache. The server reply is ignored.
     */
    private fun updateNowPlayingServer() {
        val playing = currentAudio ?: return
        val result = playListResult ?: return
        if (!playing.canPlay()) return
        if (result.currentPlaying != null && playing.audioId!!.equals(
                result.currentPlaying?.audioId!!, true
            )
        ) return
        result.currentPlaying = playing
        savePlayListCache()
        MediaBiz.INSTANCE.updateNowPlay(
            this,
            productInfo?.productId ?: "",
            playing.audioId ?: "",
            fun(entity: NetResultEntity) {}
        )
    }

    /**
     * Pushes the player state into the adapter and refreshes the list only when the state actually
     * changed.
     */
    private fun updatePlayListState(state: Int) {
        val adapter = playListAdapter ?: return
        if (state != adapter.playStatus) {
            playListAdapter?.playStatus = state
            playListAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Nothing happens when the id is empty, not in the list, or already selected. Otherwise the
     * row flags and the adapter's selection are moved, and the list is refreshed.
     */
    private fun highlightPlayingItem(metadata: MediaMetadataCompat?) {
        metadata ?: return
        val mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        if (TextUtils.isEmpty(mediaId)) return
        val pos = indexOfAudio(mediaId)
        if (pos == -1) return
        if (pos == playListAdapter?.selectedPosition) return
        markPlayingIndex(pos)
        playListAdapter?.selectedPosition = pos
        playListAdapter?.notifyDataSetChanged()
    }

    /**
     * Stores the state, syncs speed, list state and progress, then sets the play button for each
     * state. playerActive is true while playing or buffering and false otherwise, and onDestroy
     * relies on it to decide whether to stop the service.
     */
    private fun updatePlaybackState(state: PlaybackStateCompat?) {
        if (state == null) return
        "state==${state.state}"
        playbackState = state
        updateSpeed(state.playbackSpeed)
        updatePlayListState(state.state)
        updateSeekProgress()

        when (state.state) {
            PlaybackStateCompat.STATE_PLAYING -> {
                // If the player starts on an audio that canPlay rejects, it is paused again, and
                // nothing is reported to the server.
                if (!currentAudio.canPlay()) {
                    transportControls?.pause()
                } else {
                    updateNowPlayingServer()
                    (application as App).playerActive = true
                    vBinding.playOrPauseView.setImageResource(R.mipmap.ic_media_pause)
                    vBinding.playOrPauseView.clearAnimation()
                    vBinding.playOrPauseView.isEnabled = true
                }
            }
            PlaybackStateCompat.STATE_PAUSED -> {
                updateNowPlayingServer()
                (application as App).playerActive = false
                vBinding.playOrPauseView.setImageResource(R.mipmap.ic_media_play)
                vBinding.playOrPauseView.clearAnimation()
                vBinding.playOrPauseView.isEnabled = true
            }
            PlaybackStateCompat.STATE_NONE, PlaybackStateCompat.STATE_STOPPED -> {
                (application as App).playerActive = false
                vBinding.progressBar.progress = 0
                vBinding.progressBar.secondaryProgress = 0
                vBinding.playOrPauseView.setImageResource(R.mipmap.ic_media_play)
                vBinding.playOrPauseView.clearAnimation()
                vBinding.playOrPauseView.isEnabled = true
            }
            PlaybackStateCompat.STATE_BUFFERING -> {
                updateNowPlayingServer()
                (application as App).playerActive = true
                vBinding.playOrPauseView.setImageResource(R.mipmap.ic_media_loading)
                vBinding.playOrPauseView.isEnabled = false
                startRotateAnimation()
            }
            else -> {
                (application as App).playerActive = false
                vBinding.playOrPauseView.clearAnimation()
                vBinding.playOrPauseView.setImageResource(R.mipmap.ic_media_play)
                vBinding.playOrPauseView.isEnabled = true
                "Unhandled state ${state.state}"
            }
        }
    }

    /**
     * Moves the queue back to its start, makes the first audio current, clears the old highlighted
     * row and marks row 0.
     */
    private fun resetToFirstAudio() {
        APP.playQueueManager.resetToStart()
        currentAudio = audioList[0]
        if (playListAdapter!!.selectedPosition >= 0) {
            val holder = allPlayList[playListAdapter!!.selectedPosition]
            holder.second = false
            allPlayList[playListAdapter!!.selectedPosition] = holder
        }
        allPlayList[0].second = true
        playListAdapter?.selectedPosition = 0
        playListAdapter?.notifyDataSetChanged()
    }

    /**
     * Chooses the URL by category. Paper products fill a format pattern with the product id. Other
     * categories replace the {productId} and {salesPackType} placeholders. An exception leaves the
     * builder empty. The product is also recorded as used through DiscoveryBiz.
     */
    private fun openProductWebPage(productId: String, categoryType: Int, saleType: String) {
        val builder = StringBuilder()
        try {
            if (OnlineBookBean.CATEGORY_TYPE_PAPER == categoryType) {
                val url = String.format(AppConfig.instance.paperProductUrl, productId)
                builder.append(url)
            } else if (OnlineBookBean.CATEGORY_TYPE_TEACHING == categoryType) {
                builder.append(
                    AppConfig.instance.productDetailUrl.replace("{productId}", productId).replace(
                        "{salesPackType}", saleType
                    )
                )
            } else {
                builder.append(
                    AppConfig.instance.productDetailUrl.replace("{productId}", productId).replace(
                        "{salesPackType}", saleType
                    )
                )
            }
        } catch (e: Exception) {
        }
        val openNewWebPage = WebViewContract.OpenNewWebPage()
        openNewWebPage.url = builder.toString()
        WebViewActivity.start(this, openNewWebPage)
        DiscoveryBiz.getInstance().putUseProductData(this, productId, saleType);
    }

    /**
     * Moves the queue to the media id and plays its URI, passing the metadata under MEDIA_INFO.
     * Null metadata or a missing URI does nothing. If the browser is not connected, it connects
     * first and plays once the token arrives, with autoPlay turned off.
     */
    private fun playAudioFromMetadata(metadata: MediaMetadataCompat?) {
        val play = fun(m: MediaMetadataCompat?) {
            val uri: Uri = m?.description?.mediaUri ?: return
            if (m == null || uri == null) return
            val extras = Bundle()
            extras.putParcelable("MEDIA_INFO", m)
            APP.playQueueManager.moveToMediaId(m.description.mediaId ?: "")
            transportControls?.playFromUri(uri, extras)
        }
        if (!APP.mediaBrowser.isConnected) {
            APP.sessionTokenCallback = object : App.SessionTokenCallback {
                override fun onSessionTokenReady(token: MediaSessionCompat.Token?) {
                    autoPlay = false
                    connectMediaSession(token!!)
                    play(metadata)
                }
            }
            APP.mediaBrowser.connect()
            return
        }
        play(metadata)
    }

    /**
     * Estimates the position between state updates. While playing, it adds the time since the last
     * update multiplied by the speed. For example, position 10000, 2000 ms elapsed and speed 1.2
     * give 12400. If no state is stored, the controller's current state is used.
     */
    private fun updateSeekProgress() {
        "inSeek=$seeking"
        if (seeking) {
            return
        }
        if (playbackState == null) {
            playbackState = mediaController?.playbackState
        }
        var pos = playbackState!!.position
        var secondaryPos = playbackState!!.bufferedPosition
        if (playbackState!!.state == PlaybackStateCompat.STATE_PLAYING) {
            val timeDiff = (SystemClock.elapsedRealtime() - playbackState!!.lastPositionUpdateTime).toInt().toFloat()
            pos += (timeDiff * playbackState!!.playbackSpeed).toLong()
        }
        val max = vBinding.progressBar.max.toFloat()
        vBinding.progressBar.progress = pos.toInt()
        vBinding.progressBar.secondaryProgress = (secondaryPos).toInt()
        updateLrcProgress(pos)
    }

    fun updateLrcProgress(position: Long) {
        lrcViewHelper.updateCurrentLine(position)
    }

    /**
     * Null title or lyrics are given to the panel as empty strings.
     */
    fun setTitleAndLrc(title: String?, lrc: String?) {
        lrcViewHelper.setTitle(title ?: "")
        lrcViewHelper.setLrc(lrc ?: "")
    }

    /**
     * If nothing is playing, it disconnects the browser and broadcasts the stop action. While
     * audio plays, the connection is left as it is.
     */
    override fun onDestroy() {
        super.onDestroy()
        mediaController?.unregisterCallback(mediaControllerCallback)
        if (!APP.playerActive) {
            APP.mediaBrowser.disconnect()
            val intent = Intent()
            intent.setAction("com.midero.mediaplayer.stop")
            sendBroadcast(intent)
        }
    }

    /**
     * Lyric panel setup runs here because it measures views and needs a finished layout.
     */
    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        setupLrcView()
    }

    /**
     * A new intent resets needsReload, and handleIntent alone decides whether to reload.
     */
    override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)
        intent = newIntent
        needsReload = false
        handleIntent()
    }

    /**
     * Posts a sticky LoginCheckEvent while the user is logged out. The subscription made in
     * onResume reads it.
     */
    override fun onPause() {
        super.onPause()
        if (!UserBiz.getInstance().isLoggedIn()) {
            EventBusHelper.postStickyEvent(LoginCheckEvent(true))
        }
    }

    /**
     * Rebinds to the application's session token when it differs from the current controller's.
     * When a LoginCheckEvent arrives and the user is still logged out while login is needed,
     * nothing happens. In every other case the list is cleared and reloaded with needsReload set.
     */
    override fun onResume() {
        super.onResume()
        APP = application as App
        if (mediaController != null && APP.sessionToken != null) {
            val sessionToken = mediaController?.sessionToken
            if (sessionToken != null && !sessionToken.equals(APP.sessionToken)) {
                connectMediaSession(APP.sessionToken!!)
            }
        }
        EventBusHelper.subscribeStickyEvent(
            LoginCheckEvent::class.java
        ) { event ->
            if (event.needLogin && !UserBiz.getInstance().isLoggedIn()) {

            } else {
                clearPlayData()
                needsReload = true
                loadAllMedias()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        hideFloatingDragger(false)
    }

    /**
     * When a payment flag is true, shows the loading dialog and refreshes the VIP status, hiding
     * the dialog when the check returns. The work is passed through dispatchOrQueue.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onThirdpartyPayCompleted(event: FlagHolder) {
        eventbusObserver.dispatchOrQueue(event) {
            if ((it as FlagHolder).flag) {
                showLoadingDialog()
                UserBiz.getInstance().checkVipStatus(this) {
                    dismissLoadingDialog()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onListeningBoughtMessage(message: PreProductRequest) {
    }

    /**
     * A null result shows the empty layout. Otherwise the method stores the product and rows, then
     * picks currentAudio: pendingAudioId if set (null when not found), else the saved
     * currentPlaying, else the first audio. It then binds the adapter and connects the session,
     * either directly or after the browser connects. Direct connection also selects the row when
     * the controller's media id matches.
     */
    private fun applyPlayListResult(result: PlayListResultBean?) {
        if (result == null) {
            vBinding.headInfoEmpty.visibility = View.VISIBLE
            vBinding.playList.visibility = View.GONE
            vBinding.emptyLayout.visibility = View.VISIBLE
            return
        }
        vBinding.headInfoEmpty.visibility = View.GONE
        vBinding.emptyLayout.visibility = View.GONE
        vBinding.playList.visibility = View.VISIBLE
        productInfo = result.product
        productId = productInfo?.productId
        playListResult = result
        showProductInfo(result.product)
        checkProductOffline()
        allPlayList.clear()
        allPlayList.addAll(buildPlayListItems())
        currentAudio = if (TextUtils.isEmpty(pendingAudioId)) {
            result.currentPlaying ?: audioList.firstOrNull()
        } else {
            findAudioById(pendingAudioId)
        }
        setupPlayListAdapter()
        skipPending = false
        DiscoveryBiz.getInstance().putUseProductData(
            this, productId ?: "", productInfo?.saleType.toString()
        );

        if (!APP.mediaBrowser.isConnected) {
            APP.sessionTokenCallback = object : App.SessionTokenCallback {
                override fun onSessionTokenReady(token: MediaSessionCompat.Token?) {
                    connectMediaSession(token!!)
                }
            }
            APP.mediaBrowser.connect()
        } else {
            connectMediaSession(APP.sessionToken!!)
            val metadata = mediaController?.metadata
            val mediaId = metadata?.description?.mediaId
            if (mediaId != null && mediaId.equals(currentAudio?.audioId, true)) {
                selectMediaFromMetadata(metadata)
            }
        }
    }

    /**
     * Plays the tapped audio through the queue's metadata. A null audio looks up an empty id.
     */
    override fun onItemClick(audio: AudioInfo?) {
        skipPending = false
        val manager = APP.playQueueManager
        playAudioFromMetadata(manager.findMetadataById(audio?.audioId ?: ""))
    }

    /**
     * Paper products open the product URL. Others open the audio topic URL with the title bar
     * hidden. Both get from=listen appended.
     */
    override fun onStatusClick(audio: AudioInfo?) {
        val url = StringBuilder()
        val openNewWebPage = WebViewContract.OpenNewWebPage()
        val openUrl = if (OnlineBookBean.CATEGORY_TYPE_PAPER == productInfo!!.categoryType) {
            String.format(AppConfig.instance.paperProductUrl, productInfo!!.productId)
        } else {
            openNewWebPage.titleBarVisible = false
            String.format(
                AppConfig.instance.audioTopicUrl,
                productInfo!!.productId,
                audio!!.topicId,
                audio.catalogId,
                productInfo!!.saleType
            )
        }
        url.append(openUrl)
        url.append("&from=listen")
        openNewWebPage.url = url.toString()
        WebViewActivity.start(this, openNewWebPage)
    }

    companion object {
        /**
         * Empty ids are left out of the extras. An intent without product_id makes handleIntent
         * use the cached list. play_type defaults to Int.MAX_VALUE, and 1 turns off autoplay.
         */
        fun startPlayActivity(
            activity: BaseActivity,
            productId: String,
            audioId: String? = null,
            playType: Int = Int.MAX_VALUE,
        ) {
            val extras = Bundle()
            if (!TextUtils.isEmpty(productId)) {
                extras.putString("product_id", productId)
            }
            if (!TextUtils.isEmpty(audioId)) {
                extras.putString("audio_id", audioId)
            }
            extras.putInt("play_type", playType)
            ActivityStack.instance.startActivity(activity, PlayMainActivity::class.java, extras, -1);
        }
    }
}
