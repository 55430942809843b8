/*
 * Opens a help web page in the sliding web view screen and adds "solved" and "unsolved" buttons
 * below it. start() appends "&service_action=true" to the URL and passes it as a
 * WebViewContract.OpenNewWebPage under "__DATA". After layout, the screen hides the close view,
 * sets its title and inflates the button layout. The solved button also finishes the other
 * feedback activities through FAQFeedbackViewModel, while the unsolved button closes only this
 * screen.
 */
package com.midero.homeschool.feedbackcenter.activity

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.feedbackcenter.viewmodel.FAQFeedbackViewModel
import com.midero.homeschool.main.ui.activity.WebViewSlideActivity
import com.midero.homeschool.main.webengine.WebViewContract

class FAQFeedbackHelpActivity : WebViewSlideActivity() {

    companion object {

        fun start(activity: BaseActivity, url: String) {
            val data = WebViewContract.OpenNewWebPage().apply {
                // The suffix begins with "&", so the given url should already contain a query
                // string.
                this.url = url + "&service_action=true"
            }
            val intent = Intent(activity, FAQFeedbackHelpActivity::class.java)
            intent.putExtra("__DATA", data)
            activity.startActivity(intent)
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onSolveClick(activity: FAQFeedbackHelpActivity, v: View) {
            // Only the solved path closes the feedback screens. The unsolved path just
            // finishes.
            FAQFeedbackViewModel.finishFeedbackActivities()
            activity.finish()
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onUnsolveClick(activity: FAQFeedbackHelpActivity, v: View) {
            activity.finish()
        }
    }

    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        closeView.visibility = View.GONE
        this.vBinding.barTitleView.text = this.getString(R.string.faq_hint_str)
        // With attachToRoot true, inflate returns slidingContentLayoutView itself, so the lookups
        // below search the whole sliding content.
        val view = LayoutInflater.from(this).inflate(R.layout.view_faq_feedback_help, slidingContentLayoutView, true)
        view.findViewById<View>(R.id.btn_solve_view).setOnClickListener {
            onSolveClick(this, it)
        }
        view.findViewById<View>(R.id.btn_unsolve_view).setOnClickListener {
            onUnsolveClick(this, it)
        }
    }
}
