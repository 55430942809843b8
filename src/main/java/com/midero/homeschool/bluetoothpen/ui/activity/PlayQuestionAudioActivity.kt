/*
 * Full-screen playback screen for pen media, titled by pen mode and showing the book name and
 * cover while a looping voice animation runs. Every exit goes through stopAndClose, which posts
 * PenParseTracker and then finishes: confirmed quit from the close button, the back key, a
 * PenClosePlayEvent, or a PenMediaCompleteEvent. The App.inForeground flag is set in onResume and
 * cleared in finish and on confirmed quit. startWithPenMedia posts PenParseEvent and
 * PenParseHandler before launching. onNewIntent reloads the extras into the same instance.
 */
package com.midero.homeschool.bluetoothpen.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.midero.homeschool.App
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.bluetoothpen.event.PenClosePlayEvent
import com.midero.homeschool.bluetoothpen.event.PenMediaCompleteEvent
import com.midero.homeschool.bluetoothpen.event.PenParseEvent
import com.midero.homeschool.bluetoothpen.event.PenParseHandler
import com.midero.homeschool.bluetoothpen.event.PenParseTracker
import com.midero.homeschool.bluetoothpen.model.PenMediaBean
import com.midero.homeschool.main.ui.view.CustomDialog2
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.setStatusBarTransparent
import com.midero.homeschool.view.AdmireImageView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlayQuestionAudioActivity : BaseActivity() {
    private val tvTitle by lazy { findViewById<TextView>(R.id.tvTitle) }
    private val tvBookTitle by lazy { findViewById<TextView>(R.id.tvBookTitle) }
    private val ivCover by lazy { findViewById<AdmireImageView>(R.id.ivCover) }
    private val animView by lazy { findViewById<LottieAnimationView>(R.id.animView) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These flags and the transition are set before super.onCreate, so they already hold when
        // the base class's onCreate runs.
        animationEnabled = false
        statusBarTintEnabled = false
        overridePendingTransition(R.anim.push_bottom_in, R.anim.none)
        setStatusBarTransparent()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_read_question)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            // The continue button gets the no-op listener and simply dismisses. The quit button
            // clears the foreground flag and closes the screen.
            CustomDialog2.showResDialog(this,
                    R.string.quit,
                    R.string.quit_play_warring,
                    R.string.continue_play,
                    R.string.quit,
                    QuitDialogNoOpListener,
                    object : DialogInterface.OnClickListener{
                        override fun onClick(di: DialogInterface, i: Int) {
                            (application as App).inForeground = false
                            stopAndClose()
                        }
                    }
            )
        }
        // Must be assigned before loadIntentExtras, since reading the lateinit field unset would
        // throw.
        extra = intent
        loadIntentExtras()
    }

    object QuitDialogNoOpListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {

        }
    }

    private fun stopAndClose() {
        EventBusHelper.postEvent(PenParseTracker())
        finish()
    }

    /**
     * -1 stands for "no mode given" and produces an empty title.
     */
    private var penMode = -1
    private var penMedia: PenMediaBean? = null
    lateinit var extra: Intent

    private fun loadIntentExtras() {
        // Each key is read only if present, so on onNewIntent a missing key keeps the previous
        // value instead of resetting it.
        if (extra.hasExtra("pen_mode")) {
            penMode = extra.getIntExtra("pen_mode", -1)
        }
        if (extra.hasExtra("pen_media")) {
            penMedia = extra.getParcelableExtra("pen_media")
        }

        // Mode 0 gives the read-question title and 2 the explain-question title; any other value,
        // such as 1 or the default -1, leaves the title empty.
        tvTitle.text =
                when (penMode) {
                    0 -> "导学笔·读题"
                    2 -> "导学笔·讲题"
                    else -> ""
                }
        tvBookTitle.text = penMedia?.name
        // A null media or cover passes an empty string to setImage.
        ivCover.setImage(penMedia?.cover?:"")
    }

    override fun onResume() {
        super.onResume()
        (application as App).inForeground = true
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent throws here.
        extra = intent!!
        loadIntentExtras()
    }

    /**
     * The exit animation is set after super.finish so it applies to this close; the foreground
     * flag is cleared on every path that finishes.
     */
    override fun finish() {
        super.finish()
        (application as App).inForeground = false
        overridePendingTransition(R.anim.none, R.anim.push_bottom_out)
    }

    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        animView.apply {
            // -1 makes Lottie repeat without end.
            setRepeatCount(-1)
        }
        // The composition loads asynchronously, so playback starts in the listener once loading
        // completes.
        LottieCompositionFactory.fromAsset(this, "AeAnimation/AniVoiceLoop.json").addListener { composition ->
            animView.setComposition(composition)
            animView.playAnimation()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onColsePenPlayMsg(penClosePlayEvent: PenClosePlayEvent) {
        stopAndClose()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed and routed through stopAndClose, so the tracker event is posted before
        // finishing, unlike a plain back press.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            stopAndClose()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        fun start(activity: BaseActivity) {
            ActivityStack.startActivity(activity, PlayQuestionAudioActivity::class.java)
        }

        /**
         * The bundle keys match those that loadIntentExtras reads. Both parse events are posted
         * before the activity starts.
         */
        fun startWithPenMedia(activity: BaseActivity, penMode: Int, media: PenMediaBean?){
            val bundle = android.os.Bundle()
            bundle.putInt("pen_mode", penMode)
            bundle.putParcelable("pen_media", media)
            EventBusHelper.postEvent(PenParseEvent())
            EventBusHelper.postEvent(PenParseHandler())
            ActivityStack.startActivity(activity, PlayQuestionAudioActivity::class.java, bundle)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPenMediaPlayCompleteMsg(penMediaPlayCompleteEvent: PenMediaCompleteEvent) {
        stopAndClose()
    }
}
