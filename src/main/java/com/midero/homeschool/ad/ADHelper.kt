/*
 * Keeps per-day display bookkeeping for start-page and pop-up ads in the AD_USER_DATA preferences,
 * caches ad images on disk, and picks among several ads by weight. Start-page counts are keyed by
 * ad id and reset against a stored last-shown date: shouldShowStart decides, then recordStartShown
 * increments the count and stamps today. Pop-up counts are keyed by user id and zeroed when the
 * stored pop date differs from today. Cached images sit under adImageDir with names derived from
 * their URL, and showAdImage prefers that file over the remote URL.
 */
package com.midero.homeschool.ad

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.ad.bean.ADBean
import com.midero.homeschool.main.biz.ConfigBiz
import com.midero.homeschool.main.ui.activity.ADDetailActivity
import com.midero.homeschool.system.SystemConst
import com.midero.homeschool.util.PhotoFileHelper
import com.midero.homeschool.util.showToast
import com.midero.homeschool.view.AdmireImageView
import com.midero.toolkit.thirdparty.fresco.FrescoLoader
import com.midero.toolkit.util.DateHelper
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import preference.PreferenceHelper
import java.io.File
import java.util.Calendar

object ADHelper {
    val popMaxCount = 2
    val startMaxCount = 2
    /**
     * 是否今日已显示过
     */
    fun isStartShownToday(ctx: Context): Boolean {
        var date = getStartShowDate(ctx)
        var dt = Calendar.getInstance().time
        // Compares today's date as DateHelper.formatDate renders it with the date
        // saveStartShowDate stored.
        return DateHelper.formatDate(dt).equals(date)
    }
    /**
     * 是否在时间范围内
     */
    fun isInTimeRange(bean: ADBean?): Boolean {
        if (bean == null){
            return false
        }
        val time = System.currentTimeMillis()
        // Both bounds are inclusive and compared with currentTimeMillis: beginTime 1000 and
        // endTime 2000 accept 2000 but not 2001. If beginTime is after endTime, the result is
        // always false.
        return (time in (bean.beginTime..bean.endTime))
    }

    /**
     * 是否可展示启动页
     */
    fun shouldShowStart(ctx: Context, bean: ADBean?): Boolean {
        if (bean == null){
            return false
        }
        // On a new day the ad's count is zeroed and it may show. The date only changes in
        // recordStartShown, so repeated calls before that keep resetting and return true.
        if (!isStartShownToday(ctx)){
            setStartShowTimes(ctx, bean, 0)
            return true
        }
        val showNum = bean.showNumber
        // On the same day the ad shows while its count stays below showNumber: showNumber 2 allows
        // counts 0 and 1.
        return getStartShowTimes(ctx, bean) < showNum
    }
    /**
     * 记录此次可展示，递增当天展示次数
     */
    fun recordStartShown(ctx: Context, ad: ADBean){
        // Must follow shouldShowStart. Stamping today's date is what makes later checks compare
        // against showNumber instead of resetting.
        var times = getStartShowTimes(ctx, ad)
        setStartShowTimes(ctx, ad, times + 1)
        saveStartShowDate(ctx)
    }

    fun clearStartShowTimes(ctx: Context, ads: List<ADBean>?){
        if (ads.isNullOrEmpty()){
            return
        }
        // Once a start ad was shown today the counts are kept. Otherwise each listed ad's key is
        // removed, so getStartShowTimes falls back to 0.
        if (isStartShownToday(ctx)){
            //今天展示过
            return
        }
        //置零
        for (item in ads){
            val key = String.format("ad_start_show_times_%s", item.id);
            PreferenceHelper.remove(ctx, key, "AD_USER_DATA");
        }
    }
    fun getStartShowTimes(ctx: Context, adBean: ADBean): Int {
        var key = String.format("ad_start_show_times_%s", adBean.id);
        var v = PreferenceHelper.get(ctx, key, 0, "AD_USER_DATA")
        return v
    }
    fun setStartShowTimes(ctx: Context, adBean: ADBean, value: Int){
        var key = String.format("ad_start_show_times_%s", adBean.id);
        PreferenceHelper.put(ctx, key, value, "AD_USER_DATA")
    }
    fun getStartShowDate(ctx: Context): String? {
        return PreferenceHelper.get(ctx, "ad_start_show_date", "", "AD_USER_DATA")
    }
    fun saveStartShowDate(ctx: Context){
        var dt = Calendar.getInstance().time
        var v = DateHelper.formatDate(dt)
        PreferenceHelper.put(ctx, "ad_start_show_date", v, "AD_USER_DATA")
    }

    /**
     * 下载启动页图片，以备后用
     */
    fun downloadAdImage(bean: ADBean?){
        var url = bean?.adImgUrl
        if (url == null){
            return
        }
        // The cache path is built the same way showAdImage builds it, and an existing file skips
        // the download.
        var fileName = urlToFileName(url)
        var filePath = SystemConst.adImageDir + "/" + fileName + ".jpg"
        var f = File(filePath)
        if (f.exists()){
            return
        }
        // Fresco delivers the bitmap, then saving runs on an RxJava io thread and the returned
        // string is ignored.
        FrescoLoader.loadBitmap(url, { bitmap ->
            var bitmapObservable = Observable.just(bitmap!!)
            bitmapObservable.map(Function<Bitmap, String> { img ->
                PhotoFileHelper.saveBitmap(img, fileName)
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe { }
        })
    }
    fun downloadAllAdImages(ads: List<ADBean>?){
        if (ads.isNullOrEmpty()){
            return
        }
        for (item in ads){
            downloadAdImage(item)
        }
    }
    fun urlToFileName(url: String): String {
        if (url.isEmpty()){
            return ""
        }
        var fileName = url.replace("://","_")
        fileName = fileName.replace("/","_")
        fileName = fileName.replace(".","_")
        return fileName
    }

    /**
     * 设置弹窗的展示次数
     */
    fun setPopShowTimes(ctx: Context, userId: String, times: Int) {
        // Overwrites this user's count without touching the pop date that getPopShowTimes uses for
        // its daily reset.
        val key = String.format("ad_pop_show_times_%s", userId)
        PreferenceHelper.put(ctx, key, times, "AD_USER_DATA")
    }

    /**
     * 获取弹窗今日的展示次数
     */
    fun getPopShowTimes(activity: Activity, userId: String): Int {
        val dt = Calendar.getInstance().time
        val date = DateHelper.formatDate(dt)
        val key = String.format("ad_pop_show_times_%s", userId)
        val oldDate = PreferenceHelper.get(activity, "ad_pop_show_date", "", "AD_USER_DATA") as String
        // When the stored pop date differs from today, including when none is stored yet, today is
        // saved and this user's count removed, so the read below returns 0.
        if (date !=oldDate){
            PreferenceHelper.put(activity, "ad_pop_show_date", date, "AD_USER_DATA")
            //清零
            PreferenceHelper.remove(activity, key, "AD_USER_DATA");
        }

        val v = PreferenceHelper.get(activity, key, 0, "AD_USER_DATA")
        return v
    }

    /**
     * 选择具体显示哪个广告
     */
    fun pickWeightedAd(ads: List<ADBean>?): ADBean? {
        if (ads.isNullOrEmpty()){
            return null
        }
        if (ads.size == 1){
            return ads.get(0)
        }
        try {
            //依据权重进行抽签
            var sumLevel = 0.0
            for(item in ads){
                sumLevel += item.level
            }
            //从０到１随机数
            val randomNumber = Math.random()
            var highDiv = 0.0
            var lowDiv = 0.0
            for (i in 0 until ads.size){
                val item = ads.get(i)
                highDiv += (item.level / sumLevel)
                if (i == 0){
                    lowDiv = 0.0
                }else{
                    // lowDiv trails highDiv by the previous item's share. A value on a shared
                    // boundary goes to the earlier item, which is checked first.
                    lowDiv += ads.get(i - 1).level / sumLevel
                }
                // If every level is 0 the shares are NaN, no range matches, and null is returned.
                if (randomNumber in lowDiv..highDiv){
                    return item
                }
            }
        }
        catch (ex: Exception){
            // Any exception during the draw is printed and the method returns null.
            ex.printStackTrace()
        }
        return null
    }

    /**
     * 获取弹窗的关闭次数
     */
    fun getPopCloseTimes(ctx: Context, userId: String, adBean: ADBean): Int {
        // The key combines user id and ad id through positional format arguments, so close counts
        // are tracked per user and per ad.
        var key = String.format("ad_pop_close_times_%1\$s_%2\$s", userId, adBean.id);
        var v = PreferenceHelper.get(ctx, key, 0, "AD_USER_DATA")
        return v
    }

    /**
     * 判断某个广告是否已查阅
     */
    fun isPopRead(ctx: Context, userId: String, adBean: ADBean): Boolean {
        var key = String.format("ad_pop_read_%1\$s_%2\$s", userId, adBean.id);
        // An ad with no stored flag counts as unread.
        var v = PreferenceHelper.get(ctx, key, false, "AD_USER_DATA")
        return v
    }

    fun showAdImage(adBean: ADBean?, imageView: AdmireImageView?){
        if (adBean == null || imageView == null){
            return
        }
        //优先本地缓存
        var filePath = SystemConst.adImageDir + "/" + urlToFileName(adBean.adImgUrl ?: return) + ".jpg"
        var f = File(filePath)
        if (f.exists()){
            imageView.setImage("file://" + filePath)
        }else{
            imageView.setImage(adBean.adImgUrl)
        }
    }

    /**
     * 打开广告链接
     */
    fun openAdLink(activity: BaseActivity, adBean: ADBean?){
        if (adBean == null || TextUtils.isEmpty(adBean.redirectUrl)){
            activity.showToast("广告详情链接为空！")
            return
        }
        // Only URLs that ConfigBiz.isUrlAllowed accepts open in ADDetailActivity; any other URL
        // just shows a toast.
        if (ConfigBiz.isUrlAllowed(adBean.redirectUrl)){
            ADDetailActivity.openUrl(activity, adBean.redirectUrl?:"")
        }else{
            activity.showToast("广告链接不在白名单中！")
        }

    }

}
