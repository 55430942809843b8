/*
 * Shows the catalog of a Chinese character study set for a chosen grade and volume, but only after
 * a VIP check passes. The check runs after the first global layout and again whenever a sticky
 * ChapterEvent arrives while the screen is resumed. It ends in one of three ways: a toast and
 * leaving, a membership card dialog, or initData. initData loads the filter options and any cached
 * grade/volume choice, then either loads the catalog or opens the blurred filter dialog.
 * Selections and filter data live in the shared ChineseCharacterViewModel.state, which this screen
 * and the chapter screen both read.
 */
package com.midero.homeschool.studytool.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.viewModelScope
import app.binding.ChineseCharacterDirBinding
import chapter.ChapterEvent
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.studytool.adapter.CCDirListAdapter
import com.midero.homeschool.studytool.model.CCDirAdapterBean
import com.midero.homeschool.studytool.ui.view.CCSetView
import com.midero.homeschool.studytool.viewmodel.CCStateHolder
import com.midero.homeschool.studytool.viewmodel.ChineseCharacterViewModel
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.user.GradeEnum
import com.midero.homeschool.user.SubjectEnum
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.ui.fragment.VipGetCardDialogFragment
import com.midero.homeschool.user.viewmodel.MyAccountViewModel
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.setStatusBarTransparent
import com.midero.homeschool.util.showToast
import com.midero.toolkit.util.captureBitmap
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.util.setThrottledClickListener
import com.midero.toolkit.view.BoardShadowDrawable
import com.midero.toolkit.view.RectangleDrawable
import com.qfleng.cvkit.CvHelper
import com.qfleng.cvkit.cv.Mat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(group = "needLogin", path = "/needLogin/chineseCharacterDir")
class ChineseCharacterDirActivity : BaseActivity() {

    companion object {
        /**
         * Routes to this screen through the needLogin group, adding an extra whose key and value
         * are both NEED_TO_TARGET_UI_AFTER_LOGIN.
         */
        fun navigateWithLogin() {
            val bundle = Bundle()
            bundle.putString("NEED_TO_TARGET_UI_AFTER_LOGIN", "NEED_TO_TARGET_UI_AFTER_LOGIN")
            ARouter.getInstance().build("/needLogin/chineseCharacterDir").with(bundle).navigation()
        }
    }

    /**
     * This is the state held on the ChineseCharacterViewModel class, not on the per-activity
     * viewModel below, so writes through it and through ChineseCharacterViewModel.state reach the
     * same object.
     */
    val shareModel: CCStateHolder by lazy { ChineseCharacterViewModel.state }
    val viewModel: ChineseCharacterViewModel by viewModels()

    /**
     * selCatalog is set before navigate() runs, so the chapter screen finds the tapped catalog in
     * the shared state.
     */
    val dirAdapter: CCDirListAdapter = CCDirListAdapter { _, bean ->
        ChineseCharacterViewModel.state.selCatalog = bean.catalog
        ChineseCharacterChapterActivity.navigate()
    }

    val vBinding by lazy { ChineseCharacterDirBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        statusBarTintEnabled = false
        setStatusBarTransparent()
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        // CvHelper is initialized here, before showSetDialog can create a Mat and blur with it.
        CvHelper.initialize()
        vBinding.listBoardTopView.let {
            BoardShadowDrawable.applyTo(
                it,
                intArrayOf(Color.parseColor("#FEFBF5")),
                shadowColor = Color.parseColor("#33F4B431")
            )
        }

        RectangleDrawable.applyTo(vBinding.tvSelContentInfo, intArrayOf(Color.parseColor("#9AFFE080")), this.dpToPx(180.0f))
        vBinding.tvSelContentInfo.setThrottledClickListener {
            showSetDialog()
        }
        vBinding.listView.setAdapter(dirAdapter)
    }

    /**
     * The VIP check waits for the first complete layout instead of running in onCreate.
     */
    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        checkVipStatus()
    }

    override fun onResume() {
        super.onResume()
        // A sticky ChapterEvent, posted after the membership web page is opened, reruns the VIP
        // check once the user returns to this screen.
        EventBusHelper.subscribeStickyEvent(ChapterEvent::class.java) {
            this.checkVipStatus()
        }
    }

    private fun checkVipStatus() {
        val bizModel = UserBiz.getInstance()
        bizModel.checkVipStatus(this) {
            // Without any VIP data the screen cannot be used, so it shows a toast and goes back
            // one second later.
            if (!it.hasVipData()) {
                showToast(resources.getString(R.string.cc_not_support))
                handler.postDelayed({ handleBack() }, 1000L)
            } else {
                val vipStatus = it.findValidFlowVipStatus()
                // A null or empty valid flow status leads to the membership card dialog; any other
                // value goes on to load data.
                if (vipStatus == null || vipStatus.isEmpty()) {
                    val nameEnum = SubjectEnum.CHINESE
                    val status = it.findVipMemberStatus(nameEnum.subjectName)
                    val name = status?.name
                    val content = VipGetCardDialogFragment.CardContent()
                    content.imageId = VipStudyViewModel.getSubjectImageId(nameEnum.subjectName)
                    content.listener = object : VipGetCardDialogFragment.OnCardActionListener {
                        override fun onClick() {
                            val page = WebViewContract.OpenNewWebPage()
                            MyAccountViewModel.openWebPage(
                                this@ChineseCharacterDirActivity,
                                page,
                                AppConfig.getH5Url(),
                                name ?: nameEnum.subjectName,
                                UserBiz.getInstance().getGrade(this@ChineseCharacterDirActivity)
                            )
                            // The event is sticky and posted 500 ms after the page opens, so the
                            // onResume subscription receives it when this screen comes back.
                            handler.postDelayed({
                                EventBusHelper.postStickyEvent(ChapterEvent())
                            }, 500L)
                        }

                    }
                    val fragment: VipGetCardDialogFragment = VipGetCardDialogFragment()
                    fragment.content = content
                    // Confirming the card dialog leaves this screen instead of loading data.
                    fragment.confirmAction = {
                        handleBack()
                    }
                    fragment.show(supportFragmentManager, "")
                    fragment.dialog?.setCanceledOnTouchOutside(false)
                } else {
                    initData()
                }
            }
        }
    }

    private fun initData() {
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            // filterData is fetched on IO and assigned on Main; if it is null, nothing else
            // happens and the list stays empty.
            shareModel.filterData = withContext(Dispatchers.IO) {
                viewModel.fetchFilterData(this@ChineseCharacterDirActivity)
            }
            if (shareModel.filterData != null) {
                // restoreFilterSet reports whether a cached grade/volume choice was restored into
                // filterSet.
                val hasCache = withContext(Dispatchers.IO) {
                    viewModel.restoreFilterSet()
                }
                if (hasCache) {
                    // The cached choice counts only if options[grade][volume] exists. For example,
                    // options {"g":{"v":{}}} with grade g and volume v gives true, while a missing
                    // volume gives null and false. Any exception, such as options not being an
                    // object, also gives false.
                    val existDir = try {
                        val data = shareModel.filterSet
                        val dirs = shareModel.filterData
                            ?.options?.asJsonObject
                            ?.getAsJsonObject(data.grade)
                            ?.getAsJsonObject(data.volume)
                        dirs != null && !dirs.isJsonNull
                    } catch (e: Exception) {
                        false
                    }
                    if (existDir) {
                        // Posting defers loadDirData to a later pass of the main loop, after this
                        // coroutine step.
                        handler.post { loadDirData() }
                    } else {
                        showSetDialog()
                    }
                } else {
                    showSetDialog()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun loadDirData() {
        val filterSet =
            ChineseCharacterViewModel.state
                .filterSet
        // With no id for the current grade/volume, the method returns before changing the label or
        // showing the loading dialog.
        val ccid = filterSet.findCCId()
        if (ccid.isEmpty()) {
            return
        }
        // Falls back to the raw grade value when GradeEnum has no match for it.
        val gradeName = (GradeEnum.findNumberName(filterSet.grade)?.gradeInfo ?: filterSet.grade)
        vBinding.tvSelContentInfo.text = "${gradeName}·${filterSet.volume}"
        showLoadingDialog()
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            val bean = withContext(Dispatchers.IO) {
                viewModel.fetchCcSrc(this@ChineseCharacterDirActivity, ccid)
            }
            // The loading dialog is dismissed before the result is checked, so a null bean still
            // clears it and leaves an empty list.
            dismissLoadingDialog()
            val info = bean?.info
            if (info != null) {
                vBinding.coverView.setImage(info.cover)
            }
            val list = ArrayList<CCDirAdapterBean>()
            bean?.catalogs?.let {
                for (ccBean in it) {
                    // item view type depends on the catalog level
                    val type: Int =
                        if (1 == ccBean.level)
                            65536
                        else 131072
                    list.add(CCDirAdapterBean(type, ccBean))
                }
            }
            // Clearing first makes each load replace the list instead of appending to it.
            dirAdapter.clearItems()
            dirAdapter.addAllItems(list)
        }
    }

    private fun showSetDialog() {
        // Builds the filter dialog over the blurred screenshot; its callback saves the new choice
        // and then reloads the catalog.
        val showDialog: (Bitmap) -> Unit = { blurBitmap ->
            val view = CCSetView.create2(this, blurBitmap)
            view.setFilterCallback {
                handler.post {
                    // Saving comes first, so loadDirData reads the newly chosen filterSet.
                    viewModel.saveFilterSetData()
                    loadDirData()
                }
            }
            view.show(supportFragmentManager, null)
        }
        val decorView = window.decorView
        // Captures the whole window, blurs it through a Mat and writes the result back into the
        // same bitmap. The Mat is released once the copy back is done, then the dialog gets the
        // bitmap.
        decorView.captureBitmap(this) { bitmap ->
            val mat = Mat()
            CvHelper.bitmapToMat(bitmap, mat)

            CvHelper.blur(mat, 61)
            CvHelper.matToBitmap(mat, bitmap)
            mat.release()
            showDialog.invoke(bitmap)
        }
    }
}
