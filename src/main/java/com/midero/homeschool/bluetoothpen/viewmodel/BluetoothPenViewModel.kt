/*
 * Connects a Bluetooth reading pen to the app. One SDK callback object turns pen callbacks into
 * EventBus events, and pen messages that match the current user's pen are routed by mode into
 * read, mark or speak handlers. Read mode plays a clip from a downloaded audio pack, or server
 * media when no word card is found, and first prompts to download or update a pack when needed.
 * The companion downloads pack zips, checks their MD5 and unzips them, recording size, progress
 * and status per pack id in shared tables. All playback shares one MediaPlayer under the
 * companion's lock. registerBle must run first to install the callback and subscribe the companion
 * to EventBus.
 */
package com.midero.homeschool.bluetoothpen.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.media.MediaPlayer
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener3
import com.midero.homeschool.App
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.bluetoothpen.PenTaskManager
import com.midero.homeschool.bluetoothpen.TaskStatus
import com.midero.homeschool.bluetoothpen.event.BluetoothPenMacEvent
import com.midero.homeschool.bluetoothpen.event.GattStatusEvent
import com.midero.homeschool.bluetoothpen.event.MsgEvent
import com.midero.homeschool.bluetoothpen.event.OidCodeEvent
import com.midero.homeschool.bluetoothpen.event.PenClosePlayEvent
import com.midero.homeschool.bluetoothpen.event.PenMediaCompleteEvent
import com.midero.homeschool.bluetoothpen.event.PenMediaEvent
import com.midero.homeschool.bluetoothpen.event.PenParseEvent
import com.midero.homeschool.bluetoothpen.biz.BluetoothDeviceBiz
import com.midero.homeschool.bluetoothpen.model.AudioPackageBean
import com.midero.homeschool.bluetoothpen.model.PenMediaBean
import com.midero.homeschool.bluetoothpen.ui.activity.AudioPackDownloadDialogActivity
import com.midero.homeschool.bluetoothpen.ui.activity.ParseQuestionActivity
import com.midero.homeschool.bluetoothpen.ui.activity.PlayQuestionAudioActivity
import com.midero.homeschool.database.entity.WordCardData
import com.midero.homeschool.main.event.OpenPageEvent
import com.midero.homeschool.main.event.OpenUrlEvent
import com.midero.homeschool.main.event.OpenVideoEvent
import com.midero.homeschool.main.event.PageParams
import com.midero.homeschool.mediaplayer.activity.VideoPlayerActivity
import com.midero.homeschool.system.SystemConfig
import com.midero.homeschool.system.SystemConst
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.UserInfo
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.DeviceHelper
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.LogUtil
import com.midero.homeschool.util.showToast
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.mediaplayer.AliVodPlayerHelper
import com.midero.toolkit.util.DateHelper
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.ZipHelper
import preference.PreferenceHelper
import com.qfleng.cryptokit.CryptoHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import java.io.File
import java.util.Calendar
import java.util.Hashtable
import sdk.dk.sw.swblesdk.swcontrol.SetDate
import sdk.dk.sw.swblesdk.swsdk.SWCallBack

/**
 * Almost all state lives in the companion object, so every instance shares the pen connection, the
 * player and the download tables. The instance itself only adds four request wrappers.
 */
class BluetoothPenViewModel(application: Application) : AndroidViewModel(application) {


    companion object {
        /**
         * Cached SDK handle. getSwApi creates it on first use, and unregisterBle clears it so the
         * next getSwApi call builds a fresh one through SetDate.getInstance.
         */
        private var swApi: SetDate? = null
        /**
         * Bytes fetched so far, keyed by pack id. Each task listener sums these from its
         * fetchProgress calls, and deleteAudioPack removes the entry.
         */
        val downloadProgress: Hashtable<String, Long> = Hashtable()
        /**
         * Content length per pack id, taken from fetchStart. deleteAudioPack removes the entry.
         */
        val fileSizes: Hashtable<String, Long> = Hashtable()
        /**
         * Status per pack id: DOWNLOADING while fetching, then DOWNLOADED, UNPACKING and
         * UNPACK_DONE. FILE_ERROR is set on a download error or an MD5 mismatch. deleteAudioPack
         * does not clear this table.
         */
        val taskStatuses = Hashtable<String, TaskStatus>()
        /**
         * Enqueued tasks. An entry is removed only in completed, so a task that failed or was
         * cancelled stays in the list and findDownloadTask still returns it.
         */
        val downloadTasks = arrayListOf<DownloadTask>()
        /**
         * Same root as the string-built paths elsewhere, SystemConst.getAudioPackPath(). Zips are
         * downloaded here and unpacked here.
         */
        val audioDir = File(SystemConst.getAudioPackPath())
        /**
         * The one player shared by every play method. The completion listeners release it and set
         * it to null, and releasePlayer builds a new one when it finds null.
         */
        private var mediaPlayer: MediaPlayer? = MediaPlayer()

        /** The mac address of the pen that connected last. */
        @Volatile
        var penMac: String? = null

        //蓝牙笔回调，转发为事件
        val SW_CALLBACK: SWCallBack by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // Every callback is logged and reposted as an event, so screens can subscribe without
            // holding the SDK. onDeviceName is the only callback that is ignored.
            object : SWCallBack {
                override fun onDeviceName(p0: String?) {
                }

                override fun onOIDcode(p0: Int, p1: String?) {
                    LogUtil.debug("笔数据：$p0--$p1")
                    EventBusHelper.postEvent(OidCodeEvent(p0, p1))
                }

                override fun onGattStatus(p0: Boolean) {
                    LogUtil.debug("连接状态：$p0")
                    EventBusHelper.postEvent(GattStatusEvent(p0))
                }

                /**
                 * Posts MsgEvent to all subscribers first. The same text is dispatched by mode
                 * only when the top activity is a BaseActivity; otherwise the message is just
                 * broadcast.
                 */
                override fun onMsg(p0: String?) {
                    LogUtil.debug("笔msg：$p0")
                    EventBusHelper.postEvent(MsgEvent(p0))
                    (ActivityStack.getTopActivity() as? BaseActivity)?.let { handlePenMessage(it, p0) }
                }

                /**
                 * penMac is stored before the event is posted, so a subscriber that reads penMac
                 * on receipt already sees the new value.
                 */
                override fun onMacAddress(p0: String?) {
                    LogUtil.debug("笔mac地址：$p0")
                    penMac = p0
                    EventBusHelper.postEvent(BluetoothPenMacEvent(p0))
                }
            }
        }

        fun getSwApi(context: Context): SetDate {
            // One SetDate instance is reused until unregisterBle clears it.
            if (swApi == null) {
                swApi = SetDate.getInstance(context)
            }
            return swApi!!
        }

        //将BookOrder／SubjectOrder转换为十六进制的音频文件名
        fun toHexOrderCode(bookOrder: String, subjectOrder: String): String {
            // Example: bookOrder "3" and subjectOrder "5" give 3 * 1000000 + 5 = 3000005. toLong
            // throws NumberFormatException for empty or non-numeric input.
            val orderCode = bookOrder.toLong() * 1000000 + subjectOrder.toLong()
            val factor = 2L
            // An odd code is doubled, and an even code is doubled plus one. For example, 3000005
            // is odd, so the result is 6000010, returned as hex "5b8d8a".
            return (orderCode * factor + (if (orderCode % factor == 0L) 1 else 0)).toString(16)
        }

        /**
         * Installs the callback on each call, but registers the companion with EventBus only once.
         * EventBus rejects a second register of the same subscriber, and the registration is what
         * lets onPenMediaEvent receive PenMediaEvent.
         */
        fun registerBle(context: Context) {
            getSwApi(context).initCallBack(SW_CALLBACK)
            if (!EventBusHelper.isRegistered(this)) EventBusHelper.register(this)
        }

        /**
         * Does nothing if no SDK handle exists yet. It does not unregister the companion from
         * EventBus.
         */
        fun unregisterBle(context: Context) {
            if (swApi == null) {
                return
            }
            getSwApi(context).unregisterkw()
            swApi = null
        }

        //删除音频包
        fun deleteAudioPack(id: String, complete: (Boolean) -> Unit) {
            // An empty id returns without ever invoking complete, so a caller waiting on the
            // callback gets nothing.
            if (TextUtils.isEmpty(id)) {
                return
            }
            //删除内存中的数据
            downloadProgress.remove(id)
            fileSizes.remove(id)
            val filePath = SystemConst.getAudioPackPath() + File.separator + id
            // The folder <root>/<id> is deleted on the io scheduler. complete runs on the main
            // thread with the Boolean from deleteRecursively.
            Observable.just("").map { File(filePath).deleteRecursively() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    complete.invoke(it)
                }
        }

        //查找下载任务
        fun findDownloadTask(textBookId: String): DownloadTask? {
            // Linear scan that compares the id stored under tag key 1000, ignoring case. The first
            // match is returned.
            downloadTasks.forEach {
                val tag = it.getTag(1000) as String
                if (textBookId.equals(tag, true)) {
                    return it
                }
            }
            return null
        }

        //开始下载书本对应的音频包
        fun startDownload(audioPack: AudioPackageBean?) {
            // A null pack starts nothing. A null downloadUrl becomes an empty string in the
            // builder.
            if (audioPack == null) {
                return
            }
            audioDir.mkdirs()
            // Callbacks come at most every 100 ms over one connection. A file that was already
            // complete is downloaded again instead of being passed through.
            val downloadTask = DownloadTask.Builder(audioPack.downloadUrl ?: "", audioDir)
                .setMinIntervalMillisCallbackProcess(100)
                .setPassIfAlreadyCompleted(false)//如果文件已经下载完成，再次下载时，是否需要重新下载
                .setConnectionCount(1)//下载线程数
                .setAutoCallbackToUIThread(true)
                .build()
            val textBookId = audioPack.id
            // Tag key 1000 carries the pack id. Every callback and findDownloadTask read it back
            // from there to key the shared tables.
            downloadTask.addTag(1000, textBookId)
            downloadTasks.add(downloadTask)
            // setAutoCallbackToUIThread(true) makes these callbacks run on the main thread, which
            // writes the tables from there.
            downloadTask.enqueue(object : DownloadListener3() {
                override fun fetchStart(task: DownloadTask, blockIndex: Int, contentLength: Long) {
                    super.fetchStart(task, blockIndex, contentLength)
                    LogUtil.debug("任务${task.getFilename()}文件大小：$contentLength")
                    taskStatuses[task.getTag(1000) as String] = TaskStatus.DOWNLOADING
                    fileSizes[task.getTag(1000) as String] = contentLength
                }

                override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {
                    super.fetchProgress(task, blockIndex, increaseBytes)
                    taskStatuses[task.getTag(1000) as String] = TaskStatus.DOWNLOADING
                    // The counter is declared further down in this listener. Each increase is
                    // added to it and the running total replaces the progress entry.
                    downloadedBytes += increaseBytes
                    LogUtil.debug("任务${task.getFilename()}下载大小：$downloadedBytes")
                    downloadProgress[task.getTag(1000) as String] = downloadedBytes
                }

                override fun connected(
                    task: DownloadTask,
                    blockCount: Int,
                    currentOffset: Long,
                    currentTotal: Long
                ) {
                }

                override fun progress(task: DownloadTask, currentOffset: Long, currentTotal: Long) {
                    taskStatuses[task.getTag(1000) as String] = TaskStatus.DOWNLOADING
                }

                override fun started(task: DownloadTask) {
                    LogUtil.debug("任务${task.getTag(1000)}开始下载")
                    taskStatuses[task.getTag(1000) as String] = TaskStatus.DOWNLOADING
                }

                override fun retry(task: DownloadTask, cause: ResumeFailedCause) {}

                override fun canceled(task: DownloadTask) {
                    LogUtil.debug("任务${task.getFilename()}取消")
                }

                override fun warn(task: DownloadTask) {}

                // Each startDownload call gets its own listener, so a second download of the same
                // id counts from zero again and overwrites the old progress entry.
                private var downloadedBytes = 0L

                override fun error(task: DownloadTask, e: Exception) {
                    LogUtil.debug("任务${task.getFilename()}下载出错，原因：${e.message}")
                    taskStatuses[task.getTag(1000) as String] = TaskStatus.FILE_ERROR
                }

                // Marks DOWNLOADED, starts the unpack thread and only then drops the task from
                // downloadTasks. The status may read DOWNLOADED until that thread sets UNPACKING.
                override fun completed(task: DownloadTask) {
                    LogUtil.debug("任务${task.getFilename()}下载成功")
                    taskStatuses[task.getTag(1000) as String] = TaskStatus.DOWNLOADED
                    unpackAudioPack(task, audioPack)
                    downloadTasks.remove(task)
                }
            })
        }

        //解压音频包,校验MD5值，通过后删除压缩包
        fun unpackAudioPack(task: DownloadTask, audioPack: AudioPackageBean?) {
            // Runs on a plain thread, so the status writes below come from the background. Each
            // Hashtable call is synchronized on its own.
            Thread {
                val fileMd5 = CryptoHelper.fileMd5(task.getFile()?.absolutePath ?: "")
                LogUtil.debug("${task.getFilename()}的MD5值为：$fileMd5")
                //如果文件夹存在，解压之前需要先删除文件夹
                val folderPath = SystemConst.getAudioPackPath() + File.separator + audioPack?.id
                // The old pack folder is deleted before the MD5 check. After a mismatch no folder
                // is left, and isAudioPackDownloaded returns false for that id.
                File(folderPath).deleteRecursively()
                // Compared ignoring case. A null pack md5 never matches a computed value, so it
                // leads to FILE_ERROR.
                if (audioPack?.md5.equals(fileMd5, true)) {
                    taskStatuses[task.getTag(1000) as String] = TaskStatus.UNPACKING
                    // Unzips into the root, not into <root>/<id>. The folder that
                    // isAudioPackDownloaded looks for exists only if the archive's own entries
                    // create it.
                    ZipHelper.unzip(task.getFile()?.absolutePath ?: "", SystemConst.getAudioPackPath())
                    taskStatuses[task.getTag(1000) as String] = TaskStatus.UNPACK_DONE
                    LogUtil.debug("任务${task.getTag(1000)}解压完成！")
                    // The zip is deleted only after a successful unzip. On a mismatch it stays in
                    // audioDir.
                    task.getFile()?.delete()// 删除源zip文件
                } else {
                    taskStatuses[task.getTag(1000) as String] = TaskStatus.FILE_ERROR
                }
            }.start()
        }

        //检查音频包文件是否存在
        fun isAudioPackDownloaded(id: String): Boolean {
            // An empty id counts as not downloaded.
            if (TextUtils.isEmpty(id)) {
                return false
            }
            val filePath = SystemConst.getAudioPackPath() + File.separator + id
            // Only checks that the folder exists. A folder that is present but partly unpacked
            // still counts as downloaded.
            return File(filePath).exists()
        }

        //播放Asset中的音频
        fun playAssetAudio(act: Activity, audioName: String?) {
            // An empty or null name plays nothing and leaves current playback running.
            if (TextUtils.isEmpty(audioName)) {
                return
            }
            // This call stops current sound at once on the caller's thread. The second call, under
            // the lock, leaves the player reset or newly created just before setDataSource.
            releasePlayer()//先释放掉之前的MediaPlayer
            Thread {
                // The lock is the companion instance, the same monitor that @Synchronized
                // releasePlayer uses, so only one thread at a time stops the player or sets up a
                // new source.
                synchronized(this) {
                    try {
                        releasePlayer()
                        // 打开指定的资源文件
                        act.assets.openFd("audio/$audioName").use { fileDescriptor ->
                            mediaPlayer?.setDataSource(
                                fileDescriptor.fileDescriptor,
                                fileDescriptor.startOffset,
                                fileDescriptor.length
                            )
                        }
                        mediaPlayer?.prepareAsync()
                        AliVodPlayerHelper.notifyAudioSourceChanged(act)
                        mediaPlayer?.setOnPreparedListener {
                            mediaPlayer?.start()
                        }
                        // After a natural finish the player is released and set to null, and the
                        // next releasePlayer call creates a new one.
                        mediaPlayer?.setOnCompletionListener {
                            mediaPlayer?.reset()
                            mediaPlayer?.release()
                            mediaPlayer = null
                        }
                    } catch (e: Exception) {
                        LogUtil.debug("播放音频失败：${e.message}")
                    }
                }
            }.start()
        }

        //播放朗读录音
        fun playReadAudio(act: Activity, data: WordCardData?, subjectOrder: String?) {
            if (data == null) {
                return
            }
            // 构建音频文件名
            val fileName = toHexOrderCode(data.word, subjectOrder ?: "")
            LogUtil.debug("fileName=$fileName")
            // 构建音频文件路径
            val filePath = SystemConst.getAudioPackPath() + File.separator + data.phonetic + File.separator + fileName + ".mp3"
            val file = File(filePath)
            // A missing clip plays the bundled no_content.mp3 instead, and the current player is
            // left to playAssetAudio.
            if (!file.exists()) {
                playAssetAudio(act, "no_content.mp3")
                return
            }
            releasePlayer()//先释放掉之前的MediaPlayer
            Thread {
                synchronized(this) {
                    try {
                        releasePlayer()
                        // 打开指定的资源文件
                        mediaPlayer?.setDataSource(filePath)
                        mediaPlayer?.prepareAsync()
                        AliVodPlayerHelper.notifyAudioSourceChanged(act)
                        mediaPlayer?.setOnPreparedListener {
                            mediaPlayer?.start()
                        }
                        mediaPlayer?.setOnCompletionListener {
                            mediaPlayer?.reset()
                            mediaPlayer?.release()
                            mediaPlayer = null
                        }
                    } catch (e: Exception) {
                        LogUtil.debug("播放音频失败：${e.message}")
                    }
                }
            }.start()
        }

        //播放笔的题目音频，播完通知题目音频页关闭
        @Subscribe
        fun onPenMediaEvent(event: PenMediaEvent) {
            // Plays nothing unless the event carries a media URL. Read and speak modes post this
            // event before opening the question page.
            val url = event.penMediaBean?.media?.url ?: return
            releasePlayer()
            Thread {
                synchronized(this) {
                    try {
                        releasePlayer()
                        mediaPlayer?.setDataSource(url)
                        mediaPlayer?.prepareAsync()
                        // No activity comes with the event, so the application context is used.
                        AliVodPlayerHelper.notifyAudioSourceChanged(App.appContext)
                        mediaPlayer?.setOnPreparedListener {
                            mediaPlayer?.start()
                        }
                        // PenMediaCompleteEvent fires only on a natural finish. A track cut off by
                        // another releasePlayer call never posts it.
                        mediaPlayer?.setOnCompletionListener {
                            mediaPlayer?.reset()
                            mediaPlayer?.release()
                            mediaPlayer = null
                            EventBusHelper.postEvent(PenMediaCompleteEvent())
                        }
                    } catch (e: Exception) {
                        LogUtil.debug("播放音频失败：${e.message}")
                    }
                }
            }.start()
        }

        @Synchronized
        fun releasePlayer(){
            // A non-null player is stopped and reset to the idle state for reuse. It is null only
            // after a completion listener has released it.
            if (mediaPlayer != null) {
                mediaPlayer?.pause()
                mediaPlayer?.stop()
                mediaPlayer?.reset()
            } else {
                mediaPlayer = MediaPlayer()
            }
        }

        /**
         * listener gets true only when a pack entry's timestamp differs from the card's cardId.
         * That is at most once per calendar day, and only after the list request returns data.
         */
        private fun checkAudioPackUpdate(activity: BaseActivity, audioPack: WordCardData?, listener: ((Boolean) -> Unit)) {
            //检查是否需要更新，一天检查一次
            val updateChecked = DateHelper.formatDate(Calendar.getInstance().time)
            val lastCheckedDate = PreferenceHelper.get(activity, "audio_pack_update_date", "") as String
            if (updateChecked != lastCheckedDate) {
                // The date is saved before the request runs, so a failed or empty response still
                // counts as today's check.
                PreferenceHelper.put(activity, "audio_pack_update_date", updateChecked)
                // Reuses the pack-list request. The packs are read from its "list" field.
                BluetoothDeviceBiz.getInstance().fetchDeviceList(activity) { entity ->
                    val jsonPackObj = entity?.data as? JsonObject
                    if (jsonPackObj == null) {
                        listener.invoke(false)
                        return@fetchDeviceList
                    }
                    val jsonPacks = jsonPackObj.get("list")
                    val audioPacks = JsonHelper.fromJsonElementToList(jsonPacks, object : TypeToken<ArrayList<AudioPackageBean>>() {})
                    if (audioPacks.isNullOrEmpty()) {
                        listener.invoke(false)
                    } else {
                        // When no entry's id matches phonetic, the default bean's timestamp is
                        // compared. When several match, the last one wins.
                        var pack = AudioPackageBean()
                        audioPacks.forEach {
                            if (it.id.equals(audioPack?.phonetic, true)) {
                                pack = it
                            }
                        }
                        if (audioPack?.cardId == pack.timestamp) {
                            listener.invoke(false)
                        } else {
                            listener.invoke(true)
                        }
                    }
                }
            } else {
                listener.invoke(false)
            }
        }

        //解析笔发来的消息，mac与当前用户的笔一致时按模式分发
        fun handlePenMessage(act: BaseActivity, msg: String?) {
            // A missing field falls back to "" or type -1. Any parse exception, including text
            // that is not a JSON object, drops the message without a trace.
            try {
                val result = JsonParser().parse(msg).asJsonObject
                val mac = if (result.has("mac")) result.get("mac").asString else ""
                val code = if (result.has("code")) result.get("code").asString else ""
                val type = if (result.has("type")) result.get("type").asInt else -1
                val bookOrder = if (result.has("bookOrder")) result.get("bookOrder").asString else ""
                val subjectOrder = if (result.has("subjectOrder")) result.get("subjectOrder").asString else ""
                val userMac = UserBiz.getInstance().getCurrentUserInfo()?.data?.mac
                // Compared ignoring case. A null user mac never matches a non-null mac, and a
                // message for another pen is ignored.
                if (userMac.equals(mac, true)) {
                    dispatchMode(act, subjectOrder, bookOrder, type, code)
                }
            } catch (e: Exception) {
            }
        }

        //分发点读模式：朗读、批改、说话
        private fun dispatchMode(activity: BaseActivity, subjectOrder: String?, bookOrder: String?, type: Int, extCode: String?) {
            // Only types 0, 1 and 2 do anything. The -1 default and any other value are ignored.
            when (type) {
                0 -> {
                    handleReadMode(activity, subjectOrder, bookOrder, extCode)
                }
                1 -> {
                    handleMarkMode(activity, subjectOrder, bookOrder, extCode)
                }
                2 -> {
                    handleSpeakMode(activity, subjectOrder, bookOrder, extCode)
                }
            }
        }

        //朗读模式功能
        private fun handleReadMode(activity: BaseActivity, subjectOrder: String?, bookOrder: String?, extCode: String?) {
            var wordCardData: WordCardData? = null
            // The word card is looked up on the io scheduler. The result is passed to the
            // main-thread subscriber through the captured variable.
            Observable.just("").map {
                wordCardData = PenTaskManager.findWordCardData(activity, bookOrder ?: "")
                ""
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val data = wordCardData
                    if (data != null) {
                        // Without the pack folder, the user is asked to download it instead of
                        // playing anything.
                        if (!isAudioPackDownloaded(data.phonetic)) {
                            val dialog = AudioPackDownloadDialogActivity.DialogInfo()
                            dialog.title = activity.getString(R.string.download_audio_pack)
                            dialog.message = activity.getString(R.string.download_audio_pack_tips)
                            dialog.positiveText = activity.getString(R.string.download)
                            dialog.negativeText = activity.getString(R.string.wait_str)
                            // actionUrl carries the phonetic value, the same value that names the
                            // pack folder and that startDownload keys by pack id.
                            dialog.actionUrl = wordCardData?.phonetic
                            AudioPackDownloadDialogActivity.launch(activity, dialog)
                        } else {
                            // The pack is present. The daily check decides between an update
                            // prompt and playing the local clip.
                            checkAudioPackUpdate(activity, wordCardData) { needUpdate ->
                                if (needUpdate) {
                                    val dialog = AudioPackDownloadDialogActivity.DialogInfo()
                                    dialog.title = activity.getString(R.string.update_audio_pack)
                                    dialog.message = activity.getString(R.string.update_audio_pack_tips)
                                    dialog.positiveText = activity.getString(R.string.update_str)
                                    dialog.negativeText = activity.getString(R.string.wait_str)
                                    dialog.actionUrl = wordCardData?.phonetic
                                    AudioPackDownloadDialogActivity.launch(activity, dialog)
                                } else {
                                    playReadAudio(activity, wordCardData, subjectOrder)
                                }
                            }
                        }
                    } else {
                        // No local card, so the server is asked for media for this position.
                        BluetoothDeviceBiz.getInstance().sendPayloadTypeT(activity, subjectOrder, bookOrder, extCode) {
                            activity.dismissLoadingDialog()
                            if (it != null && it.isSuccess) {
                                val penMediaBean = JsonHelper.fromJsonElement(PenMediaBean::class.java, it.data)
                                val url = if (penMediaBean?.media != null) penMediaBean?.media?.url else null
                                if (!TextUtils.isEmpty(url)) {
                                    // The event makes onPenMediaEvent play the audio. Tablets then
                                    // open the question page directly, and phones get a sticky
                                    // page event. Mode 0 is passed in both cases.
                                    EventBusHelper.postEvent(PenMediaEvent(penMediaBean))
                                    if (DeviceHelper.isPad(activity)) { // 平板
                                        PlayQuestionAudioActivity.startWithPenMedia(activity, 0, penMediaBean)
                                    } else {
                                        EventBusHelper.postStickyEvent(OpenPageEvent(PageParams(0, penMediaBean)))
                                    }
                                } else {
                                    playAssetAudio(activity, "no_content.mp3")
                                }
                            } else {
                                // The server's error text is shown when present, otherwise a fixed
                                // fallback message.
                                val errorMsg = it?.errorMessage ?: "导学笔数据错误"
                                activity.showToast(errorMsg)
                            }
                        }
                    }
                }
        }

        //批改模式功能
        private fun handleMarkMode(activity: BaseActivity, subjectOrder: String?, bookOrder: String?, extCode: String?) {
            // Answers only with sound clips. A response text containing "read" or "write" means
            // not supported; any other success plays the add-to-wrong-book clip.
            BluetoothDeviceBiz.getInstance().sendCodePayload(activity, subjectOrder, bookOrder, extCode) {
                activity.dismissLoadingDialog()
                if (it != null && it.isSuccess) {
                    if (it.dataAsString.contains("read") || it.dataAsString.contains("write")) {
                        playAssetAudio(activity, "not_support.mp3")
                    } else {
                        playAssetAudio(activity, "add_wrong_book_success.mp3")
                    }
                } else {
                    playAssetAudio(activity, "no_content.mp3")
                }
            }
        }

        //对话模式功能
        private fun handleSpeakMode(activity: BaseActivity, subjectOrder: String?, bookOrder: String?, extCode: String?) {
            BluetoothDeviceBiz.getInstance().sendPayloadTypeU(activity, subjectOrder, bookOrder, extCode) {
                activity.dismissLoadingDialog()
                if (it != null && it.isSuccess) {
                    // A successful but empty reply plays no_content.mp3 and stops.
                    if (it.dataAsString.isEmpty()) {
                        playAssetAudio(activity, "no_content.mp3")
                        return@sendPayloadTypeU
                    }
                    // The reply's "type" chooses the branch: url, audio or video. Any other type,
                    // or none, does nothing.
                    val type = it.data?.asJsonObject?.get("type")?.asString
                    if (type.equals("url")) {
                        var url = it.data?.asJsonObject?.get("url")?.asString
                        if (url != null) {
                            // A path that does not start with http gets the base URL in front. A
                            // null url is passed on unchanged.
                            if (url.startsWith("http") || url.startsWith("https")) {
                                //直接使用
                            } else {
                                url = SystemConfig.getBaseUrl() + url
                            }
                        }
                        // Tablets open the page directly. Phones post a sticky event and play a
                        // clip announcing the topic.
                        if (DeviceHelper.isPad(activity)) {
                            ParseQuestionActivity.startWithUrl(activity, url)
                        } else {
                            EventBusHelper.postStickyEvent(OpenPageEvent(OpenUrlEvent(url)))
                            playAssetAudio(activity, "open_for_topic.mp3")
                        }
                    } else if (type.equals("audio")) {
                        val penMediaBean = JsonHelper.fromJsonElement(PenMediaBean::class.java, it.data)
                        val url = penMediaBean?.media?.url
                        if (!TextUtils.isEmpty(url)) {
                            EventBusHelper.postEvent(PenMediaEvent(penMediaBean))
                            if (DeviceHelper.isPad(activity)) { // 平板
                                // Mode 2 is passed for speak-mode audio, where read mode passes 0.
                                // The event posted just before starts the playback.
                                PlayQuestionAudioActivity.startWithPenMedia(activity, 2, penMediaBean)
                            } else {
                                EventBusHelper.postStickyEvent(OpenPageEvent(PageParams(2, penMediaBean)))
                            }
                        } else {
                            playAssetAudio(activity, "no_content.mp3")
                        }
                    } else if (type.equals("video")) {
                        val penMediaBean = JsonHelper.fromJsonElement(PenMediaBean::class.java, it.data)
                        if (DeviceHelper.isPad(activity)) { // 平板
                            // On tablets, the two events are posted before the video screen
                            // starts.
                            EventBusHelper.postEvent(PenClosePlayEvent())
                            EventBusHelper.postEvent(PenParseEvent())

                            VideoPlayerActivity.start(activity, penMediaBean?.media?.url)
                        } else {
                            EventBusHelper.postStickyEvent(OpenPageEvent(OpenVideoEvent(penMediaBean?.media?.url)))
                            playAssetAudio(activity, "open_for_video.mp3")
                        }
                    }
                } else {
                    val errorMsg = it?.errorMessage ?: "导学笔数据错误"
                    activity.showToast(errorMsg)
                }
            }
        }

    }

    //绑定笔
    fun bindPen(act: BaseActivity, name: String?, macAddress: String?, isMust: Boolean, complete: ((NetResultEntity?) -> Unit)?) {
        // Dismisses the loading dialog before handing back the raw result. A null complete is
        // allowed.
        BluetoothDeviceBiz.getInstance().sendNameMac(act, name, macAddress, isMust) {
            act.dismissLoadingDialog()
            complete?.invoke(it)
        }
    }

    //查询用户绑定的笔
    fun getUserPens(act: BaseActivity, complete: ((UserInfo?) -> Unit)?) {
        // The callback is passed through without dismissing any loading dialog.
        UserBiz.getInstance().requestUserInfo(act) {
            complete?.invoke(it)
        }
    }

    //查询音频包列表
    fun loadAudioPackList(act: BaseActivity, complete: ((NetResultEntity?) -> Unit)?) {
        // Same request that checkAudioPackUpdate uses, here with the whole result handed back to
        // the caller.
        BluetoothDeviceBiz.getInstance().fetchDeviceList(act) {
            act.dismissLoadingDialog()
            complete?.invoke(it)
        }
    }

    //解绑笔
    fun unBindPen(act: BaseActivity, complete: ((NetResultEntity?) -> Unit)?) {
        // Forwards to queryStatus, dismisses the loading dialog, then passes the result on.
        BluetoothDeviceBiz.getInstance().queryStatus(act) {
            act.dismissLoadingDialog()
            complete?.invoke(it)
        }
    }

}
