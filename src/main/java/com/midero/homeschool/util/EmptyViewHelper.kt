/*
 * Adds a single empty-state view to a given container and removes it again, with a button that
 * forwards clicks to a caller-supplied listener. Showing and hiding are synchronized on the
 * helper, and both do nothing when the container is null. The showing flag records whether the
 * view is currently attached.
 */
package com.midero.homeschool.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.midero.homeschool.R
import com.midero.homeschool.user.UserBiz

class EmptyViewHelper(private val container: ViewGroup?) {

    /**
     * Volatile so that isShowing, which is not synchronized, reads the value last written by the
     * locked methods.
     */
    @Volatile
    private var showing:Boolean = false

    private var emptyView: View? = null

    /**隐藏空Page 页面*/
    @Synchronized
    fun hideEmptyView() {
        val container = this.container ?: return
        try {
            if (emptyView != null) {
                container.removeView(emptyView   )
            }

            // Skipped if removeView throws, which leaves the view reference and the flag
            // unchanged.
            emptyView = null
            showing = false
        } catch (e: Exception) {
        }
    }

    fun isShowing(): Boolean {
        return showing
    }

    @Synchronized
    fun showEmptyView(message: String, isMyInfo:Boolean,onClickListener: OnDiscoveryClickListener?) {
        val container = this.container ?: return
        // Once the view is inflated, later calls are ignored until hideEmptyView clears it, so a
        // new message or icon setting only applies after hiding.
        if (emptyView == null) {
            val factory = LayoutInflater.from(container.context)
            val v = factory.inflate(R.layout.view_collection_bought_empty, container, false)
            emptyView = v
            val gotoDiscovery = v.findViewById<View>(R.id.go_to_discovery)
            gotoDiscovery.setOnClickListener {
                UserBiz.getInstance().getCurrentUserInfo()
                onClickListener?.onClick()
            }
            val infoTv = v.findViewById<TextView>(R.id.tv_empty_msg)
            infoTv.text = message
            val ifo = v.findViewById<View>(R.id.empty_icon)
            ifo.visibility =  if (isMyInfo)View.VISIBLE else View.GONE
            container.addView(v)
            showing = true
        }
    }

    interface OnDiscoveryClickListener {
        fun onClick()
    }
}
