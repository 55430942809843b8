/*
 * Base fragment that builds its view through createContentView, can swallow touches on the root,
 * and uses the first layout pass to wire a back button and fire two layout callbacks. A lifecycle
 * observer registers the fragment with the event bus on create and unregisters it on destroy. The
 * empty login-out subscriber gives every subclass a @Subscribe method.
 */
package com.midero.homeschool

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.midero.homeschool.util.EventBusHelper
import event.UserLoginOutEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseFragment : Fragment() {

    lateinit var rootView: View
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, and it runs the
     * delayed layout callback.
     */
    val handler: Handler = Handler()

    /**
     * Resolved on the first access of baseActivity, and throws if the fragment is not attached or
     * the host is not a BaseActivity.
     */
    private val baseActivityLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        requireActivity() as BaseActivity
    }

    val baseActivity by baseActivityLazy

    /**
     * Asks the host activity to handle back, then always reports the press as handled.
     */
    protected open fun onBackPressed(): Boolean {
        (requireActivity() as BaseActivity?)?.handleBack()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(RegisterObserver())
    }

    @SuppressLint("CheckResult")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView =
                createContentView(
            inflater,
            container,
            savedInstanceState
        )

        // When enabled, the root claims every touch its children don't take, so touches don't pass
        // through to views beneath the fragment.
        if (shouldConsumeTouch()) {
            rootView.setOnTouchListener(ConsumeTouchListener)
        }

        rootView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first limits this block to a single run, on the first
                // layout pass.
                rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val btnBackView = rootView.findViewById<View>(R.id.defineBtnBackView)
                btnBackView?.setOnClickListener {
                    onBackPressed()
                }
                onGlobalLayoutComplete()
                // onGlobalLayoutComplete runs now, and onDelayedLayout runs about 10 ms later
                // through the handler.
                handler.postDelayed({ onDelayedLayout() }, 10)
            }
        })
        return rootView
    }

    open fun shouldConsumeTouch(): Boolean {
        return true
    }

    abstract fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View

    open fun onDelayedLayout() {

    }

    /**
     * Runs once, on the first layout pass, before onDelayedLayout.
     */
    open fun onGlobalLayoutComplete() {
    }

    fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    private object ConsumeTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return true
        }

    }

    class RegisterObserver :
        LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        fun onCreate(owner: LifecycleOwner) {

            // Dropping any existing registration before registering avoids registering the same
            // fragment twice.
            if (EventBusHelper.isRegistered(owner)) {
                EventBusHelper.unregister(owner)
            }
            EventBusHelper.register(owner)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy(owner: LifecycleOwner) {
            if (EventBusHelper.isRegistered(owner)) {
                EventBusHelper.unregister(owner)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserLoginOut(event: UserLoginOutEvent) {
    }
}
