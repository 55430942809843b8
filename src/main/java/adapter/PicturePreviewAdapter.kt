/*
 * Feeds a ViewPager one full-size FrescoImageView per path, built when the pager asks for a page
 * and removed when it drops it; the view itself is the page key. The listener, set through
 * setListener, hears a tap on any page and, whenever the pager makes a page current, that page's
 * entry exactly as given in the list.
 */
package adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.midero.toolkit.thirdparty.fresco.FrescoImageView

/**
 * One page per picture path or URL; a tap on a page and the page shown are told to the listener.
 */
class PicturePreviewAdapter(private val activity: Activity, private val pathList: List<String>?) : PagerAdapter() {
    interface Listener {
        fun onUrlChanged(url: String)
        fun onClick()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun getCount(): Int = pathList?.size ?: 0

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val path = pathList!![position]
        val imageView = FrescoImageView(activity)
        imageView.setImage(if (path.startsWith("/")) "file://$path" else path)
        imageView.setOnClickListener { listener?.onClick() }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        listener?.onUrlChanged(pathList!![position])
    }
}
