/*
 * Shows the audio packages the server offers and keeps each row's download state up to date. On
 * create, the view model loads the list; the "list" array is parsed into beans, the raw response
 * is saved, and the adapter is bound. A package id passed in the launching intent can start that
 * package's download before the rows appear. Clicking a row starts a 200 ms poller on the activity
 * handler. The poller reads the shared status, progress and size maps on BluetoothPenViewModel's
 * companion, redraws that row's holder, and stops on unpack done or file error.
 */
package com.midero.homeschool.bluetoothpen.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.liulishuo.okdownload.StatusUtil
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.bluetoothpen.PenTaskManager
import com.midero.homeschool.bluetoothpen.TaskStatus
import com.midero.homeschool.bluetoothpen.biz.BluetoothDeviceBiz
import com.midero.homeschool.bluetoothpen.model.AudioPackageBean
import com.midero.homeschool.bluetoothpen.viewmodel.BluetoothPenViewModel
import com.midero.homeschool.prestudy.adapter.AudioPackageListAdapter
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.showToast
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.view.AdmireListView
import com.midero.toolkit.util.JsonHelper

/**
 * 根据后台返回的结果,显示当前可获取的语音包,并展示相应的下载按钮,下载完毕后就显示删除按钮
 */
class AudioPackageActivity : BaseActivity() {
    /**
     * Lazy so the lookup happens only after setContentView; its first use is in initAdapter, which
     * runs from the load callback.
     */
    private val lvAudioPackage by lazy { findViewById<RecyclerView>(R.id.lvAudioPackage) }

    private var adapter: AudioPackageListAdapter? = null
    /**
     * Backing list for the adapter, cleared and refilled on each successful non-empty load.
     */
    private val audioPackages = ArrayList<AudioPackageBean>()
    /**
     * Maps a package id to its active poller; packages with a null id all share the "" key.
     */
    private val statusPollers = HashMap<String, Runnable>()
    private val viewModel: BluetoothPenViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ViewModelProvider(this).get(BluetoothPenViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_package)
        updateTitle(getString(R.string.audio_package_str))
        // The dialog is dismissed in the callback whether or not the load succeeds; a failed load
        // leaves the list empty without a message.
        showLoadingDialog()
        viewModel.loadAudioPackList(this) {
            dismissLoadingDialog()
            if (it?.isSuccess == true) {
                loadAudioPackages(it.data)
            }
        }
    }

    /**
     * A null or non-object element makes this cast throw, so the callback only passes data from a
     * successful result.
     */
    private fun loadAudioPackages(element: JsonElement?) {
        val jsonObject = element as JsonObject
        val listObj = jsonObject.get("list")
        val objects = JsonHelper.fromJsonElementToList(
            listObj,
            object : TypeToken<ArrayList<AudioPackageBean>>() {}
        )
        // A missing or empty list returns here, keeping any earlier items and skipping the save
        // and the adapter update.
        if (objects.isNullOrEmpty()) {
            return
        }
        audioPackages.clear()
        audioPackages.addAll(objects)
        // Runs before initAdapter, so a download requested by the caller can start before any row
        // is drawn.
        selectPackageFromIntent()
        BluetoothDeviceBiz.getInstance().saveAudioPackList(this, element)
        initAdapter()
    }

    /**
     * Starts a download for the id in the "audio_pack_id" extra. It does nothing if the id is
     * empty, already downloaded, already has a task, or matches no bean. The match ignores case
     * and only the first match is used.
     */
    private fun selectPackageFromIntent() {
        val audioPackId = intent.getStringExtra("audio_pack_id")
        if (TextUtils.isEmpty(audioPackId)) return
        if (BluetoothPenViewModel.isAudioPackDownloaded(audioPackId!!)) return
        var existedTask = BluetoothPenViewModel.findDownloadTask(audioPackId)
        if (existedTask != null) return
        for (bean in audioPackages) {
            if (audioPackId.equals(bean.id, true)) {
                BluetoothPenViewModel.startDownload(bean)
                return
            }
        }
    }

    /**
     * Only the first call creates the adapter and sets the click listener; later calls just hand
     * it the refreshed list.
     */
    private fun initAdapter() {
        var suitValue = adapter
        if (suitValue == null) {
            adapter = AudioPackageListAdapter(this).apply {
                replaceItems(audioPackages)
                setOnPackageClickListener(object : AudioPackageListAdapter.OnPackageClickListener {
                    override fun onPackageClick(
                        audioPack: AudioPackageBean,
                        holder: AudioPackageListAdapter.AudioPackViewHolder
                    ) {
                        trackDownloadStatus(audioPack, holder)
                    }
                })
            }
            lvAudioPackage.setHasFixedSize(true)
            lvAudioPackage.isNestedScrollingEnabled = false
            lvAudioPackage.itemAnimator = DefaultItemAnimator()
            lvAudioPackage.adapter = adapter
        } else {
            suitValue.replaceItems(audioPackages)
        }
    }

    /**
     * Polls only for packages that already have a download task; without one, the row is left as
     * the adapter drew it.
     */
    private fun trackDownloadStatus(
        audioPack: AudioPackageBean,
        holder: AudioPackageListAdapter.AudioPackViewHolder
    ) {
        val task = BluetoothPenViewModel.findDownloadTask(audioPack.id ?: "")
        if (task == null) return
        val status = StatusUtil.getStatus(task)
        // A listed task has not had its completed callback yet (that removes it), though okdownload
        // may already report it finished; only one that stopped on an error is not polled.
        if (status != StatusUtil.Status.RUNNING && status != StatusUtil.Status.PENDING &&
                BluetoothPenViewModel.taskStatuses[audioPack.id] == TaskStatus.FILE_ERROR) return
        // The poller reposts itself every 200 ms. For example, DOWNLOADED and any status not
        // listed keep it running without touching the views, as does a missing status.
        val statusInterval: Runnable = object : Runnable {
            override fun run() {
                val curStatus = BluetoothPenViewModel.taskStatuses[audioPack.id]
                if (curStatus != null) {
                    when (curStatus) {
                        TaskStatus.DOWNLOADING -> {
                            holder.downloadView.visibility = View.GONE
                            holder.statusView.visibility = View.VISIBLE
                            holder.statusView.text = "正在下载"
                            holder.progressContainer.visibility = View.VISIBLE
                            holder.clearView.visibility = View.GONE
                            holder.downloadedView.visibility = View.GONE
                            //更新 progress Bar
                            val progress = BluetoothPenViewModel.downloadProgress[audioPack.id] ?: 0L
                            val maxProgress = BluetoothPenViewModel.fileSizes[audioPack.id] ?: 0L
                            // Progress and maximum are applied only when positive, so an entry of
                            // 0 leaves the bar as it was.
                            if (progress > 0L) holder.progressBar.setCurProgress(progress.toInt())
                            if (maxProgress > 0L) holder.progressBar.setMaxProgress(maxProgress.toInt())
                            handler.postDelayed(this, 200)
                            return
                        }
                        TaskStatus.DOWNLOADED -> {
                            handler.postDelayed(this, 200)
                            return
                        }
                        TaskStatus.UNPACKING -> {
                            holder.downloadView.visibility = View.GONE
                            holder.statusView.visibility = View.VISIBLE
                            holder.progressContainer.visibility = View.GONE
                            holder.clearView.visibility = View.GONE
                            holder.downloadedView.visibility = View.GONE
                            holder.statusView.text = "解压中"
                            handler.postDelayed(this, 200)
                            return
                        }
                        TaskStatus.UNPACK_DONE -> {
                            holder.downloadView.visibility = View.GONE
                            holder.statusView.visibility = View.GONE
                            holder.progressContainer.visibility = View.GONE
                            holder.clearView.visibility = View.VISIBLE
                            holder.downloadedView.visibility = View.VISIBLE
                            // The unpack follow-up runs on a new thread so the main thread's
                            // handler is not blocked. The poller stays in statusPollers.
                            handler.removeCallbacks(this)
                            Thread { PenTaskManager.handleUnpackDone(this@AudioPackageActivity, audioPack) }.start()
                            return
                        }
                        TaskStatus.FILE_ERROR -> {
                            holder.downloadView.visibility = View.VISIBLE
                            holder.statusView.visibility = View.GONE
                            holder.progressContainer.visibility = View.GONE
                            holder.clearView.visibility = View.GONE
                            holder.downloadedView.visibility = View.GONE
                            // The toast appears once because the poller does not repost after this
                            // branch.
                            this@AudioPackageActivity.showToast("语音包下载出错，请重新下载")
                            handler.removeCallbacks(this)
                            return
                        }
                        else -> {
                        }
                    }
                }
                //如果是上面的几种情况,直接返回;否则继续轮询
                handler.postDelayed(this, 200)
            }
        }
        // put returns any poller already stored for this id. Removing its pending callbacks means
        // that clicking the same row twice leaves only the newest poller updating the holder.
        statusPollers.put(audioPack.id ?: "", statusInterval)?.let { handler.removeCallbacks(it) }
        handler.post(statusInterval)
    }


    companion object {
        /**
         * A null id is stored as "", which selectPackageFromIntent treats as empty, so no download
         * is started automatically.
         */
        fun start(activity: BaseActivity, audioPackId: String? = "") {
            ActivityStack.startActivity(activity, AudioPackageActivity::class.java,
                Bundle().apply {
                    putString("audio_pack_id", audioPackId ?: "")
                })
        }
    }
}
