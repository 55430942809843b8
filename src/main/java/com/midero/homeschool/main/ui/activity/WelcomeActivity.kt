/*
 * Splash screen that asks PrivacyViewModel for privacy consent and, once consent is granted,
 * initializes the third-party SDKs and config. It then waits for SystemConst.init to call back
 * before starting the ad splash. That start creates the countdown timer and the ad presenter,
 * loads the ad and starts the presenter 500 ms later. The StartADView overrides are handed to the
 * presenter through attachView. startCountdown, cancelCountdown and onDestroy share
 * navigateRunnable, which opens MainActivity and finishes this screen.
 */
package com.midero.homeschool.main.ui.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import app.binding.WelcomeBinding
import app.customerservice.QiyuInitializer
import chapter.UriHolder
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.ad.presenter.StartADPresenter
import com.midero.homeschool.ad.presenter.StartADPresenterImpl
import com.midero.homeschool.hasPermission
import com.midero.homeschool.main.biz.ConfigBiz
import com.midero.homeschool.main.ui.view.CustomDialog2
import com.midero.homeschool.main.viewmodel.PrivacyViewModel
import com.midero.homeschool.postDelayed2
import com.midero.homeschool.system.SystemConst
import com.midero.homeschool.system.UserAgent
import com.midero.homeschool.thirdparty.UmengHelper
import com.midero.homeschool.thirdparty.sharesdk.ShareHelper
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.LogUtil
import com.midero.homeschool.util.setFullScreen
import com.midero.homeschool.view.AdmireImageView
import adview.StartADView

class WelcomeActivity : BaseActivity(), StartADView {

    /**
     * Milliseconds until navigateRunnable fires once the countdown starts; the label timer runs 50
     * ms longer than this.
     */
    val splashDuration = 3000
    private var countdownTimer: SkipCountdownTimer? = null
    private var adPresenter: StartADPresenter? = null
    val viewModel by viewModels<PrivacyViewModel>()
    private val binding: WelcomeBinding by lazy {
        WelcomeBinding.inflate(layoutInflater)
    }

    /**
     * Held in a field so that removeCallbacks in cancelCountdown and onDestroy matches the same
     * instance posted in startCountdown; a fresh lambda would not be removed.
     */
    private val navigateRunnable = Runnable {
        navigateToMain()
    }

    override fun getSkipView(): TextView = binding.skipTextView

    override fun getAdImageView(): AdmireImageView = binding.adImage

    private fun hasStoragePermission(): Boolean {
        // && binds tighter than ||, so this is true below API 23, on API 29 and above, or when
        // both read and write storage permissions are held.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || hasPermission(
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
                && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    private fun postStartSplash() {
        handler.post { this.startCountdownAndAd() }
    }

    private fun startCountdownAndAd() {
        // The timer runs 3050 ms with 1000 ms ticks. The first tick sees about 3050, and 3050 /
        // 1000 shows 3, whereas a start a few ms under 3000 would already show 2.
        countdownTimer = SkipCountdownTimer((splashDuration + 50).toLong(), 1000)
        adPresenter = StartADPresenterImpl(this)
        adPresenter!!.attachView(this)
        adPresenter?.loadAd()
        postDelayed2(Runnable { this.showAd() }, 500)
    }

    private fun showAd() {
        adPresenter?.start()
    }

    /**
     * 跳转到主页
     */
    private fun navigateToMain() {
        MainActivity.launch(this)
        finish()
    }

    /**
     * Every close of this screen, including the brought-to-front exit in onCreate, passes through
     * here and so runs with no exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.none, R.anim.none)
    }

    override fun showAdView() {
        binding.skipTextView.visibility = View.VISIBLE
        binding.adTextView.visibility = View.VISIBLE
        binding.adContentFrame.visibility = View.VISIBLE
    }

    override fun hideAdView() {
        binding.skipTextView.visibility = View.GONE
        binding.adTextView.visibility = View.GONE
        // The ad frame becomes INVISIBLE rather than GONE, so it keeps its layout space while the
        // skip and label views collapse.
        binding.adContentFrame.visibility = View.INVISIBLE
    }

    override fun startCountdown() {
        binding.skipTextView.isEnabled = true
        // Navigation is driven by this delayed post, not by the timer; the timer only updates the
        // skip label.
        handler.postDelayed(navigateRunnable, splashDuration.toLong())
        countdownTimer?.start()
    }

    override fun cancelCountdown() {
        countdownTimer?.cancel()
        // Both must be stopped, because cancelling only the timer would still navigate after
        // splashDuration.
        handler.removeCallbacks(navigateRunnable)
    }

    override fun goToNextPage() {
        navigateToMain()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 去掉系统本身的页面切换效果
        overridePendingTransition(R.anim.none, R.anim.none)
        setFullScreen()
        super.onCreate(savedInstanceState)
        // This is posted as a sticky event before the early exit below, so the link data stays
        // available to a later subscriber even when this screen closes at once.
        intent.data?.let {
            EventBusHelper.postStickyEvent(UriHolder(it))
        }
        // 被带到前台时直接关闭
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish()
            return
        }
        setContentView(binding.root)
        // The callback is set before checkPrivacyAuthorized so that it is in place when the check
        // reports consent.
        viewModel.setAuthorizedCallback {
            UserAgent.init(this)
            // UMENG
            UmengHelper.init(application)
            // SHARE SDK
            ShareHelper.submitPolicyGrant()
            QiyuInitializer.ensureInit()
            ConfigBiz.init(this)
            SystemConst.init(this) {
                postStartSplash()
            }
        }
        viewModel.checkPrivacyAuthorized(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending navigation so that a destroyed splash does not launch MainActivity.
        handler.removeCallbacks(navigateRunnable)
        countdownTimer?.cancel()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // requestCode and grantResults are not read; the permission state is checked afresh.
        if (hasStoragePermission()) {
            SystemConst.init(this) {
                postStartSplash()
            }
        } else {
            val button = this.getString(R.string.good)
            // The dialog's click handler does nothing, so the splash never starts on this path.
            CustomDialog2.showSingleButtonDialog(
                this,
                "无权限访问",
                "请确认是否有存储权限？",
                button
            ) { dialog, which -> this.onPermissionDialogClick(dialog, which) }
        }
    }

    private fun onPermissionDialogClick(dialog: DialogInterface, which: Int) {}

    inner class SkipCountdownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            LogUtil.debug("计时器->$millisUntilFinished")
            // Integer division: 2400 ms left shows 跳过 2.
            binding.skipTextView.text = "跳过 ${(millisUntilFinished / 1000).toInt()}"
        }

        override fun onFinish() {
            binding.skipTextView.text = "跳过 0"
        }
    }
}
