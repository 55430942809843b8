/*
 * Builds the dialog's view in code over a transparent window: a full-width image centred in a
 * FrameLayout, with a white "×" at the top end. The ad must be set with setAdBean before the view
 * is created, because showAdImage reads it then. Clicks record per-user, per-ad values in the
 * AD_USER_DATA preference file through PreferenceHelper, under keys formed from userId and the ad
 * id.
 */
package dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.ad.ADHelper
import com.midero.homeschool.ad.bean.ADBean
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.view.AdmireImageView
import preference.PreferenceHelper

/**
 * Pop-up ad of the discovery tab: the ad image and a close button. Each show counts towards the
 * day's pop-up limit, closing counts towards the ad's close limit, and opening the ad marks it read
 * (the counters ADHelper reads).
 */
class DialogAd : DialogFragment() {
    private var adBean: ADBean? = null

    fun setAdBean(bean: ADBean?) {
        adBean = bean
    }

    /**
     * Falls back to an empty id when no user info is present, so the keys are still formed.
     */
    private val userId: String
        get() = UserBiz.getInstance().getCurrentUserInfo()?.userId ?: ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        // The transparent window background leaves only the image and the close mark visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val root = FrameLayout(ctx)
        val imageView = AdmireImageView(ctx)
        imageView.adjustViewBounds = true
        root.addView(imageView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        val closeView = TextView(ctx)
        closeView.text = "×"
        closeView.textSize = 28f
        closeView.setTextColor(Color.WHITE)
        root.addView(closeView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        ADHelper.showAdImage(adBean, imageView)
        imageView.setOnClickListener {
            // With no ad set, a click on the image does nothing and the dialog stays open.
            val bean = adBean ?: return@setOnClickListener
            PreferenceHelper.put(ctx, String.format("ad_pop_read_%1\$s_%2\$s", userId, bean.id), true, "AD_USER_DATA")
            ADHelper.openAdLink(requireActivity() as BaseActivity, bean)
            dismiss()
        }
        closeView.setOnClickListener {
            adBean?.let {
                // Adds one to the stored count, so an ad closed 2 times before is stored as 3;
                // with no ad set, only dismiss runs.
                val times = ADHelper.getPopCloseTimes(ctx, userId, it) + 1
                PreferenceHelper.put(ctx, String.format("ad_pop_close_times_%1\$s_%2\$s", userId, it.id), times, "AD_USER_DATA")
            }
            dismiss()
        }
        // Counting only when there is no saved state stops a recreated dialog, for example after a
        // rotation, from counting the same show twice.
        if (savedInstanceState == null) {
            ADHelper.setPopShowTimes(ctx, userId, ADHelper.getPopShowTimes(requireActivity(), userId) + 1)
        }
        return root
    }
}
