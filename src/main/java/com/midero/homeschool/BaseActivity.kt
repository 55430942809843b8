/*
 * Provides a base for screens that wraps every content view in a FloatingDragger, wires the
 * optional title and back views, and shows or hides a shared loading dialog through the
 * main-thread handler. Lifecycle observers push the activity onto ActivityStack and register it
 * with EventBus on create, then undo both on destroy. Network result events arrive through the
 * EventBus subscriber and are routed to SessionObserver, which turns status codes into toasts or
 * the session-expired screen, but only while the activity is resumed. Between onStart and onStop,
 * a receiver reacts to media play and stop broadcasts by pausing video or hiding the floating
 * player.
 */
package com.midero.homeschool

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import chapter.ResourceTask
import com.midero.homeschool.main.ui.activity.SessionOverdueActivity
import com.midero.homeschool.main.ui.view.LoadingDialog
import com.midero.homeschool.mediaplayer.FloatingDragger
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.util.setStatusBarColor
import com.midero.homeschool.util.showToast
import com.midero.homeschool.util.showToastRes
import com.midero.homeschool.view.HeadBarView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseActivity : AppCompatActivity() {
    /**
     * Guards the show/dismiss checks; both run as runnables posted to the same handler, so they
     * execute in posting order.
     */
    private val lock = Object()
    /**
     * Created on first use, which happens inside a posted show or dismiss runnable.
     */
    val loadingDialog by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        LoadingDialog.create(this)
    }
    private val sessionObserver = SessionObserver()

    val titleView: TextView? by bindActivityView(R.id.defineTitleView)
    @Volatile
    var currentTitle: String? = null
    val backButtonView: View? by bindActivityView(R.id.defineBtnBackView)
    val handler = Handler()
    val headBarView: HeadBarView by bindActivityView(R.id.defineHeadBarView)
    /**
     * Assigned only by setContentView(View); it stays null until content is set, so the
     * floating-player helpers return early.
     */
    var floatingDragger: FloatingDragger? = null
        private set
    /**
     * Can be called from any thread; if a show was posted just before, this runs after it on the
     * same queue, so the dialog ends up dismissed.
     */
    fun dismissLoadingDialog() {
        handler.post {
            synchronized(lock) {
                if (loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                }
            }
        }
    }

    /**
     * If the fragment back stack is not empty, it pops only the top entry; for example, 2 entries
     * become 1. Only an empty stack finishes the activity through ActivityStack.
     */
    open fun handleBack() {
        val fm = supportFragmentManager
        val count = fm.backStackEntryCount;
        if (count >= 1) {
            fm.popBackStackImmediate()
        } else {
            ActivityStack.finishActivity(this)
        }
    }

    /**
     * 关闭FloatingView
     */
    open fun hideFloatingDragger(pause: Boolean) {
        // With pause true, it also broadcasts the player's pause action.
        if (floatingDragger == null) return
        floatingDragger?.hideCloseButton()
        if (pause) {
            val intent = Intent()
            intent.action = "com.midero.mediaplayer.pause"
            sendBroadcast(intent)
        }
    }

    open fun onGlobalLayoutComplete(rootView: View) {
    }

    /**
     * After setContentView(View), this is the FloatingDragger's wrapper view, not the layout that
     * was passed in.
     */
    fun contentRoot(): View {
        return (findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
    }

    /**
     * Both flags are read in onCreate before super.onCreate; a subclass property initializer runs
     * at construction time, early enough to change them.
     */
    protected var animationEnabled: Boolean = true
    protected var statusBarTintEnabled: Boolean = true
    /**
     * Repeated calls show the dialog once, and nothing is shown once the activity is finishing.
     */
    fun showLoadingDialog() {
        handler.post {
            synchronized(lock) {
                if (loadingDialog.isShowing) return@synchronized;
                if (!this.isFinishing) {
                    loadingDialog.show()
                }
            }
        }
    }

    fun updateTitle(title: String) {
        if (supportActionBar != null) supportActionBar?.title = title
        if (titleView != null) titleView!!.text = title
    }

    /**
     * The close button appears only while App.playerActive is true; otherwise the player is hidden
     * without sending a pause.
     */
    open fun updateFloatingDragger() {
        if (floatingDragger == null) return
        if (!(application as App).playerActive) {
            hideFloatingDragger(false)
            return
        }
        floatingDragger?.showCloseButton()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (animationEnabled) overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
        if (statusBarTintEnabled) setStatusBarColor(resources.getColor(R.color.colorPrimaryDark))
        super.onCreate(savedInstanceState)
        // Observers added during onCreate still receive ON_CREATE, because the lifecycle
        // dispatches it after onCreate returns.
        lifecycle.addObserver(sessionObserver)
        lifecycle.addObserver(RegisterObserver())
    }

    /**
     * The top back-stack fragment is looked up by using its entry name as a tag, and a
     * BaseFragment gets the first chance to consume the key. Then only the first BACK press
     * (repeatCount 0) goes to handleBack, while held-key repeats fall through to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val fm = supportFragmentManager
        val count = fm.backStackEntryCount;
        if (count >= 1) {
            val entry = fm.getBackStackEntryAt(count - 1)
            val fragment = fm.findFragmentByTag(entry.name)
            if (fragment != null) {
                if (fragment is BaseFragment) {
                    if (fragment.onKeyEvent(keyCode, event)) {
                        return true
                    }
                }
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            handleBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * POSTING delivers on the thread that posted the event, which may not be the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onNetReqCommCheckEvent(event: ResourceTask) {
        sessionObserver.onNetResult(this, event)
    }

    override fun onPause() {
        super.onPause()
        floatingDragger?.release()
    }

    override fun onResume() {
        super.onResume()
        // The session is rebound only when a token exists and the floating player's close button
        // is visible.
        if ((application as App).sessionToken != null) {
            if (floatingDragger != null && floatingDragger?.isCloseButtonVisible()!!) {
                floatingDragger?.bindSession((application as App).sessionToken)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Each start hides the floating player and broadcasts pause if a dragger exists.
        hideFloatingDragger(true)
        val filter = IntentFilter()
        filter.addAction("com.midero.mediaplayer.stop")
        filter.addAction("com.midero.mediaplayer.play")
        // Paired with the unregister in onStop, so broadcasts are handled only while the activity
        // is started.
        registerReceiver(mediaReceiver, filter)
    }

    private val mediaReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == "com.midero.mediaplayer.play") {
                // When a play broadcast arrives while the floating player holds video metadata, a
                // pause is sent back.
                if (floatingDragger != null && floatingDragger?.isCurrentMetadataVideo()!!) {
                    val intent = Intent()
                    intent.action = "com.midero.mediaplayer.pause"
                    sendBroadcast(intent)
                }
            } else if (action == "com.midero.mediaplayer.stop") {
                hideFloatingDragger(true)
                (application as App).playerActive = false
            }
        }
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(mediaReceiver)
    }

    override fun finish() {
        super.finish()
        if (animationEnabled) overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right)
    }

    override fun setContentView(layoutResID: Int) {
        // Inflates and forwards to the View overload, so layouts set by resource id are also
        // wrapped.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null))
    }

    @SuppressLint("CheckResult")
    override fun setContentView(view: View?) {
        view ?: return
        floatingDragger = FloatingDragger(this, view)
        super.setContentView(floatingDragger?.getView())
        // This shadows the parameter and refers to the wrapper, because contentRoot reads the
        // first child of android.R.id.content.
        val view = contentRoot()
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself, so the back button wiring and the hook run once per
                // setContentView.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (backButtonView != null) {
                    backButtonView!!.setOnClickListener { handleBack() }
                }

                // onGlobalLayoutComplete runs 10 ms after the first layout pass, on the main
                // handler.
                handler.postDelayed({
                    onGlobalLayoutComplete(view)
                }, 10)
            }
        })
    }

    class RegisterObserver : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        fun onCreate(owner: LifecycleOwner) {
            if (owner is BaseActivity) {
                ActivityStack.pushActivity(owner)
                // Unregistering first keeps an activity that is already registered from being
                // registered with EventBus a second time.
                if (EventBusHelper.isRegistered(owner)) {
                    EventBusHelper.unregister(owner)
                }
                EventBusHelper.register(owner)
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy(owner: LifecycleOwner) {
            if (owner is BaseActivity) {
                ActivityStack.removeActivity(owner)
                if (EventBusHelper.isRegistered(owner)) {
                    EventBusHelper.unregister(owner)
                }
            }
        }
    }

    class SessionObserver : LifecycleObserver {
        /**
         * True only between ON_RESUME and ON_PAUSE; results that arrive while paused or stopped
         * are dropped.
         */
        private var visible = false
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            visible = true
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {
            visible = false
        }

        /**
         * Branches are tested in order, and only the first match applies. For example, priority
         * 503 with entity.code 650 hits the 500–599 branch and shows the server message with 503;
         * the maintenance message appears only when priority is outside the earlier checks.
         * Similarly, priority 200 with code 615 uses the entity's errorMessage.
         */
        fun onNetResult(activity: BaseActivity, event: ResourceTask) {
            if (!visible) {
                return
            }
            // Starts empty, so branches that toast directly or open the session screen leave
            // nothing for the final check; a null errorMessage is also skipped there.
            var message: String? = ""
            val entity = NetResultEntity.parse(event.listener)
            if (event.priority == 0) {
                activity.showToastRes(R.string.net_fail_connect)
            } else if (403 == event.priority) {
                activity.showToast("无VIP权限")
            } else if (401 == event.priority || 401 == entity.code || 203 == entity.code) {
                // Codes 401 (from either source) and 203 (from the entity) open
                // SessionOverdueActivity through the handler instead of showing a toast.
                activity.handler.post { openSessionOverdue(activity) }
            } else if (404 == event.priority) {
                message = activity.getString(R.string.net_server_exception_code, event.priority)
            } else if (615 == entity.code) {
                message = entity.errorMessage
            } else if (601 == entity.code) {
                message = entity.errorMessage
            } else if (602 == entity.code) {
                message = activity.getString(R.string.net_server_exception_code, 602)
            } else if (event.priority >= 500 && event.priority < 600) {
                message = activity.getString(R.string.net_server_exception_code, event.priority)
            } else if (650 == entity.code) {
                message = activity.getString(R.string.net_server_exception_maintain)
            }
            if (!TextUtils.isEmpty(message)) {
                activity.handler.post(object : ResourceTask.MessageRunnable(message.orEmpty()) {
                    override fun run() {
                        activity.showToast(message)
                    }
                })
            }
        }

        private fun openSessionOverdue(activity: BaseActivity) {
            SessionOverdueActivity.start(activity)
        }
    }
}
