/*
 * Runs a camera scanner screen and routes each decoded code to a destination. onResume starts the
 * camera through startScanning and onPause stops it. startScanning registers this activity as the
 * scanner's handler, so results arrive in handleResult. handleResult sends a matching http(s) link
 * to a web page and an EAN-13 barcode to its own result screen. Anything else goes through
 * handleQrScanData, which resolves it off the main thread via the view model and restarts scanning
 * whenever nothing further is done with the code.
 */
package com.midero.homeschool.qrcode.ui.activity

import android.Manifest
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.viewModelScope
import app.binding.ScannerBinding
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.PermissionHelper
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.qrcode.viewmodel.ScannerViewModel
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.EmptyHolder
import com.midero.homeschool.util.setStatusBarTransparent
import com.midero.homeschool.util.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.dm7.barcodescanner.zxing.ZXingScannerView

class ScannerActivity : BaseActivity(), ZXingScannerView.ResultHandler {
    /**
     * Inflated lazily on first access; setContentView and every listener use this same instance.
     */
    val binding by lazy {
        ScannerBinding.inflate(layoutInflater)
    }


    companion object {
        /**
         * Passes finishSelf = false, so the calling activity stays on the stack under the scanner.
         */
        fun start(activity: BaseActivity) {
            ActivityStack.startActivity(activity, ScannerActivity::class.java, finishSelf = false)
        }
    }

    private val viewModel by viewModels<ScannerViewModel>()

    fun handleQrScanData(code: String, qrType: Int) {
        EmptyHolder ?: "二维码扫描： qrType--$qrType , == $code"
        showLoadingDialog()
        // The lookup runs on IO inside withContext, while the dialog and toast calls stay on Main.
        // Each failure path dismisses the dialog and calls startScanning so the screen can take
        // another code.
        viewModel.viewModelScope.launch (Dispatchers.Main) {
            val scanResult = try {
                withContext (Dispatchers.IO) {
                    viewModel.fetchQrResult(code, qrType)
                }
            } catch (e: Exception) {
                dismissLoadingDialog()
                showToast(e.message ?: "二维码解析失败")
                startScanning()
                return@launch
            }
            try {
                dismissLoadingDialog()
                // A null result ends the coroutine with scanning restarted and nothing handed to
                // the view model.
                scanResult ?: run {
                    startScanning()
                    return@launch
                }

                viewModel.handleQrResult(this@ScannerActivity, scanResult)
            } catch (e: Exception) {
                startScanning()
            }
        }
    }

    private fun requestCameraPermission() {
        PermissionHelper.requestPermission(this, Manifest.permission.CAMERA)
    }

    /**
     * Registers the handler before each startCamera. Without CAMERA permission it only requests
     * it, and the camera starts on a later call such as the next onResume.
     */
    private fun startScanning() {
        binding.scannerView.setResultHandler(this)
        //未授权
        if (!PermissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
            requestCameraPermission()
        } else {
            // 已授权，启动扫描
            binding.scannerView.startCamera()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        statusBarTintEnabled = false
        setStatusBarTransparent()
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // The toggle's checked state flips only after toggleFlash returns normally. If toggleFlash
        // throws, the state stays unchanged and the permission is requested again.
        binding.lightLayout.setOnClickListener {
            if (!PermissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
                requestCameraPermission()
                return@setOnClickListener
            }
            try {
                // 切换闪光灯
                binding.scannerView.toggleFlash()
                binding.lightToggle.isChecked = !binding.lightToggle.isChecked
            } catch (e: Exception) {
                requestCameraPermission()
            }
        }
        binding.backView.setOnClickListener {
            handleBack()
        }
    }

    override fun onPause() {
        super.onPause()
        // 暂停时停止扫描
        binding.scannerView.stopCamera()
    }

    /**
     * Paired with onPause, so every return to the foreground re-registers the handler and restarts
     * the camera.
     */
    override fun onResume() {
        super.onResume()
        startScanning()
    }

    /**
     * Accepts only an http or https link that has no user info, the fixed host in any letter case,
     * exactly this path and a printId query parameter. For example, ...html?printId=7 passes,
     * while a trailing slash after .html or a parameter spelled printid fails. An exception while
     * parsing or reading the query counts as no match.
     */
    private fun isWrongTopicListUrl(text: String): Boolean {
        val uri = try {
            Uri.parse(text)
        } catch (e: Exception) {
            return false
        }
        val scheme = uri.scheme ?: return false
        if (!scheme.equals("https", ignoreCase = true) && !scheme.equals("http", ignoreCase = true)) {
            return false
        }
        if (uri.userInfo != null) {
            return false
        }
        if (!"h5.homework.example".equals(uri.host, ignoreCase = true)) {
            return false
        }
        if (uri.path != "/scan-wrong-topic-list.html") {
            return false
        }
        return try {
            uri.getQueryParameter("printId") != null
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Checks run in order, so a URL match wins before the format check. Only that branch finishes
     * this activity; every other code goes to handleQrScanData with qrType 2.
     */
    override fun handleResult(rawResult: Result) {
        if (isWrongTopicListUrl(rawResult.text)) {
            val openNewWebPage = WebViewContract.OpenNewWebPage()
            openNewWebPage.url = rawResult.text
            WebViewActivity.start(this, openNewWebPage)
            finish()
        }else if (BarcodeFormat.EAN_13 == rawResult.barcodeFormat) {
            EanBarScanResultActivity.start(this, rawResult.text)
        } else {
            handleQrScanData(rawResult.text, 2)
        }
    }
}
