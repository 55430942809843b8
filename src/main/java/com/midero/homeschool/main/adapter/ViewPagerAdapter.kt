/*
 * Serves a fixed list of prebuilt views as ViewPager pages. A page's view is added to the
 * container when the page is instantiated and removed when it is destroyed.
 */
package com.midero.homeschool.main.adapter

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.midero.homeschool.BaseActivity

class ViewPagerAdapter(activity: BaseActivity, private val viewList: List<View>) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val contentView = viewList[position]
        container.addView(contentView)
        return contentView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return viewList.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Each page's key object is its own view, so an identity check is enough.
        return view === `object`
    }
}
