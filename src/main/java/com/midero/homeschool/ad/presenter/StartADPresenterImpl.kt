/*
 * Chooses a start-screen ad from the list cached by ADBiz, shows it, and decides whether to count
 * down or move straight on. loadAd reads the cached JSON, drops ads outside their time range or
 * not allowed to show, picks one by weight and records that it was shown. start then counts down
 * only when an ad was picked and the user is logged in. attachView must run first, since loadAd,
 * start and the click handlers all use startADView.
 */
package com.midero.homeschool.ad.presenter

import adview.StartADView
import android.app.Activity
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.ad.ADHelper
import com.midero.homeschool.ad.bean.ADBean
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.util.EmptyHolder
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.ViewClickHelper
import preference.PreferenceHelper

class StartADPresenterImpl(private val activity: Activity) : StartADPresenter {

    /**
     * Null until loadAd picks an ad; start and the image click read it.
     */
    private var selectedAd: ADBean? = null
    lateinit var startADView: StartADView

    override fun start() {
        if (selectedAd != null && UserBiz.getInstance().isLoggedIn()) {
            startADView.startCountdown()
        } else {
            startADView.goToNextPage()
        }
    }

    override fun attachView(view: StartADView) {
        startADView = view
        initViewClickEvents()
    }

    override fun loadAd() {
        val json = PreferenceHelper.get(activity, "ad_start_data", "", "AD_USER_DATA")
        // With nothing cached the method returns without touching the view, so selectedAd stays
        // null and start goes to the next page.
        if (TextUtils.isEmpty(json)) {
            return
        }
        val ads: MutableList<ADBean>? = JsonHelper.fromJsonStringToList(json, object : TypeToken<ArrayList<ADBean>>() {})
        if (ads == null || ads.size == 0) {
            return
        }
        // filterAds trims the parsed list in place, and pickWeightedAd receives whatever remains,
        // which may be empty.
        selectedAd = ADHelper.pickWeightedAd(filterAds(ads))
        if (selectedAd != null) {
            startADView.showAdView()
            EmptyHolder
            "筛选过后的广告：" + selectedAd!!.id!!
            ADHelper.showAdImage(selectedAd, startADView.getAdImageView())
            ADHelper.recordStartShown(activity, selectedAd!!)
        } else {
            // When every ad was filtered out, the ad area is hidden and any countdown stopped.
            startADView.hideAdView()
            startADView.cancelCountdown()
        }
    }

    private fun filterAds(ads: MutableList<ADBean>?): List<ADBean>? {
        if (ads == null || ads.size == 0) {
            return null
        }
        // Called before the filter loop, so the show checks below see its effect.
        ADHelper.clearStartShowTimes(activity, ads)
        // 过滤掉不可用的广告
        val iterator = ads.iterator()
        // Removing through the iterator avoids the ConcurrentModificationException that removing
        // from the list during a for-each loop would raise.
        while (iterator.hasNext()) {
            val ad = iterator.next()
            if (!ADHelper.isInTimeRange(ad) || !ADHelper.shouldShowStart(activity, ad)) {
                iterator.remove()
            }
        }
        return ads
    }

    private fun initViewClickEvents() {
        ViewClickHelper
                .throttleClick(startADView.getAdImageView()) {
                    // The cast needs the presenter's activity to be a BaseActivity, otherwise the
                    // click throws ClassCastException; the activity finishes whether or not an ad
                    // was selected.
                    ADHelper.openAdLink(activity as BaseActivity, selectedAd)
                    if (selectedAd != null) {
                        startADView.cancelCountdown()
                    }
                    activity.finish()
                }
        ViewClickHelper
                .throttleClick(startADView.getSkipView()) {
                    startADView.cancelCountdown()
                    startADView.goToNextPage()
                }
    }
}
