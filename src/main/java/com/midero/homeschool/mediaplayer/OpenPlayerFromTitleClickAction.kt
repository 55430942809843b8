/*
 * This title click handler opens PlayMainActivity with the current metadata's media id, which may
 * be null; the view's context must be a BaseActivity.
 */
package com.midero.homeschool.mediaplayer

import android.view.View
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.mediaplayer.FloatingDragger.FloatingDraggedView
import com.midero.homeschool.mediaplayer.activity.PlayMainActivity

internal class OpenPlayerFromTitleClickAction(private val view: FloatingDraggedView) : (View) -> Unit {
    override fun invoke(v: View) {
        PlayMainActivity.startPlayActivity(view.context as BaseActivity, "", view.nowMetadata?.description?.mediaId)
    }
}
