/*
 * Shows a list of image paths in a swipeable full-screen pager, with a dot indicator tracking the
 * current page. The companion's start2 passes the paths and start index as extras. onCreate reads
 * them in initData, which also builds the adapter, and then setupPager attaches that adapter and
 * the listeners. mode decides what a tap on a picture does: toggle the title bar or close the
 * screen. mode starts at 0, which equals the close mode, and is not reassigned in this class.
 */
package com.midero.homeschool.picturepreview.activity

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import app.binding.PicturePreviewBinding
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.bindActivityView
import adapter.PicturePreviewAdapter
import com.midero.homeschool.picturepreview.view.HackyViewPager
import com.midero.homeschool.util.ActivityStack
import com.midero.toolkit.util.dpToPxFloat

/**
 * 图片预览
 */
class PicturePreviewActivity : BaseActivity() {
    /**
     * Filled from the "path_list" extra in initData; setupPager uses it only after that.
     */
    private var pathList: List<String>? = null
    /**
     * Start page from the "cur_index" extra, defaulting to 0; it is not checked against the list
     * size.
     */
    private var curIndex = 0
    private var adapter: PicturePreviewAdapter? = null
    private var mode = 0
    private var titleVisible = false
    /**
     * Last url reported by the adapter through onUrlChanged.
     */
    private var currentUrl: String? = null

    private val pagerPics: HackyViewPager by bindActivityView(R.id.vPagerPics)
    private val selectPicIcon: ImageView by bindActivityView(R.id.iv_is_select_pic)
    private val downloadIcon: ImageView by bindActivityView(R.id.iv_download)
    private val titleLayout: View by bindActivityView(R.id.layout_pic_preview_title)
    companion object {
        private val MODE_TOGGLE = 1
        private val MODE_CLOSE = 0

        fun getToggleMode(): Int {
            return MODE_TOGGLE
        }

        fun getCloseMode(): Int {
            return MODE_CLOSE
        }

        // The extra keys here must match the ones initData reads. The result comes back with
        // request code 2010.
        fun start2(activity: BaseActivity, uriList: ArrayList<String>, curIndex: Int) {
            val bundle = Bundle()
            bundle.putStringArrayList("path_list", uriList)
            bundle.putInt("cur_index", curIndex)
            val intent = Intent(activity, PicturePreviewActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 2010)
        }
    }


    override fun handleBack() {
        this.finish()
    }
    /**
     * Pairs with the fade-in in onCreate so that the screen fades out on every exit path.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.none, R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so that the base onCreate already sees the new values.
        animationEnabled = false
        statusBarTintEnabled = false
        overridePendingTransition(R.anim.fade_in, R.anim.none)
        super.onCreate(savedInstanceState)
        setFullScreen(true)
        setContentView(vBinding.root)
        initData()
        setupPager()
    }


    /**
     * 全屏
     *
     * @param enabled 全屏/非全屏
     */
    private fun setFullScreen(enabled: Boolean) {
        if (enabled) {
            val lp = window.attributes
            lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            window.attributes = lp
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        } else {
            val lp = window.attributes
            lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = lp
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
    }

    fun initData() {
        // If the extra is missing, the next line's !! throws.
        pathList = intent.getStringArrayListExtra("path_list")
        curIndex = intent.getIntExtra("cur_index", 0)
        vBinding.indicatorView.pointNumber = pathList!!.size
        vBinding.indicatorView.selPointIndex = curIndex
        // A single picture needs no indicator; INVISIBLE keeps its space in the layout.
        if (1 == vBinding.indicatorView.pointNumber) {
            vBinding.indicatorView.visibility = View.INVISIBLE
        }
        adapter = PicturePreviewAdapter(this, pathList)
    }

    val vBinding by lazy {
        PicturePreviewBinding.inflate(layoutInflater)
    }

    fun setupPager() {
        // With no paths, the adapter is never attached and no listeners are set, so the pager
        // stays empty.
        if (pathList!!.size == 0) {
            return
        }
        pagerPics.setOffscreenPageLimit(1)
        pagerPics.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.space_24px))
        pagerPics.setAdapter(adapter)
        // Set after setAdapter so the index refers to an existing page.
        pagerPics.setCurrentItem(curIndex)
        //pager点击事件
        adapter!!.setListener(object : PicturePreviewAdapter.Listener {
            override fun onUrlChanged(url: String) {
                currentUrl = url
            }

            override fun onClick() {
                // In toggle mode, each tap flips titleVisible. The first tap slides the title bar
                // up by 49.5dp over 300 ms, and the next tap slides it back to 0.
                if (mode == PicturePreviewActivity.getToggleMode()) {
                    titleVisible = !titleVisible
                    if (titleVisible) {
                        ObjectAnimator.ofFloat(titleLayout, "translationY", 0f, -dpToPxFloat(this@PicturePreviewActivity, 49.5f))
                                .setDuration(300)
                                .start()
                    } else {
                        ObjectAnimator.ofFloat(titleLayout, "translationY", -dpToPxFloat(this@PicturePreviewActivity, 49.5f), 0f)
                                .setDuration(300)
                                .start()
                    }
                } else if (mode == PicturePreviewActivity.getCloseMode()) {
                    finish()
                }

            }
        })

        // Toggle mode shows the title bar with the select icon. Close mode hides the title bar and
        // shows the download icon instead.
        if (mode == getToggleMode()) {
            selectPicIcon?.visibility = View.VISIBLE
            downloadIcon?.visibility = View.GONE
            titleLayout?.visibility = View.VISIBLE
        } else if (mode == getCloseMode()) {
            downloadIcon?.visibility = View.VISIBLE
            selectPicIcon?.visibility = View.GONE
            titleLayout?.visibility = View.GONE
        }

        //pager滚动监听
        pagerPics.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {

            }

            // Keeps the indicator's highlighted dot in step with the swiped page.
            override fun onPageSelected(i: Int) {
                vBinding.indicatorView.selPointIndex=i
            }

            override fun onPageScrollStateChanged(i: Int) {

            }
        })

        findViewById<View>(R.id.layout_pic_preview_title_right).setOnClickListener { v ->

        }

        //返回
        findViewById<View>(R.id.layout_close).setOnClickListener {
            ActivityStack.finishActivity(this)
        }




    }


}
