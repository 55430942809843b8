/*
 * Lets the user replace the stored answer of a mistake, given by the id passed under "__DATA",
 * with a picture and text. The picture comes from CameraActivity and is picked up on resume as a
 * sticky ImgProcessorResult, and Save stays enabled only while a local picture path is held.
 * Saving runs in two passes: the first uploads the local file and stores its URL, and the second
 * sends the mistake id, picture URL and text to the modify endpoint. The page closes only after a
 * successful response.
 */
package com.midero.homeschool.discovery.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.binding.ModifyWrongTopicBinding
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.imageprocess.ui.activity.CameraActivity
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.thirdparty.aliyun.AliYunOSSHelper
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.util.showToast
import com.midero.toolkit.thirdparty.reactivex.RxHelper
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.midero.toolkit.util.ViewClickHelper
import com.midero.toolkit.util.setThrottledClickListener
import app.progress.ProgressListener
import com.midero.homeschool.imageprocess.bean.ImgProcessorResult
import http.NameValuePair
import java.io.File

class ModifyWrongTopicActivity : BaseActivity() {

    companion object {
        fun start(activity: BaseActivity, mistakeId: String?) {
            // A null or empty id only shows a toast, so a page started through here always has a
            // non-empty mistakeId.
            if(mistakeId.isNullOrEmpty()){
                activity.showToast("mistakeId is empty !")
                return
            }
            val bundle = Bundle().apply { putString("__DATA", mistakeId) }
            val intent = Intent(activity, ModifyWrongTopicActivity::class.java).apply { putExtras(bundle) }
            activity.startActivity(intent)
        }
    }

    private val mistakeId by lazy { intent.getStringExtra("__DATA") }

    val vBinding by lazy { ModifyWrongTopicBinding.inflate(layoutInflater) }

    /**
     * imageLocalPath comes from the camera result and imageUrl from the upload. Both are reset
     * together on delete and on each new photo, so a new local picture is always uploaded again
     * before it is submitted.
     */
    private var imageLocalPath: String? = null
    private var imageUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so the value is already set while the base class's
        // onCreate runs.
        this.currentTitle = ModifyWrongTopicActivity::class.simpleName
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
    }

    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        vBinding.addPicBtn.setThrottledClickListener {
            CameraActivity.launch(this)
        }
        // Delete clears the preview and both image fields, hides the preview, and so disables
        // Save.
        vBinding.delPicBtn.setOnClickListener {
            vBinding.answerPicReviewView.clearImage()
            imageLocalPath = null
            imageUrl = null
            vBinding.answerPicReviewLayout.visibility = View.GONE
            updateSaveButton()
        }
        // Taps on Save are throttled, and submitAnswer is also @Synchronized, so two calls never
        // run its body at the same time.
        ViewClickHelper.throttleClick(vBinding.saveBtnView) {
            submitAnswer()
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume. The ImgProcessorResult from CameraActivity supplies bwImgUrl, which
        // becomes the local path shown in the preview.
        EventBusHelper.subscribeStickyEvent(ImgProcessorResult::class.java) {
            this.imageLocalPath = it.bwImgUrl
            this.imageUrl = null
            vBinding.answerPicReviewLayout.visibility = View.VISIBLE
            vBinding.answerPicReviewView.setImage("file://${imageLocalPath}")
            updateSaveButton()
        }

    }

    private fun updateSaveButton() {
        // Text alone never enables Save; only a held local picture path does.
        vBinding.saveBtnView.isEnabled = imageLocalPath != null
    }

    @Synchronized
    private fun submitAnswer() {
        // The loading dialog is shown on both passes and dismissed on every exit path that
        // follows, apart from the successful upload, which leaves it up for the second pass.
        showLoadingDialog()
        // Upload the local picture first, then submit once its URL is known
        if(imageUrl.isNullOrEmpty() && null != imageLocalPath) {
            val file = File(imageLocalPath!!)
            // If the camera file has disappeared, the dialog is dismissed and nothing is uploaded
            // or sent.
            if(!file.exists()){
                dismissLoadingDialog()
                return
            }
            AliYunOSSHelper.getInstance(application)?.upload(imageLocalPath!!, object : ProgressListener{
                override fun onProgress(bytesDone: Long, totalBytes: Long) {
                    super.onProgress(bytesDone, totalBytes)
                }

                override fun onSuccess(url: String) {
                    super.onSuccess(url)
                    imageUrl = url
                    // Posting to the handler runs the second pass on the handler's thread rather
                    // than on the upload callback's thread. With imageUrl now set, that pass skips
                    // the upload branch.
                    handler.post {
                        submitAnswer()
                    }
                }

                override fun onFailure(e: Exception) {
                    dismissLoadingDialog()
                    showToast("图片上传失败")
                }
            })
            return
        }

        // The request runs through RxHelper.execute, and its parsed NetResultEntity is passed to
        // the observer's success lambda.
        RxHelper.execute({
            HttpRequester.RequestBuilder(this, AppConfig.modifyMistakeAnswerUrl())
                    .setService("go-discovery")
                    .setPathParams(listOf(NameValuePair("mistakeId", this.mistakeId!!)))
                    .setParameters(listOf(NameValuePair("answerImageUrl", (imageUrl?:"")), NameValuePair("answerText", vBinding.answerTxtEditView.text.toString())))
                    .setMethod(2)
                    .execute().let {
                        NetResultEntity.parse(it)
                    }

        }, RxObserver({
            // The page is closed only on success.
            if(it.isSuccess) {
                dismissLoadingDialog()
                finish()
            } else {
                dismissLoadingDialog()
                showToast("Save failed")
            }
        }, {
            // A thrown error is handled like a non-success response: the dialog is dismissed, a
            // toast is shown, and the page stays open.
            dismissLoadingDialog()
            showToast("Save failed")
        }))
    }
}
