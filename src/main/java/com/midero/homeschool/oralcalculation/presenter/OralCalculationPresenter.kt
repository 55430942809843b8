/*
 * Runs an oral-calculation practice session. It fetches the equations over HTTP, steps through
 * them one at a time, and pushes the current and next equation plus progress to the
 * OcPracticeCallback. It also builds a keyboard that matches each equation, times the session,
 * plays key sounds, and posts the answers back. The expected order is setPreInfo, then
 * loadPracticeInfo (whose success calls view.resetPractice), start, keyboard input, commitResult,
 * and release2 at teardown. A shared state counter gates advancing: showNextEquation only proceeds
 * when state is 3, and it then drops state to 0. After that, resume must raise it back to 3 before
 * the next advance.
 */
package com.midero.homeschool.oralcalculation.presenter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.oralcalculation.model.OcPracticeCommitInfo
import com.midero.homeschool.oralcalculation.model.OcPracticeInfo
import com.midero.homeschool.oralcalculation.model.OcPracticePreInfo
import com.midero.homeschool.oralcalculation.model.OcPracticeResultInfo
import com.midero.homeschool.oralcalculation.ui.view.NumberKeyboardView
import com.midero.homeschool.oralcalculation.ui.view.OcAnswerView
import com.midero.homeschool.oralcalculation.ui.view.OcKeyboardView
import com.midero.homeschool.oralcalculation.ui.view.OcPracticeCallback
import com.midero.homeschool.oralcalculation.ui.view.ShadowDrawable
import com.midero.homeschool.oralcalculation.ui.view.SimpleSymbolKeyboardView
import com.midero.homeschool.oralcalculation.ui.view.SymbolKeyboardView
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.util.showToast
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.util.toJsonString
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import http.NameValuePair

class OralCalculationPresenter(ocPracticeView: OcPracticeCallback) {

    private var view = ocPracticeView;
    /**
     * Both indices are -1 after resetIndex; nextIndex is also -1 when the current equation is the
     * last.
     */
    private var currentIndex = 0
    private var nextIndex = 0
    private var preInfo:OcPracticePreInfo? = null
    private var currentEquation:OcPracticeInfo.Equation? = null
    private var nextEquation:OcPracticeInfo.Equation? = null
    private var practiceInfo: OcPracticeInfo? = null
    /**
     * A value of 3 means running. It is volatile so isRunning sees the latest value without
     * locking, while every write happens under the presenter's lock.
     */
    @Volatile
    private var state = 3
    /**
     * Created on first use, whether that is a sound load or release2, with up to ten simultaneous
     * streams on the music stream type.
     */
    private val soundPool by lazy {
        val attr = AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build()
        SoundPool.Builder()
            .setMaxStreams(10)
            .setAudioAttributes(attr)
            .build()
    }

    @Synchronized
    fun resetIndex(){
        // Starting from -1 makes the next showNextEquation display equation 0.
        currentIndex = -1
        nextIndex = -1;
    }

    fun stopState(){
        synchronized(this) {
            state = 0
        }
    }

    fun setPreInfo(preInfo: OcPracticePreInfo?){
        this.preInfo = preInfo
    }

    @Synchronized
    fun showKeyboard(activity: BaseActivity, parentView: ViewGroup, answerView: OcAnswerView?, curTopic: OcPracticeInfo.Equation, showDoneKey:Boolean){
        if(view == null) return
        var keyboardView: OcKeyboardView? = null
        // getKeyboardType must return 0 (digits), 1 (symbols) or 2 (simple symbols); any other
        // value leaves keyboardView null and the !! below throws.
        when(curTopic.getKeyboardType()){
            0 ->{
                val numberKeyboardView = NumberKeyboardView(activity)
                keyboardView = numberKeyboardView
            }
            1 ->{
                keyboardView = SymbolKeyboardView(activity)
            }
            2 ->{
                keyboardView = SimpleSymbolKeyboardView(activity)
            }
        }
        if(showDoneKey) {
            val doneKey = activity.getString(R.string.keyboard_complete)
            keyboardView!!.setDoneKeyTxt(doneKey)
        }
        keyboardView!!.setKeyboardEventListener(object :OcKeyboardView.KeyEventListener{
            override fun onKeyEvent(keyType: Int, value: String?) {
                // Key type 0 appends the key value (which must be non-null), type 1 deletes the
                // last character, and type 2 stores the typed answer and moves to the next
                // equation.
                when(keyType){
                    0 ->{
                        answerView?.append(value!!)
                        loadNormalSound(activity)
                    }
                    1 ->{
                        answerView?.deleteLast()
                        loadNormalSound(activity)
                    }
                    2 ->{
                        // The typed text is kept on the equation itself; commitResult later copies
                        // it into every blank item of that equation.
                        curTopic.inputAnswer = answerView!!.text.toString()
                        showNextEquation()
                        loadSwitchSound(activity)
                    }
                }
            }
        })
        // Removes any previous keyboard, so the parent holds only the one for the current
        // equation.
        parentView.removeAllViews()
        // Each keyboard's ready callback adds one to state through resume, which is what lets
        // showNextEquation run again.
        keyboardView.setOnReadyListener {
            resume();
        }
        parentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        parentView.background = ShadowDrawable(intArrayOf(Color.parseColor("#ffffff")), dpToPx(activity,32F), Color.parseColor("#15000000"),dpToPx(activity, 26F), 0, -dpToPx(activity,3F))
        val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // The keyboard sits 40dp below the top of the parent and takes only the height it needs.
        lp.topMargin = dpToPx(activity,40F)
        parentView.addView(keyboardView, lp)
    }

    /**
     * Resets to before the first equation, shows equation 0, and restarts the timer from zero.
     */
    fun start(){
        resetIndex()
        showNextEquation()
        timer.start()
    }

    @Synchronized
    fun showNextEquation() {
        // Returns without doing anything when practiceInfo or its equation list is null or empty,
        // or while state is not 3.
        val eqSize = practiceInfo?.equations?.size ?: 0
        if(view == null || eqSize ==0 || !isRunning())return
        // Example with 3 equations: if currentIndex is -1, equation 0 is shown with next 1 and
        // progress 1/3. If currentIndex is 1, equation 2 is shown with nextIndex -1 and no next
        // equation. If currentIndex is 2, index 3 is out of range and the practice ends.
        val index = currentIndex + 1
        val next = index + 1
        if (index < eqSize) {
            currentIndex = index
            currentEquation = practiceInfo?.equations!![currentIndex]
            if(next < eqSize){
                nextIndex = next
                nextEquation = practiceInfo?.equations!![nextIndex]
            }else{
                nextIndex = -1
                nextEquation = null
            }
            // Setting state to 0 before updating the view means further done-key presses are
            // ignored until resume brings state back to 3.
            stopState()
            view?.showComparison(currentIndex, currentEquation!!, nextIndex, nextEquation)
            view?.updateProgress(currentIndex+1, eqSize)
        }else{
            // Neither state nor the timer changes here, so another call while running reports the
            // end again.
            view?.onPracticeEnd()
        }
    }


    fun isRunning(): Boolean{
        return 3 == state
    }


    /**
     * Requires practiceInfo and preInfo to be set. usedTime is whole seconds, truncated, so 125900
     * ms becomes 125.
     */
    fun commitResult(activity: BaseActivity) {
        val commitInfo = OcPracticeCommitInfo()
        commitInfo.usedTime = (timer.elapsedMillis / 1000).toInt()
        val equationList = practiceInfo!!.equations
        if (equationList != null) {
            for (equation in equationList) {
                val items = equation.items
                // Equations with no items are left out of the submission entirely.
                if (items == null)
                    continue
                val tmpEquation = OcPracticeCommitInfo.Equation()
                for (dataBean in items) {
                    val tmpDataBean = OcPracticeCommitInfo.Equation.DataBean()
                    tmpDataBean.isBlank = dataBean.isBlank
                    tmpDataBean.type = dataBean.type
                    tmpDataBean.value = dataBean.value
                    if (dataBean.isBlank) {
                        tmpDataBean.userAnswer = equation.inputAnswer
                    }
                    tmpEquation.items.add(tmpDataBean)
                }
                commitInfo.equations.add(tmpEquation)
            }
        }

        // The request and parsing run on the IO scheduler and the callbacks run on the main
        // thread. A non-success response throws, which sends control to the error callback and its
        // toast.
        Observable.just("")
            .map {
                val url = AppConfig.commitUrl()
                val requester = HttpRequester.RequestBuilder(activity, url)
                    .setService("go-discovery")
                    .setMethod(3)
                    .setPathParams(
                        listOf(
                            NameValuePair( "learningListId",preInfo!!.learningListId),
                            NameValuePair( "contentId",preInfo!!.contentId)
                        )
                    )
                    .setJsonBody(commitInfo.toJsonString())
                    .execute()
                val entity = NetResultEntity.parse(requester)
                if (!entity.isSuccess) {
                    throw RuntimeException("")
                }
                JsonHelper.fromJsonElement(OcPracticeResultInfo::class.java, entity.data!!)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RxObserver(
                    {
                        // The result screen is shown only when parsing produced a non-null result.
                        it?.let { it1 -> view.showResult(it1) }
                    },{
                        activity.showToast("提交口算数据异常")
                    }))
    }

    fun release2() {
        // Stops timer ticks and frees the sound pool; if no sound was loaded before, the lazy pool
        // is created here only to be released.
        timer.stop()
        soundPool.release()
    }

    fun resume() {
        // Adds one under the lock. Three resume calls after stopState are needed before isRunning
        // is true again.
        synchronized(this) { ++state }
    }

    /**
     * Needs preInfo for the path parameters. On success it replaces practiceInfo and asks the view
     * to reset; on failure it only shows a toast.
     */
    fun loadPracticeInfo(ctx:Context) {
        Observable.just("")
            .map {
                val url = AppConfig.practiceInfoUrl()
                val requester = HttpRequester.RequestBuilder(ctx, url)
                    .setService("go-discovery")
                    .setPathParams(
                        listOf(
                            NameValuePair( "learningListId",preInfo!!.learningListId),
                            NameValuePair( "contentId",preInfo!!.contentId)
                        )
                    )
                    .execute()
                val entity = NetResultEntity.parse(requester)
                if (!entity.isSuccess) {
                    throw RuntimeException("")
                }
                JsonHelper.fromJsonElement(OcPracticeInfo::class.java, entity.data!!)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( RxObserver<OcPracticeInfo?>(
                    {
                        practiceInfo = it
                        view.resetPractice()
                    }, {
                    ctx.showToast("获取口算数据异常")
                })
            )
    }

    fun loadNormalSound(activity: BaseActivity) {
        // Each call loads the asset again, which gives a new sample id; the asset descriptor is
        // closed by use once load returns.
        val texture = activity.assets.openFd("audio/oralcalculation/normal.mp3")
        texture.use { soundPool.load(it, 1) }
        // The pool has one load-complete listener, and each sound method replaces it. A sample
        // whose load succeeded (status 0) plays once at full volume and normal speed.
        soundPool.setOnLoadCompleteListener { pool, sampleId, status ->
            if (status == 0) {
                pool.play(sampleId, 1F, 1F, 1, 0, 1F)
            }
        }
    }

    fun loadReadyGoSound(activity: BaseActivity) {
        // Same load-then-play pattern as loadNormalSound, using the ready-go clip.
        val texture = activity.assets.openFd("audio/oralcalculation/ready_go.mp3")
        texture.use { soundPool.load(it, 1) }
        soundPool.setOnLoadCompleteListener { pool, sampleId, status ->
            if (status == 0) {
                pool.play(sampleId, 1F, 1F, 1, 0, 1F)
            }
        }
    }

    fun loadSwitchSound(activity: BaseActivity) {
        // Same pattern again, played when the done key advances to the next equation.
        val texture = activity.assets.openFd("audio/oralcalculation/switch.mp3")
        texture.use { soundPool.load(it, 1) }
        soundPool.setOnLoadCompleteListener { pool, sampleId, status ->
            if (status == 0) {
                pool.play(sampleId, 1F, 1F, 1, 0, 1F)
            }
        }
    }

    /**
     * The Handler inside PracticeTimer is made with the no-argument constructor, which binds to
     * the creating thread's Looper. The presenter therefore has to be created on a thread with a
     * Looper, such as the main thread.
     */
    private val timer = PracticeTimer { onTimerTick(it) }

    // The timer stops once the practice has run for an hour
    private fun onTimerTick(elapsedMillis: Long) {
        // The limit is 3600000 ms, so on the 3600th one-second tick the view gets
        // onPracticeTimeOut instead of updateTimer.
        if (elapsedMillis >= 3600000L) {
            timer.stop()
            view?.onPracticeTimeOut()
        } else {
            view?.updateTimer(elapsedMillis)
        }
    }

    /**
     * Counts elapsed time by reposting message 0 to itself every second and adding 1000 per
     * delivered tick. The total therefore tracks delivered ticks, not the wall clock, and falls
     * behind when messages arrive late.
     */
    class PracticeTimer(val listener: (Long) -> Unit) {
        @Volatile
        var elapsedMillis = 0L
            private set
        private var stopped = false
        @SuppressLint("HandlerLeak")
        private val handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                // A tick already being delivered when stop runs is dropped here, so it neither
                // counts nor reposts.
                if (!stopped) {
                    if (msg.what == 0) {
                        elapsedMillis += 1000
                        listener(elapsedMillis)
                        sendEmptyMessageDelayed(0, 1000)
                    }
                }
            }
        }

        @Synchronized
        fun stop() {
            stopped = true
            // Removes the pending tick, which ends the repost chain.
            handler.removeMessages(0)
        }

        @Synchronized
        fun start(): PracticeTimer {
            stopped = false
            elapsedMillis = 0;
            // Reports 0 immediately so the view shows a reset time before the first one-second
            // tick.
            listener(elapsedMillis)
            handler.sendEmptyMessageDelayed(0, 1000)
            return this
        }

    }

}
