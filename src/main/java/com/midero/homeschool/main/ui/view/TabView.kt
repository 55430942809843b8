/*
 * Provides a custom tab view for a TabLayout. It inflates a layout with a small icon-and-text
 * area, a separate big-icon area and two red-dot badges, and reads the tab name and icon from XML
 * attributes. Icons and colors are two-element arrays: index 0 is used when unselected and index 1
 * when selected. setSelected applies them, switches between the small and big areas and plays a
 * bounce animation. createTab builds a view and sets it as the tab's custom view. It also stores
 * the tab back in the view, so performClick selects that tab.
 */
package com.midero.homeschool.main.ui.view

import android.animation.Animator
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import animation.ScaleAnimator
import com.google.android.material.tabs.TabLayout
import com.midero.homeschool.R
import animation.AnimationListener

class TabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Set only by createTab, from its index argument.
     */
    var distinctId: Int = 0
        private set

    private var tab: TabLayout.Tab? = null

    private var iconView: ImageView? = null
    private var tabIconView: ImageView? = null
    private var redDotView: View? = null
    private var numRedDotView: TextView? = null
    private var tabTextView: TextView? = null
    private var icons: IntArray? = null
    private var colors: IntArray? = null

    private var bigView: View? = null
    private var smallView: View? = null

    var bundle: Bundle? = null
    /**
     * Only values greater than zero make setSelected show the big image area; the default -1 and 0
     * keep the small icon.
     */
    var bigResId: Int = -1

    init {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        this.orientation = VERTICAL
        this.gravity = Gravity.CENTER
        this.isClickable = false
        this.isFocusable = false
        // Both entries resolve to the same color, so the text color does not change on selection
        // until setColors supplies a different pair.
        colors = intArrayOf(
            context.resources.getColor(R.color.font_color_primary),
            context.resources.getColor(R.color.font_color_primary)
        )
        val view = LayoutInflater.from(context).inflate(R.layout.view_main_bottom_tab, this, true)
        tabIconView = view.findViewById<View>(R.id.tab_icon_view) as ImageView
        iconView = view.findViewById(R.id.tab_icon_big_view)
        bigView = view.findViewById(R.id.big_view)
        smallView = view.findViewById(R.id.small_view)
        tabTextView = view.findViewById<View>(R.id.tab_txt_view) as TextView
        tabTextView!!.setTextColor(colors!![0])
        redDotView = view.findViewById(R.id.tab_red_dot_view)
        numRedDotView = view.findViewById<View>(R.id.tab_num_red_dot_view) as TextView

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabView)
        try {
            // attribute index 2 holds the tab name, index 0 the icon used for both states
            val tabName = typedArray.getString(2)
            if (!TextUtils.isEmpty(tabName)) {
                this.setTabName(tabName)
            }

            // Attribute index 0 is read twice, so the unselected and selected icons are the same
            // resource. A value of 0 means the attribute is absent, and setIcons is then skipped.
            val nm = intArrayOf(
                typedArray.getResourceId(0, 0),
                typedArray.getResourceId(0, 0)
            )
            if (nm[0] != 0 && nm[1] != 0) {
                setIcons(nm)
            }
        } finally {
            typedArray.recycle()
        }
    }

    private fun setColor(color: Int) {
        tabTextView?.setTextColor(color)
    }

    private fun setIcon(iconRes: Int) {
        tabIconView?.setImageResource(iconRes)
    }

    fun setBigImage(resId: Int) {
        bigResId = resId
    }

    override fun performClick(): Boolean {
        // When a tab is attached, the click reports handled even if super returned false, because
        // selecting the tab counts as handling it.
        var handled = super.performClick()
        tab?.let {
            it.select()
            handled = true
        }
        return handled
    }

    fun setColors(colorStateList: IntArray?) {
        // A null array or one whose length is not exactly 2 is ignored, and the previous colors
        // stay in place.
        if (colorStateList != null && 2 == colorStateList.size) {
            colors = colorStateList
            if (colors!!.size == 2) {
                setColor(colors!![0])
            }
        }
    }

    fun setIcons(iconResArr: IntArray?) {
        // As with setColors, any array whose length is not 2 is ignored, and index 0 is shown at
        // once.
        if (iconResArr != null && 2 == iconResArr.size) {
            icons = iconResArr
            if (icons!!.size == 2) {
                setIcon(icons!![0])
            }
        }
    }

    fun setRedDotViewVisible(visible: Boolean) {
        if (visible) {
            // This throws if the inflated layout has no tab_red_dot_view.
            redDotView!!.visibility = View.VISIBLE
        } else {
            redDotView!!.visibility = View.GONE
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
            setColor(colors!![1])
            val imageView: ImageView?
            if (bigResId > 0) {
                // INVISIBLE keeps the hidden area's layout space, unlike GONE, so the space the
                // two areas take does not change when one replaces the other.
                smallView!!.visibility = View.INVISIBLE
                bigView!!.visibility = View.VISIBLE
                iconView!!.setImageResource(bigResId)
                imageView = iconView
            } else {
                smallView!!.visibility = View.VISIBLE
                bigView!!.visibility = View.INVISIBLE
                val iconRes = icons
                if (iconRes != null) {
                    setIcon(iconRes[1])
                }
                imageView = tabIconView
            }
            if (imageView != null) {
                // The bounce plays on whichever icon is now showing, and its end listener does
                // nothing.
                ScaleAnimator.playBounce(
                    imageView,
                    object : AnimationListener() {
                        override fun onAnimationEnd(animation: Animator) {
                        }
                    }
                )
            }
        } else {
            // Deselecting always returns to the small area and icons[0], whatever bigResId holds.
            smallView!!.visibility = View.VISIBLE
            bigView!!.visibility = View.INVISIBLE
            setColor(colors!![0])
            tabTextView!!.isSelected = selected
            val iconRes = icons
            if (iconRes != null) {
                setIcon(iconRes[0])
            }
        }
    }

    fun setTab(tab: TabLayout.Tab) {
        // The stored tab is what performClick selects.
        if (tab != this.tab) {
            this.tab = tab
        }
    }

    fun setTabName(name: String?) {
        // If the text view is missing, this returns quietly. A null name hides the text; a
        // non-null name only sets the text and leaves its visibility unchanged.
        val textView: TextView = this.tabTextView ?: return
        textView.text = name
        if (name == null) {
            textView.visibility = View.GONE
        }
    }

    fun setTabNumberRedHint(number: Int) {
        showNumberHint(this.numRedDotView, number)
    }

    companion object {

        /**
         * The default position of tabCount appends the tab at the end.
         */
        fun addTab(tabLayout: TabLayout, tab: TabLayout.Tab, position: Int = tabLayout.tabCount) {
            tabLayout.addTab(tab, position)
        }

        /**
         * If icons or colors are null or not of length 2, the view keeps its defaults. The tab is
         * stored in the view before the view is set as the tab's custom view.
         */
        fun createTab(tabLayout: TabLayout, index: Int, tabName: String, icons: IntArray?, colors: IntArray?): TabLayout.Tab {
            val tab = tabLayout.newTab()
            val tabView = TabView(tabLayout.context)
            tabView.setIcons(icons)
            tabView.setTabName(tabName)
            tabView.setColors(colors)
            tabView.setTab(tab)
            tabView.distinctId = index
            tab.setCustomView(tabView)
            return tab
        }

        /**
         * A count of zero or less hides the badge, 1 to 99 shows the number (7 shows "7"), and 100
         * or more shows a fixed overflow marker (120 shows "···").
         */
        fun showNumberHint(textView: TextView?, count: Int) {
            when {
                textView == null -> return
                count <= 0 -> textView.visibility = View.GONE
                else -> {
                    textView.visibility = View.VISIBLE
                    textView.text = if (count >= 100) "···" else count.toString()
                }
            }
        }
    }
}
