/*
 * Supplies slide transitions for the settlement fragments that extend it. On open, the entering
 * page slides in from the right and the leaving page exits to the left, and a close mirrors this.
 */
package com.midero.homeschool.paycenter.ui.fragment

import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.FragmentTransaction
import com.midero.homeschool.BaseFragment
import com.midero.homeschool.R

abstract class SettlementAnimatedFragment : BaseFragment() {
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // Any other transit, including none, falls through to null, so no custom animation is
        // supplied.
        when (transit) {
            FragmentTransaction.TRANSIT_FRAGMENT_OPEN -> return if (enter) {
                AnimationUtils.loadAnimation(baseActivity, R.anim.in_from_right)
            } else {
                AnimationUtils.loadAnimation(baseActivity, R.anim.out_to_left)
            }
            FragmentTransaction.TRANSIT_FRAGMENT_CLOSE -> return if (enter) {
                AnimationUtils.loadAnimation(baseActivity, R.anim.in_from_left)
            } else {
                AnimationUtils.loadAnimation(baseActivity, R.anim.out_to_right)
            }
        }

        return null
    }
}
