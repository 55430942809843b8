/*
 * Tab title that keeps the parent's colour change between normal and selected, and also draws its
 * text in fake bold while its tab is selected and plain otherwise.
 */
package com.midero.homeschool.user.ui.activity

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class BoldTitleView(context: Context) :
    ColorTransitionPagerTitleView(context) {
    override fun onDeselected(index: Int, totalCount: Int) {
        super.onDeselected(index, totalCount)
        paint.isFakeBoldText = false
    }

    override fun onSelected(index: Int, totalCount: Int) {
        super.onSelected(index, totalCount)
        paint.isFakeBoldText = true
    }
}
