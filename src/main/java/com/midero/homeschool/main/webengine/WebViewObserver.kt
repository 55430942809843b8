/*
 * Ties a CustomWebView to a lifecycle owner, pausing and resuming it with the owner. On destroy
 * the observer destroys the view and drops its reference, so any later event does nothing.
 */
package com.midero.homeschool.main.webengine

import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.midero.homeschool.main.ui.view.CustomWebView

@Keep
class WebViewObserver(var webView: CustomWebView?) : LifecycleObserver{

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause(owner: LifecycleOwner){
        webView?.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(owner: LifecycleOwner){
        webView?.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner){
        webView?.destroy()
        // Clearing the field makes later callbacks no-ops and stops the observer holding the
        // destroyed view.
        webView = null
    }

}
