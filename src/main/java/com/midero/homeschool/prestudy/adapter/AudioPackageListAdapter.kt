/*
 * Shows a list of audio packages as rows that can be downloaded, updated or cleared, driving each
 * action through the shared BluetoothPenViewModel. The adapter creates one holder type per row and
 * hands it each AudioPackageBean to bind. The holder resets every view, fills the row, and for a
 * package already downloaded checks on a background thread whether a newer version exists. The
 * click handlers read whichever bean the holder holds at click time. The optional listener gets
 * the holder on each bind and on each download click.
 */
package com.midero.homeschool.prestudy.adapter

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.base.BaseListAdapter
import com.midero.homeschool.bluetoothpen.PenTaskManager
import com.midero.homeschool.bluetoothpen.TaskStatus
import com.midero.homeschool.bluetoothpen.model.AudioPackageBean
import com.midero.homeschool.bluetoothpen.viewmodel.BluetoothPenViewModel
import com.midero.homeschool.database.entity.WordCardData
import com.midero.homeschool.main.ui.view.CustomDialog2
import com.midero.homeschool.view.AdmireImageView
import com.midero.toolkit.view.CircleProgressBar

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat

class AudioPackageListAdapter(private val activity: BaseActivity) :
    BaseListAdapter<AudioPackageBean, RecyclerView.ViewHolder>() {
    /**
     * Nullable so the adapter works with no listener; it is read on every bind and download click.
     */
    private var itemClickListener: OnPackageClickListener? = null

    fun setOnPackageClickListener(listener: OnPackageClickListener?) {
        itemClickListener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = getItems().get(position)
        // onCreateViewHolder only makes AudioPackViewHolder, so this check passes for every row it
        // created.
        if (holder is AudioPackageListAdapter.AudioPackViewHolder) {
            holder.bind(bean!!)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AudioPackViewHolder(
            activity, LayoutInflater.from(
                parent.context
            ).inflate(R.layout.item_audio_package, parent, false)
        )
    }


    inner class AudioPackViewHolder(private val activity: BaseActivity, itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Set only by bind and cleared by reset; the click handlers and the update check read it,
         * so they always act on the package bound now.
         */
        var bean: AudioPackageBean? = null
            private set
        private val titleView: TextView = itemView.findViewById(R.id.tvTitle)
        private val sizeView: TextView = itemView.findViewById(R.id.tvSize)
        val downloadView: TextView = itemView.findViewById(R.id.tvDownLoad)
        val clearView: TextView = itemView.findViewById(R.id.tvClear)
        val statusView: TextView
        val downloadedView: TextView
        val progressContainer: FrameLayout
        val progressBar: CircleProgressBar
        private val coverImage: AdmireImageView

        init {
            statusView = itemView.findViewById(R.id.tvStatus)
            downloadedView = itemView.findViewById(R.id.tvDownloaded)
            progressContainer = itemView.findViewById(R.id.flProgress)
            progressBar = itemView.findViewById(R.id.progress)
            coverImage = itemView.findViewById(R.id.ivCover)
            downloadView.setOnClickListener {
                // The status goes into the shared taskStatuses map before startDownload runs, so
                // other code reading that map sees DOWNLOADING from the start.
                BluetoothPenViewModel.taskStatuses[bean?.id] = TaskStatus.DOWNLOADING
                BluetoothPenViewModel.startDownload(bean)
                // After the listener call, the row switches to its downloading layout at once,
                // without waiting for progress.
                itemClickListener?.onPackageClick(bean!!, this)
                downloadView.visibility = View.GONE
                statusView.visibility = View.VISIBLE
                statusView.setText(R.string.downloading)
                progressContainer.visibility = View.VISIBLE
                clearView.visibility = View.GONE
                downloadedView.visibility = View.GONE
            }
            clearView.setOnClickListener {
                // Clearing happens only after the user confirms; the negative button does nothing
                // and the dialog cannot be cancelled.
                CustomDialog2.showResDialog(activity,
                    R.string.clear_audiopack_title,
                    R.string.clear_audiopack_warring,
                    R.string.ok,
                    R.string.cancel,
                    DialogInterface.OnClickListener { dialog, which ->
                        progressBar.setCurProgress(0)
                        clearView.visibility = View.GONE
                        downloadedView.visibility = View.GONE
                        statusView.text = "清除中"
                        statusView.visibility = View.VISIBLE
                        // The row shows the clearing text until deleteAudioPack calls back, and
                        // only then brings the download button back.
                        BluetoothPenViewModel.deleteAudioPack(bean?.id ?: "") {
                            downloadView.visibility = View.VISIBLE
                            statusView.visibility = View.GONE
                            statusView.setText(R.string.downloading)
                        }
                    },
                    DialogInterface.OnClickListener { di, i -> },
                    false)
            }
        }

        fun bind(bean: AudioPackageBean) {
            // Calling reset first clears every view and label that a previous package left on this
            // recycled row.
            reset()
            this.bean = bean
            titleView.text = bean.name
            // For example, a size of 2048 gives 2.0, which shows as "2.00MB".
            val fileSize = bean.size.toFloat() / 1024f
            val df = DecimalFormat("0.00")
            sizeView.text = "${df.format(fileSize)}MB"
            downloadView.visibility = View.VISIBLE
            coverImage.setImage(bean.cover)
            // For a downloaded package, the buttons are left hidden until checkUpdateState
            // answers.
            if (BluetoothPenViewModel.isAudioPackDownloaded(bean.id ?: "")) {
                downloadedView.visibility = View.VISIBLE
                statusView.visibility = View.GONE
                progressContainer.visibility = View.GONE
                checkUpdateState(bean) {
                    if (it) {
                        // When an update is found, the download button is relabelled; reset puts
                        // the normal label back on the next bind.
                        downloadView.visibility = View.VISIBLE
                        clearView.visibility = View.GONE
                        downloadView.text = "更新"
                    } else {
                        downloadView.visibility = View.GONE
                        clearView.visibility = View.VISIBLE
                    }
                }
            }
            // The listener is told about every bind, not just clicks, and receives this holder.
            itemClickListener?.onPackageClick(bean!!, this)
        }

        // Loads the stored word card off the main thread and reports whether it differs from the package timestamp
        private fun checkUpdateState(packageBean: AudioPackageBean?, onResult: (Boolean) -> Unit) {
            var wordCard: WordCardData? = null
            // The lookup runs inside map on the io scheduler and stores its result in wordCard;
            // the subscriber then reads it on the main thread.
            Observable.just("").map {
                wordCard = PenTaskManager.findWordCardData(activity, packageBean?.payloadCodes?.get(0).toString())
                ""
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                // Skip a result that arrives after the row was rebound to another package.
                if (bean !== packageBean) return@subscribe
                // No stored card gives false. A cardId that differs from the package timestamp
                // gives true. A matching cardId gives false.
                if (wordCard == null) {
                    onResult(false)
                } else if (wordCard?.cardId != packageBean?.timestamp) {
                    onResult(true)
                } else {
                    onResult(false)
                }
            }
        }


        fun reset() {
            titleView.text = ""
            sizeView.text = ""
            downloadView.visibility = View.GONE
            downloadView.text = activity.getString(R.string.download)
            clearView.visibility = View.GONE
            statusView.visibility = View.GONE
            progressContainer.visibility = View.GONE
            downloadedView.visibility = View.GONE
            // The progress bar's value goes back to 0 only in the clear dialog, not here.
            progressBar.setMaxProgress(Int.MAX_VALUE)
            coverImage.clearImage()
            // A null bean makes a pending update check for the previous package drop its result.
            bean = null
        }

    }


    /**
     * Called with the holder, so the implementer can update that row's views.
     */
    interface OnPackageClickListener {
        fun onPackageClick(bean: AudioPackageBean, holder: AudioPackViewHolder)
    }
}
