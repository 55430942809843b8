/*
 * Saves a photographed wrong question. `start` packs an `ImgProcessorResult` as JSON into the
 * intent, and `imgData` parses it back. `onCreate` shows the question's black-and-white image, and
 * `onGlobalLayoutComplete` wires up the grade, subject, answer-image and confirm controls. Confirm
 * runs `uploadAndSave`, which uploads the question image, then any answer image, re-entering
 * itself after each upload before posting the entry. The path and URL fields are the shared state:
 * a null or empty URL means that image still has to be uploaded, so a retry skips any upload that
 * already succeeded.
 */
package com.midero.homeschool.discovery.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.binding.SaveWrongTopicBinding
import app.progress.ProgressListener
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.imageprocess.bean.ImgProcessorResult
import com.midero.homeschool.imageprocess.ui.activity.CameraActivity
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.thirdparty.aliyun.AliYunOSSHelper
import com.midero.homeschool.user.GradeEnum
import com.midero.homeschool.user.SelectDialogHelper
import com.midero.homeschool.user.SubjectEnum
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.showToast
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.view.BottomSheetDialog
import com.midero.homeschool.view.SelectDialogView
import com.midero.toolkit.thirdparty.reactivex.RxHelper
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.ViewClickHelper
import com.midero.toolkit.view.BaseRecyclerView
import com.midero.toolkit.view.BoardShadowDrawable
import http.NameValuePair
import java.io.File

class SaveWrongTopicActivity : BaseActivity() {

    /**
     * Local path of the question image, taken from `imgData.bwImgUrl`; if the file is gone when
     * confirm is pressed, `uploadAndSave` stops without a message.
     */
    private var bwImgPath: String? = null
    /**
     * Local path of the answer image; null means no answer image, and the answer upload step is
     * then skipped.
     */
    private var answerImgPath: String? = null
    /**
     * Remote URL of the uploaded question image; once set, later calls to `uploadAndSave` skip the
     * question upload.
     */
    private var imageUrl: String? = null
    /**
     * Reset to null whenever `answerImgPath` changes, so the new image gets uploaded; sent as an
     * empty string when no answer image is set.
     */
    private var answerImageUrl: String? = null
    /**
     * Both this and `gradeEnum` must be non-null before confirm is enabled, because
     * `uploadAndSave` dereferences them with `!!`.
     */
    private var subjectEnum: SubjectEnum? = null
    private var gradeEnum: GradeEnum? = null

    val vBinding: SaveWrongTopicBinding by lazy {
        SaveWrongTopicBinding.inflate(this.layoutInflater)
    }

    companion object {
        /**
         * The "__DATA" key must match the one read in `imgData`.
         */
        fun start(activity: BaseActivity, jsonData: String) {
            val bundle = Bundle()
            bundle.putString("__DATA", jsonData)

            val intent = Intent(activity, SaveWrongTopicActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }

    /**
     * Parsed on first access in `onCreate`; a null result makes the activity finish at once.
     */
    private val imgData: ImgProcessorResult? by lazy {
        val imgDataStr = this.intent.getStringExtra("__DATA")
        JsonHelper.fromJsonString(ImgProcessorResult::class.java, imgDataStr)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        currentTitle = SaveWrongTopicActivity::class.simpleName
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        // Finishing and returning here keeps every later `imgData!!` from running on null.
        if (imgData == null) {
            this.finish()
            return
        }
        bwImgPath = imgData!!.bwImgUrl
        vBinding.imageView.setImage("file://${bwImgPath}")
        updateTitle("保存错题")

        BoardShadowDrawable.applyTo(vBinding.bottomOptionBoard)
    }

    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        // The grade is preselected from the user's stored grade; if no `GradeEnum` matches, the
        // label stays empty and confirm stays disabled until a grade is chosen.
        gradeEnum = GradeEnum.findGradeInfo(UserBiz.getInstance().getGrade(this))
        vBinding.selectGradeView.setText(gradeEnum?.gradeInfo)
        updateOkEnabled()
        ViewClickHelper.throttleClickWithInterval(vBinding.setGradeItemView, 500) {
            SelectDialogHelper.showGradeDialog(
                this@SaveWrongTopicActivity,
                gradeEnum?.grade ?: 0,
                object : SelectDialogView.SelectListener {
                    override fun onOptionSelected(option: BaseRecyclerView.ValueHolder<String, Boolean>?) {
                        // The chosen option's position is mapped to a grade; `!!` throws if the
                        // listener is called with a null option.
                        gradeEnum = GradeEnum.findGradeInfo(option?.position!!)
                        vBinding.selectGradeView.setText(option.first)
                        updateOkEnabled()
                    }

                    override fun onOptionsSelected(options: ArrayList<BaseRecyclerView.ValueHolder<String, Boolean>>) {
                    }

                })
        }
        ViewClickHelper.throttleClickWithInterval(vBinding.setSubjectItemView, 500) {
            SelectDialogHelper.showSubjectDialog(
                this@SaveWrongTopicActivity,
                subjectEnum?.index ?: 0,
                object : SelectDialogView.SelectListener {
                    override fun onOptionSelected(option: BaseRecyclerView.ValueHolder<String, Boolean>?) {
                        // The option position is mapped to a subject in the same way the grade
                        // dialog maps it to a grade.
                        subjectEnum = SubjectEnum.findSubject(option?.position!!)
                        vBinding.selectSubjectView.setText(option.first)
                        updateOkEnabled()
                    }

                    override fun onOptionsSelected(options: ArrayList<BaseRecyclerView.ValueHolder<String, Boolean>>) {
                    }

                })
        }
        ViewClickHelper.throttleClickWithInterval(vBinding.addPicButton, 500) {
            // Builds a bottom sheet with three choices: take a photo, reuse the original crop as
            // the answer, or cancel.
            val dialog = BottomSheetDialog.create(this@SaveWrongTopicActivity)
            val takePhotoItem = object : BottomSheetDialog.BottomMenuItem<Any>() {
                override fun onClick(value: Any?) {
                    dialog.dismiss()
                    CameraActivity.launch(this@SaveWrongTopicActivity)
                }
            }
            takePhotoItem.title = getString(R.string.take_photo)
            takePhotoItem.value = null
            dialog.addMenuItem(takePhotoItem)

            val useOriginalItem = object : BottomSheetDialog.BottomMenuItem<Any>() {
                override fun onClick(value: Any?) {
                    dialog.dismiss()
                    // Uses the original cropped image rather than the black-and-white one, and
                    // clears the URL so this image is uploaded on confirm.
                    answerImgPath = imgData!!.oriCropImgUrl
                    answerImageUrl = null
                    vBinding.answerPicReviewLayout.visibility = View.VISIBLE
                    vBinding.answerPicReviewView.setImage("file://${answerImgPath}")
                }
            }
            useOriginalItem.title = "将题目原图设为答案"
            useOriginalItem.value = null
            dialog.addMenuItem(useOriginalItem)

            val cancelItem = object : BottomSheetDialog.BottomMenuItem<Any>() {
                override fun onClick(value: Any?) {
                    dialog.dismiss()
                }
            }
            cancelItem.title = this@SaveWrongTopicActivity.getString(R.string.cancel)

            dialog.setBottomButtonItem(cancelItem)

            dialog.show(this@SaveWrongTopicActivity.supportFragmentManager, "")
        }
        // Clearing both fields means `uploadAndSave` skips the answer upload and sends an empty
        // `answerImageUrl`.
        vBinding.deletePicButton.setOnClickListener {
            vBinding.answerPicReviewView.clearImage()
            vBinding.answerPicReviewLayout.visibility = View.GONE
            answerImgPath = null
            answerImageUrl = null
        }
        ViewClickHelper.throttleClick(vBinding.confirmButton) {
            uploadAndSave()
        }
    }

    /**
     * Uploads the pending images one at a time, re-entering after each upload,
     * and submits the entry once both are uploaded.
     */
    @Synchronized
    private fun uploadAndSave() {
        // Called again on each re-entry; every path that stops, fails or finishes dismisses the
        // dialog.
        showLoadingDialog()
        if (imageUrl.isNullOrEmpty()) {
            // A missing question file ends the save with no toast.
            if (!File(bwImgPath!!).exists()) {
                dismissLoadingDialog()
                return
            }
            AliYunOSSHelper.getInstance(application)
                ?.upload(bwImgPath!!, object : ProgressListener {
                    override fun onSuccess(url: String) {
                        super.onSuccess(url)
                        imageUrl = url
                        // The re-entry is posted through `handler`, so it runs there and not on
                        // the upload callback's thread.
                        handler.post {
                            uploadAndSave()
                        }
                    }

                    override fun onFailure(e: Exception) {
                        dismissLoadingDialog()
                        showToast("图片上传失败")
                    }
                })
            // Returning here means the next step runs only from the success callback.
            return
        }
        // Example: with both paths set and neither URL set, the first call uploads the question,
        // the second uploads the answer, and the third submits.
        if (answerImageUrl.isNullOrEmpty() && answerImgPath != null) {
            if (!File(answerImgPath!!).exists()) {
                dismissLoadingDialog()
                return
            }
            AliYunOSSHelper.getInstance(application)
                ?.upload(answerImgPath!!, object : ProgressListener {
                    override fun onSuccess(url: String) {
                        super.onSuccess(url)
                        answerImageUrl = url
                        handler.post {
                            uploadAndSave()
                        }
                    }

                    override fun onFailure(e: Exception) {
                        dismissLoadingDialog()
                        showToast("图片上传失败")
                    }
                })
            return
        }
        // Runs only once every needed URL is set, so `imageUrl!!` holds; `subject` and `grade`
        // rely on confirm being enabled only after both are chosen.
        RxHelper.execute({
            val parameters = ArrayList<NameValuePair<String, String>>()
            parameters.add(NameValuePair("subject", subjectEnum!!.subjectName))
            parameters.add(NameValuePair("grade", gradeEnum!!.grade.toString()))
            parameters.add(NameValuePair("imageUrl", imageUrl!!))
            parameters.add(NameValuePair("answerImageUrl", answerImageUrl ?: ""))
            // The answer text is read when the request is built, so edits made during the uploads
            // are included.
            parameters.add(NameValuePair("answerText", vBinding.answerEditText.text.toString()))

            HttpRequester.RequestBuilder(this, AppConfig.saveWrongTopicUrl())
                .setService("go-discovery")
                .setParameters(parameters)
                .setMethod(3)
                .execute().let { response ->
                    NetResultEntity.parse(response)
                }
        }, RxObserver<NetResultEntity>({ netResult ->
            if (netResult.isSuccess) {
                // On success the screen closes. On failure the stored URLs are kept, so pressing
                // confirm again only resends the request.
                dismissLoadingDialog()
                this.finish()
            } else {
                dismissLoadingDialog()
            }
        }, { _ ->
            dismissLoadingDialog()
        })
        )
    }

    private fun updateOkEnabled() {
        // Confirm requires a grade and a subject, but neither an answer image nor answer text.
        val enabled = gradeEnum != null && subjectEnum != null
        vBinding.confirmButton.setEnabled(enabled)
    }

    override fun onResume() {
        super.onResume()
        // Subscribes on every resume. A received `ImgProcessorResult` supplies its black-and-white
        // image as the new answer and clears any earlier answer URL so the image is uploaded
        // again.
        EventBusHelper.subscribeStickyEvent(ImgProcessorResult::class.java) { event ->
            answerImgPath = event.bwImgUrl
            answerImageUrl = null
            vBinding.answerPicReviewLayout.visibility = View.VISIBLE
            vBinding.answerPicReviewView.setImage("file://${answerImgPath}")
        }
    }
}
