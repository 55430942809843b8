/*
 * This click handler opens PlayMainActivity for the current metadata's media id, which is null
 * when no metadata is set; the view's context must be a BaseActivity.
 */
package com.midero.homeschool.mediaplayer

import android.view.View
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.mediaplayer.FloatingDragger.FloatingDraggedView
import com.midero.homeschool.mediaplayer.activity.PlayMainActivity

internal class OpenPlayerClickAction(private val view: FloatingDraggedView) : (View) -> Unit {
    override fun invoke(v: View) {
        PlayMainActivity.startPlayActivity(view.context as BaseActivity, "", view.nowMetadata?.description?.mediaId)
    }
}
