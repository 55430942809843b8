/*
 * Builds a test screen of buttons, each of which runs one feature demo: dialogs, image preview, Rx
 * and coroutine threading, wait/notify, zip extraction, location, a rotating drawable, camera,
 * gallery picking and an animated wait dialog. onCreate builds the view tree first, a
 * RelativeLayout root holding a wrapping FlexboxLayout, because addButton appends into
 * flexboxLayout. The gallery demo relies on onActivityResult passing results to the same
 * fileManagerHelper that opened the gallery. The shared lock field is used only by the wait/notify
 * demo.
 */
package com.midero.homeschool.main.ui.activity

import android.animation.Animator
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import animation.RotatingBitmapDrawable

import animation.AnimationListener

import com.google.android.flexbox.AlignContent
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.imageprocess.ui.activity.CameraActivity
import com.midero.homeschool.main.bean.NewWordPreviewCount
import com.midero.homeschool.main.ui.fragment.DateSelectDialogFragment
import com.midero.homeschool.main.ui.fragment.PrintDialogFragment
import com.midero.homeschool.main.ui.view.RbSettingWaitDialog
import com.midero.homeschool.picturepreview.activity.PicturePreviewActivity
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.system.SystemConst
import com.midero.homeschool.thirdparty.amap.AmapHelper
import com.midero.homeschool.user.ui.fragment.RedEnvelopeFragment
import com.midero.homeschool.util.FileManagerHelper
import com.midero.homeschool.util.LogUtil
import com.midero.homeschool.util.showToast
import com.midero.toolkit.thirdparty.reactivex.RxHelper
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.midero.toolkit.util.dpToPx
import com.qfleng.cryptokit.CryptoHelper
import com.qfleng.cvkit.CvHelper

import java.io.File

import kotlin.LazyThreadSafetyMode
import kotlin.concurrent.thread

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ExperimentActivity : BaseActivity() {
    lateinit var rootView: RelativeLayout
    lateinit var flexboxLayout: FlexboxLayout
    /**
     * Kept as a field so the instance that opens the gallery is the same one that later receives
     * the result in onActivityResult.
     */
    val fileManagerHelper = FileManagerHelper()
    /**
     * Created on first access, which happens only in the Coroutine button; ViewModelProvider(this)
     * ties it to this activity, so its viewModelScope is cancelled when the activity is finished
     * for good.
     */
    val viewModel: AppViewModel by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        ViewModelProvider(this).get(AppViewModel::class.java)
    }
    /**
     * Monitor shared by the waiting Rx task and the notifying helper thread in the wait/notify
     * demo.
     */
    val lock= Any()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // flexboxLayout must be assigned before any addButton call, or the lateinit access throws.
        rootView = RelativeLayout(this)
        flexboxLayout = FlexboxLayout(this)
        rootView.addView(
            flexboxLayout,
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        )
        setContentView(rootView)
        // Buttons run left to right and wrap to a new line when a row is full; with every
        // alignment at FLEX_START, lines pack from the top-left.
        flexboxLayout.flexDirection = FlexDirection.ROW
        flexboxLayout.alignContent = AlignContent.FLEX_START
        flexboxLayout.alignItems = AlignItems.FLEX_START
        flexboxLayout.flexWrap = FlexWrap.WRAP
        flexboxLayout.justifyContent = JustifyContent.FLEX_START
        flexboxLayout.setDividerDrawable(resources.getDrawable(R.drawable.flexbox_divider_16px))

        addButton("背诵") {
        }
        // Captured because inside apply and inside object expressions, this refers to the fragment
        // or the listener, not the activity.
        val activity = this
        addButton("日期选择") {
            DateSelectDialogFragment()
                .apply {
                    setListener(object : DateSelectDialogFragment.DateRangeListener {
                        override fun onDateRangeSelected(start: Long, end: Long) {
                            activity.showToast("$start----$end")
                        }
                    })
                }.show(supportFragmentManager, "")
        }
        addButton("打印") {
            PrintDialogFragment().apply {
                setShareInfo(
                    "https://www.qq.com",
                    "打印"
                )
            }.show(supportFragmentManager, "")
        }
        addButton("图片预览") {
            // listFiles returns null if the directory is missing or unreadable; orEmpty turns that
            // into zero iterations, which leads to the not-found toast.
            val files = File(SystemConst.imageDir).listFiles()
            val fileList = ArrayList<String>()
            for (file in files.orEmpty()) {
                if (file.isFile) {
                    val fileName = file.name
                    if (fileName.contains("jpg")) {
                        val temp = file.name
                        fileList.add("file://${file.absolutePath}")
                    }
                }
                // Runs after each entry, so at most 9 paths are collected: with 12 matching files,
                // only the first 9 in listFiles order are passed on.
                if (fileList.size >= 9) {
                    break
                }
            }
            if (fileList.size == 0) {
                activity.showToast("Not found images !!")
                return@addButton
            }
            PicturePreviewActivity.start2(activity, fileList, 0)
        }
        addButton("语文朗读") {
        }

        addButton("SparseArray") {
            printSparseArray();
        }
        addButton("Observable") {
            // just emits one item, which map replaces with a NewWordPreviewCount (writeCount 2) on
            // an io thread; the observer receives it on the main thread.
            Observable.just("")
                .map {
                    NewWordPreviewCount().apply { writeCount = 2 }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RxObserver<NewWordPreviewCount>({
                    activity.showToast("onNext")
                }))
        }
        addButton("wait/notify") {
            // Waits on the lock until a second thread notifies it
            RxHelper.execute({
                synchronized(lock) {
                    thread {
                        synchronized(lock) {
                            (lock as java.lang.Object).notify()
                        }
                    }
                    (lock as java.lang.Object).wait()
                }
                "notified: ${Thread.currentThread().name}"
            }, RxObserver<String>({ data ->
                activity.showToast(data)
            }))
        }
        addButton("测试H5") {
            WebViewActivity.startWithUrl(activity, AppConfig.h5TestUrl())
        }
        addButton("测试ZIP") {
            RxHelper.execute({
                // Measures the extraction of the bundled zip into baseDir; elapsed milliseconds
                // divided by 1000f gives seconds, e.g. 1500 ms shows as 1.5 S.
                val time = System.currentTimeMillis()
                val assets = activity.assets
                CryptoHelper.unZip(assets, "H5StaticRes.zip", SystemConst.baseDir);
                activity.showToast("解压时间：${(System.currentTimeMillis() - time) / 1000.0f} S")
            }, RxObserver<Unit>({
            })
            )
        }
        addButton("GPS") {
            AmapHelper.getInstance(this@ExperimentActivity.application)
                .startLocation(this@ExperimentActivity) {
                    // The callback may receive null, and such results are ignored.
                    if(it != null){
                        activity.showToast("GPS:${it.city}-- {x-${it.longitude} : y-${it.latitude}}");
                    }
                }
        }

        // A full-width, 150 dp tall view pinned to the bottom of the root; it is added after the
        // flexbox, so it draws over any buttons in that area.
        val bitmapView = View(this)
        val rotateDrawable = RotatingBitmapDrawable()
        rotateDrawable.setBitmap(BitmapFactory.decodeResource(resources, R.mipmap.buddha_light))
        rotateDrawable.setTint(Color.parseColor("#2200ff00"))
        bitmapView.background = rotateDrawable
        val bitmapLayoutParam = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            dpToPx(this, 150f)
        )
        bitmapLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        rootView.addView(bitmapView, bitmapLayoutParam)
        addButton("旋转动画") {
            // Each click adds 30 degrees, reaching 360 after 12 clicks; the value keeps growing.
            // invalidate is needed so the view redraws with the new angle.
            rotateDrawable.setRotation(rotateDrawable.getRotation() + 30f);
            bitmapView.invalidate()
        }
        addButton("弹窗") {
            RedEnvelopeFragment.show(activity, 200);
        }

        addButton("OpenCV: ${CvHelper.version()}") {
            CameraActivity.launch(activity);
        }
        addButton("选择图片") {
            // Request code 100 is what the helper matches in handleActivityResult; both callback
            // arguments are ignored here.
            activity.fileManagerHelper.openGallery(activity, 100) { _, _ ->
                println("picture select")
            }
        }
        addButton("Lottie动画") {
            val dialog = RbSettingWaitDialog.create(activity)
            dialog.show()
            // After one second the dialog switches to its done animation; dismissal and the toast
            // happen only when that animation ends.
            handler.postDelayed(Runnable {
                dialog.showDoneAnimation(object : AnimationListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        dialog.dismiss()
                        activity.showToast("Done")
                    }
                })
            }, 1000)
        }

        addButton("Coroutine") {
            // The first coroutine is tied to the view model and logs after 1 s; the second is in
            // GlobalScope and is not cancelled with the activity.
            viewModel.viewModelScope.launch(Dispatchers.Main) { delayThread(1000, "1") }
            GlobalScope.launch(Dispatchers.Main) { nestedThread() }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded, and the helper decides by requestCode whether it is its own.
        fileManagerHelper.handleActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * delay suspends without blocking, then resumes on the caller's dispatcher, which is Main for
     * the Coroutine button.
     */
    suspend fun delayThread(delayMills: Long, name: String) {
        delay(delayMills)
        LogUtil.debug("delayThread$name：${Thread.currentThread().name}")
    }

    suspend fun nestedThread() {
        // Logs nestedThread, 2 and 4 at once, because launch only schedules its child;
        // nestedThread3 follows after 1 s on the inherited main thread, and nestedThread1 after 2
        // s on an IO worker. coroutineScope returns only after both children finish.
        coroutineScope {
            LogUtil.debug("nestedThread：${Thread.currentThread().name}")
            launch(Dispatchers.IO) {delay(2000)
                LogUtil.debug("nestedThread1：${Thread.currentThread().name}")
            }
            LogUtil.debug("nestedThread2：${Thread.currentThread().name}")
            launch(){delay(1000)
                LogUtil.debug("nestedThread3：${Thread.currentThread().name}")
            }
            LogUtil.debug("nestedThread4：${Thread.currentThread().name}")
        }
    }

    /**
     * Adds a wrap-width, 45 dp tall button to the flexbox; buttons appear in call order.
     */
    private fun addButton(text: String, listener: View.OnClickListener) {
        val btn = Button(this)
        btn.text = text
        btn.setTextColor(resources.getColor(R.color.black))
        btn.setOnClickListener(listener)
        flexboxLayout.addView(
            btn,
            FlexboxLayout.LayoutParams(
                FlexboxLayout.LayoutParams.WRAP_CONTENT,
                dpToPx(this, 45f)
            )
        )
    }

    fun printSparseArray() {
        // Keys are put out of order, but SparseArray keeps them sorted, so walking by index prints
        // AAA, BBB, CCC, DDD, EEE.
        val array = SparseArray<String>().apply {
            put(1, "AAA")
            put(4, "DDD")
            put(5, "EEE")
            put(3, "CCC")
            put(2, "BBB")
        }
        var index = 0
        val size = array.size()
        // A do-while runs its body at least once, so this check keeps an empty array from calling
        // valueAt(0); also increments index only after the value is read.
        if (index < size) {
            do {
                System.out.println(array.valueAt(index).also { index++ })
            } while (index < size);
        }
    }

    companion object
}
