/*
 * Shows a feedback form for one chosen label and sends it to the server. The label's configuration
 * decides whether the description, image and contact fields appear and whether each is required.
 * start() passes the pre bean and label bean as extras. onCreate builds the fields and their
 * watchers, and onGlobalLayoutComplete adds styling, keyboard handling, the help bubble and the
 * throttled commit button. Every edit or image change updates contact, inputText or imagePath and
 * then re-runs updateCommitEnabled. Submitting first uploads a chosen image if it has no URL yet,
 * then calls submitFeedback again to send the commit bean through the view model.
 */
package com.midero.homeschool.feedbackcenter.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.transition.Explode
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.app.ActivityOptionsCompat
import app.binding.FaqFeedbackEditBinding
import app.progress.ProgressListener
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.bindColor
import com.midero.homeschool.feedbackcenter.bean.FAQCommitBean
import com.midero.homeschool.feedbackcenter.bean.FAQLabelBean
import com.midero.homeschool.feedbackcenter.bean.FAQPreBean
import com.midero.homeschool.feedbackcenter.viewmodel.FAQFeedbackViewModel
import com.midero.homeschool.main.ui.activity.DialogActivity
import com.midero.homeschool.thirdparty.aliyun.AliYunOSSHelper
import com.midero.homeschool.util.FileManagerHelper
import com.midero.homeschool.util.PhotoChoiceUtil
import com.midero.homeschool.util.showToast
import com.midero.homeschool.view.BottomSheetDialog
import com.midero.homeschool.view.CustomScrollView
import com.midero.homeschool.view.KeyboardRelativeLayout
import com.midero.toolkit.util.KeyboardUtil
import com.midero.toolkit.util.UriHelper
import com.midero.toolkit.util.ViewClickHelper
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.util.toJsonString
import com.midero.toolkit.view.BoardShadowDrawable
import com.midero.toolkit.view.DashBorderDrawable
import com.midero.toolkit.view.RectangleDrawable
import kotlin.math.ceil

class FAQFeedbackEditActivity : BaseActivity() {
    /**
     * Both beans are read from the intent in onCreate, and most methods dereference them with !!,
     * so the screen must be opened with both extras, as start() does.
     */
    private var preBean: FAQPreBean? = null
    private var labelBean: FAQLabelBean.LabelBean? = null
    private val feedbackViewModel: FAQFeedbackViewModel by viewModels()
    /**
     * Fill colour for the description and contact input backgrounds set in onGlobalLayoutComplete.
     */
    val backgroundColor: Int by bindColor(R.color.background_gray)
    val binding: FaqFeedbackEditBinding by lazy {
        FaqFeedbackEditBinding.inflate(layoutInflater)
    }

    companion object {
        /**
         * Upper bound on the description length; it is enforced in the description watcher and
         * shown in the counter as "n / 100".
         */
        val MAX_LENGTH = 100

        /**
         * Puts both beans under the keys that onCreate reads back, and opens this screen with a
         * scene transition that uses targetView as the shared element named faq_label_name.
         */
        fun start(activity: BaseActivity, targetView: View, faqPreBean: FAQPreBean, labelBean: FAQLabelBean.LabelBean) {
            val intent = Intent(activity, FAQFeedbackEditActivity::class.java)
            intent.putExtra("faq_pre_bean", faqPreBean)
            intent.putExtra("label_bean", labelBean)
            val bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, targetView, "faq_label_name").toBundle()
            activity.startActivity(intent, bundle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window transitions exist only from API 21, so the Explode exit transition is set only
        // there.
        if (Build.VERSION.SDK_INT >= 21) {
            window.sharedElementExitTransition = Explode()
        }
        setContentView(binding.root)
        preBean = intent.getParcelableExtra("faq_pre_bean")
        labelBean = intent.getParcelableExtra("label_bean")
        val title = getString(R.string.feedback_content_hint_str)
        updateTitle(title)
        // Throws if the label extra is missing; the name becomes the pill text sized by
        // setupLabelName.
        setupLabelName(labelBean!!.name)
        // The counter shows "0 / 100" before the user types anything.
        updateTextCount(0)

        labelBean!!.let {
            setupDescriptionInput(it.inputText)
            setupImageInput(it.inputImage)
            setupContactInput(it.inputContact)
            // When the label has an annotation, its text fills the help bubble. Tapping the bubble
            // hides it and opens the help page at the annotation url, which must be non-null or
            // url!! throws.
            if (it.hasInputAnnotation()) {
                val item = it.inputAnnotation!!
                binding.labelHelpBubbleTxtView.text = item.text
                binding.labelHelpBubbleTxtView.setOnClickListener {
                    binding.labelHelpBubbleView.visibility = View.GONE
                    val url = labelBean!!.inputAnnotation!!.url
                    FAQFeedbackHelpActivity.start(this@FAQFeedbackEditActivity, url!!)
                }
                binding.labelHelpBubbleIconView.setOnClickListener(null)
            }

        }
        binding.selLabelCancelView.setOnClickListener {
            handleBack()
        }

        // The image picker can be opened even when the label's image field is hidden, because this
        // listener is set unconditionally.
        binding.faqUploadImageItemView.setOnClickListener {
            showImageSelectDialog()
        }
    }

    /**
     * Created in onGlobalLayoutComplete and unregistered and cleared in onDestroy.
     */
    private var keyboardHelper: KeyboardRelativeLayout.KeyboardHelper? = null
    private var rootView: View? = null
    override fun onGlobalLayoutComplete(rootView: View) {
        this.rootView = contentRoot()
        BoardShadowDrawable.applyTo(binding.bottomBtnLayout)
        RectangleDrawable.applyTo(binding.selLabelNameLayoutView, intArrayOf(Color.parseColor("#FFE6B4")), dpToPx(14f))
        RectangleDrawable.applyTo(binding.faqDesTxtInputView, intArrayOf(backgroundColor), dpToPx(14f))
        RectangleDrawable.applyTo(binding.faqContactInputView, intArrayOf(backgroundColor), dpToPx(14f))
        DashBorderDrawable.applyTo(binding.faqUploadImageBgView, intArrayOf(Color.TRANSPARENT), dpToPx(8f), resources.getColor(R.color.font_color_tertiary))

        keyboardHelper = KeyboardRelativeLayout.KeyboardHelper(this.rootView!!).also {
            it.addListener(object : KeyboardRelativeLayout.KeyboardStateListener {
                // Only reacts when the contact field has focus. It shrinks the spacer to 2dp and
                // scrolls to the bottom so the field sits above the keyboard.
                // fullScroll(FOCUS_DOWN) can move focus to the last focusable view, so focus is
                // given back to the contact field afterwards.
                override fun onKeyboardShown(h: Int) {
                    if (h > 0 && binding.faqContactInputView.hasFocus()) {
                        setBottomSpanHeight(this@FAQFeedbackEditActivity.dpToPx(2f))
                        binding.scrollView.fullScroll(View.FOCUS_DOWN)
                        binding.faqContactInputView.requestFocus()
                    }
                }

                override fun onKeyboardHidden() {
                    // With the keyboard gone, the spacer returns to 80dp below the form.
                    setBottomSpanHeight(this@FAQFeedbackEditActivity.dpToPx(80f))
                }
            })
        }
        labelBean!!.let {
            if (it.hasInputAnnotation()) {
                // After a 500 ms delay, the bubble is placed just under the label pill by using
                // the pill's bottom edge as its top margin.
                this.handler.postDelayed({
                    val layoutParams = binding.labelHelpBubbleView.layoutParams as RelativeLayout.LayoutParams
                    layoutParams.topMargin = binding.selLabelNameLayoutView.bottom
                    binding.labelHelpBubbleView.layoutParams = layoutParams
                    binding.labelHelpBubbleView.visibility = View.VISIBLE
                    binding.bubbleLayoutCloseView.setOnClickListener {
                        binding.labelHelpBubbleView.visibility = View.GONE
                    }
                    binding.scrollView.setOnScrollListener(object : CustomScrollView.OnScrollListener {
                        // Keeps the bubble attached to the pill while scrolling. For example, a
                        // pill bottom of 300px and a scroll offset t of 120 give a top margin of
                        // 180. The change is posted rather than applied inside the scroll
                        // callback.
                        override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                            if (binding.labelHelpBubbleView.visibility == View.VISIBLE) {
                                this@FAQFeedbackEditActivity.handler.post {
                                    val layoutParams = binding.labelHelpBubbleView.layoutParams as RelativeLayout.LayoutParams
                                    layoutParams.topMargin = binding.selLabelNameLayoutView.bottom - t
                                    binding.labelHelpBubbleView.layoutParams = layoutParams
                                }
                            }
                        }

                    })
                }, 500)
            }
        }
        // The button stays disabled until updateCommitEnabled finds no missing required field. The
        // throttle ignores taps that come within 1000 ms of the previous one.
        binding.btnCommitView.isEnabled = false
        ViewClickHelper.throttleClickWithInterval(binding.btnCommitView, 1000L) {
            submitFeedback()
        }
        // Sets the starting state, for example disabled when a required description is still
        // empty.
        updateCommitEnabled()
    }

    /** The helper reports on every layout pass: the spacer is set only when its height changes, or each set would ask for another layout. */
    private fun setBottomSpanHeight(height: Int) {
        val layoutParams = binding.scrollBottomSpanView.layoutParams as LinearLayoutCompat.LayoutParams
        if (layoutParams.height == height) return
        layoutParams.height = height
        binding.scrollBottomSpanView.layoutParams = layoutParams
    }

    override fun onDestroy() {
        super.onDestroy()
        keyboardHelper?.unregister()
        keyboardHelper = null
    }

    private fun FAQLabelBean.LabelBean.hasInputAnnotation(): Boolean {
        // A label without an annotation object counts as having none.
        return this.inputAnnotation?.exists ?: false
    }

    /**
     * Compares the raw event coordinates with the focused EditText's bounds in window coordinates.
     * The inequalities are strict, so a touch exactly on an edge counts as outside. For example, a
     * field at (40,200) sized 300x100 only contains touches with 40<x<340 and 200<y<300.
     */
    private fun isTouchOutsideEditText(v: View?, ev: MotionEvent): Boolean {
        if (v != null) {
            if (v is EditText) {
                val outLocation = intArrayOf(0, 0)
                v.getLocationInWindow(outLocation)
                val left: Int = outLocation[0]
                val top: Int = outLocation[1]
                val bottom = top + v.getHeight()
                val right = left + v.getWidth()
                return if ((ev.x > left && ev.x < right
                            && ev.y > top && ev.y < bottom)
                ) {
                    false
                } else {
                    true
                }
            }
        }
        // 焦点不是EditText时忽略
        return false
    }

    /**
     * Hides the help bubble, then finishes with the reverse shared-element transition.
     */
    override fun handleBack() {
        binding.labelHelpBubbleView.visibility = View.GONE
        supportFinishAfterTransition()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN is checked, and the event is always passed on to the normal dispatch
        // afterwards.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (isTouchOutsideEditText(currentFocus, ev)) {
                KeyboardUtil.hideKeyboard(this)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun updateTextCount(count: Int) {
        binding.faqDesTxtCountView.text = "$count / $MAX_LENGTH"
    }

    /**
     * The contact row is hidden when its config is null or does not exist. Otherwise the watcher
     * caps input at 20 characters. The delete inside afterTextChanged fires the watcher again, but
     * the second pass is already within 20, so it ends. Pasting 25 characters leaves 20 both in
     * the field and in contact.
     */
    private fun setupContactInput(inputContact: FAQLabelBean.LabelBean.Data?) {
        inputContact?.let {
            if (it.exists) {
                binding.faqContactLabelLayoutView.visibility = View.VISIBLE
                binding.faqContactMustFlagView.visibility = if (it.require) View.VISIBLE else View.GONE
                binding.faqContactInputView.hint = it.text
                binding.faqContactInputView.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(editable: Editable?) {
                        editable ?: return
                        if (editable.length > 20) {
                            editable.delete(20, editable.length)
                        }
                        contact = editable.toString()
                        this@FAQFeedbackEditActivity.updateCommitEnabled()
                    }

                })
            } else {
                binding.faqContactLabelLayoutView.visibility = View.GONE
            }

        } ?: let {
            binding.faqContactLabelLayoutView.visibility = View.GONE
        }
    }

    /**
     * Current form values read by updateCommitEnabled and sent by submitFeedback; the inputText
     * property shares a name with setupDescriptionInput's parameter, hence the qualified
     * assignment.
     */
    private var contact: String? = null
    private var imagePath: String? = null
    private var inputText: String? = null
    /**
     * Works like setupContactInput with a MAX_LENGTH cap. After trimming, it stores the text,
     * refreshes the counter and re-checks the commit button; typing 105 characters leaves 100 and
     * shows "100 / 100".
     */
    private fun setupDescriptionInput(inputText: FAQLabelBean.LabelBean.Data?) {
        inputText?.let {
            if (it.exists) {
                binding.faqDesLabelLayoutView.visibility = View.VISIBLE
                binding.faqDesMustFlagView.visibility = if (it.require) View.VISIBLE else View.GONE
                binding.faqDesTxtInputView.hint = it.text
                binding.faqDesTxtInputView.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(editable: Editable?) {
                        editable ?: return
                        if (editable.length > MAX_LENGTH) {
                            editable.delete(MAX_LENGTH, editable.length)
                        }
                        this@FAQFeedbackEditActivity.inputText = editable.toString()
                        val count = if (TextUtils.isEmpty(editable)) 0 else editable?.length
                        updateTextCount(count!!)
                        this@FAQFeedbackEditActivity.updateCommitEnabled()
                    }
                })
            } else {
                binding.faqDesLabelLayoutView.visibility = View.GONE
            }
        } ?: let {
            binding.faqDesLabelLayoutView.visibility = View.GONE
        }
    }

    /**
     * Only sets the image row's visibility, required flag and label text; picking and removing
     * images happen in showImageSelectDialog.
     */
    private fun setupImageInput(inputImage: FAQLabelBean.LabelBean.Data?) {
        inputImage?.let {
            if (it.exists) {
                binding.faqUploadImageLabelLayoutView.visibility = View.VISIBLE
                binding.faqUploadImageMustFlagView.visibility = if (it.require) View.VISIBLE else View.GONE
                binding.faqUploadImageLabelView.text = it.text
            } else {
                binding.faqUploadImageLabelLayoutView.visibility = View.GONE
            }
        } ?: let {
            binding.faqUploadImageLabelLayoutView.visibility = View.GONE
        }
    }

    /**
     * Sizes the label pill to fit its text. The width is the measured text width rounded up plus
     * 8dp of padding on each side, with a minimum of 65dp and a fixed height of 34dp. A measured
     * width of 120px with 24px padding gives 168px. An empty name gives 0, which falls back to
     * WRAP_CONTENT.
     */
    private fun setupLabelName(labelName: String?) {
        val horizontalPadding = dpToPx(8f)
        val verticalHeight = dpToPx(34f)
        val minWidth = dpToPx(65f)
        binding.selLabelNameView.gravity = Gravity.CENTER
        binding.selLabelNameView.setPadding(horizontalPadding, 0, horizontalPadding, 0)
        binding.selLabelNameView.text = labelName
        binding.selLabelNameView.isSingleLine = true
        binding.selLabelNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        binding.selLabelNameView.minWidth = minWidth
        val paint = binding.selLabelNameView.paint
        var textWidth = 0
        paint?.let {
            // The width is measured from labelBean's name, which onCreate also passes in as
            // labelName.
            if (!TextUtils.isEmpty(labelBean!!.name)) {
                textWidth = ceil(it.measureText(labelBean!!.name)).toInt()
            }
        }
        val layoutParams = binding.selLabelNameView.layoutParams as LinearLayout.LayoutParams
        if (textWidth == 0) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            layoutParams.width = textWidth + 2 * horizontalPadding
        }
        layoutParams.height = verticalHeight
        binding.selLabelNameView.layoutParams = layoutParams

    }

    private fun showImageSelectDialog() {
        val dialog = BottomSheetDialog.createWithLayout(this, R.layout.view_bottom_sheet_dialog3)
        // The result callback is set on the PhotoChoiceUtil singleton, and onActivityResult feeds
        // the camera or gallery result back to it.
        val photoChoiceUtil = PhotoChoiceUtil.getInstance()
        photoChoiceUtil.setPhotoChoiceResult(object : PhotoChoiceUtil.PhotoChoiceResult {
            override fun onPhotoChosen(pickUri: Uri?, photoContentUri: String?) {
                pickUri ?: return
                // The chosen image is either copied into a file, with the path delivered by
                // callback, or resolved from the URI directly. Either way uploadedImageUrl is
                // cleared so the next submit uploads the new image.
                if (FileManagerHelper.shouldCopyUriFile()) {
                    FileManagerHelper.copyUriToFile(this@FAQFeedbackEditActivity, pickUri, false) { path: String ->
                        this@FAQFeedbackEditActivity.imagePath = path
                        this@FAQFeedbackEditActivity.uploadedImageUrl = null
                        binding.faqUploadImageItemView.setImage(Uri.parse("file://$path"))
                        this@FAQFeedbackEditActivity.updateCommitEnabled()
                    }
                } else {
                    val path = UriHelper.getPathFromUri(this@FAQFeedbackEditActivity, pickUri)
                    this@FAQFeedbackEditActivity.imagePath = path
                    this@FAQFeedbackEditActivity.uploadedImageUrl = null
                    binding.faqUploadImageItemView.setImage(pickUri)
                    this@FAQFeedbackEditActivity.updateCommitEnabled()
                }
            }
        })
        val takePhotoMenuItem = object : BottomSheetDialog.BottomMenuItem<Any>() {
            override fun onClick(data: Any?) {
                dialog.dismiss()
                photoChoiceUtil.takePhoto(this@FAQFeedbackEditActivity)
            }
        }.apply {
            title = getString(R.string.take_photo)
            value = null
        }
        val selectImageMenuItem = object : BottomSheetDialog.BottomMenuItem<Any>() {
            override fun onClick(data: Any?) {
                dialog.dismiss()
                photoChoiceUtil.openGallery(this@FAQFeedbackEditActivity)
            }
        }.apply {
            title = getString(R.string.select_image2)
            value = null
        }
        dialog.addMenuItem(takePhotoMenuItem)
        dialog.addMenuItem(selectImageMenuItem)
        // The remove option appears only when an image is chosen. It clears the path and any
        // uploaded URL, restores the camera placeholder and re-checks the commit button.
        if (!TextUtils.isEmpty(imagePath)) {
            val removeImageMenuItem = object : BottomSheetDialog.BottomMenuItem<Any>() {
                override fun onClick(data: Any?) {
                    dialog.dismiss()
                    this@FAQFeedbackEditActivity.imagePath = null
                    this@FAQFeedbackEditActivity.uploadedImageUrl = null
                    binding.faqUploadImageItemView.setImage(R.mipmap.icon_feedback_camera)
                    this@FAQFeedbackEditActivity.updateCommitEnabled()

                }

            }.apply {
                title = getString(R.string.remove_image_str)
                value = null
                color = Color.parseColor("#FF3B30")
            }
            dialog.addMenuItem(removeImageMenuItem)
        }
        val cancelMenuItem = object : BottomSheetDialog.BottomMenuItem<Any>() {
            override fun onClick(data: Any?) {
                dialog.dismiss()
            }
        }.apply {
            title = getString(R.string.cancel)
            color = Color.parseColor("#A0ABB5")
        }
        // Cancel is set as the separate bottom button instead of being added with the menu items.
        dialog.setBottomButtonItem(cancelMenuItem)
        dialog.show(this@FAQFeedbackEditActivity.supportFragmentManager, "")
    }

    /**
     * Counts fields that exist, are required and are still empty. For example, with text and image
     * required and contact optional, filled text but no image gives 1, which keeps the button
     * disabled. A null label forces 3, so the button stays disabled.
     */
    private fun updateCommitEnabled() {
        var errorCount = 0
        labelBean?.let {
            val inputText = it.inputText
            if (inputText != null && inputText.exists && inputText.require) {
                if (TextUtils.isEmpty(this.inputText)) {
                    errorCount++
                }
            }
            val inputImage = it.inputImage
            if (inputImage != null && inputImage.exists && inputImage.require) {
                if (TextUtils.isEmpty(imagePath)) {
                    errorCount++
                }
            }
            val inputContact = it.inputContact
            if (inputContact != null && inputContact.exists && inputContact.require) {
                if (TextUtils.isEmpty(contact)) {
                    errorCount++
                }
            }
        } ?: let {
            errorCount = 3
        }
        binding.btnCommitView.isEnabled = errorCount == 0
    }

    /**
     * Holds the URL of the image already uploaded, so a later submit of the same image skips the
     * upload; choosing or removing an image resets it.
     */
    private var uploadedImageUrl: String? = null
    /**
     * Works in two passes. If an image is chosen but not uploaded yet, it uploads it and returns.
     * On success the URL is stored and submitFeedback is posted again, and this time it takes the
     * commit branch.
     */
    private fun submitFeedback() {
        showLoadingDialog()
        if (TextUtils.isEmpty(uploadedImageUrl) && !TextUtils.isEmpty(imagePath)) {
            val aliYunOSSHelper = AliYunOSSHelper.getInstance(this@FAQFeedbackEditActivity.application)
            aliYunOSSHelper?.upload(imagePath!!, object : ProgressListener {
                override fun onSuccess(url: String) {
                    super.onSuccess(url)
                    uploadedImageUrl = url
                    this@FAQFeedbackEditActivity.handler.post {
                        submitFeedback()
                    }
                }

                // Upload failure closes the loading dialog and shows a toast. imagePath is kept,
                // so pressing commit again retries the upload.
                override fun onFailure(e: Exception) {
                    this@FAQFeedbackEditActivity.dismissLoadingDialog()
                    this@FAQFeedbackEditActivity.showToast("图片上传失败")
                }
            })
            return
        } else {
            // Fills the request from the pre bean and label, with the input type sent as a string
            // and the metadata as JSON; input_image is null when no image was chosen.
            val commitBean = FAQCommitBean.generate(this@FAQFeedbackEditActivity)
            commitBean.product_id = preBean!!.productId
            commitBean.product_name = preBean!!.productName
            commitBean.label_id = labelBean!!.id
            commitBean.input_type = "${preBean!!.inputType}"
            commitBean.metadata = preBean!!.metadata.toJsonString()
            commitBean.topic_id = preBean!!.topicId
            commitBean.cell_name = preBean!!.cellName
            commitBean.topic_number = preBean!!.topicNumber
            commitBean.input_contact = contact
            commitBean.input_text = inputText
            commitBean.input_image = uploadedImageUrl
            // The loading dialog is closed whatever the outcome. Success shows the thank-you
            // dialog and finishes the feedback activities. An error shows its message, and the
            // form stays as it was for another try.
            feedbackViewModel.commitFeedback(commitBean) {
                this@FAQFeedbackEditActivity.dismissLoadingDialog()
                if (it.isSuccess) {
                    val title = "感谢反馈"
                    val msg = "我们会尽快核实处理，以便为您提供更优质的服务"
                    DialogActivity.start(this@FAQFeedbackEditActivity, title, msg, "好的")
                    FAQFeedbackViewModel.finishFeedbackActivities()
                } else if (it.hasError()) {
                    this@FAQFeedbackEditActivity.showToast(it.errorMessage)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A camera capture may return no data intent, so an empty one is used and marked with the
        // no-crop flag before PhotoChoiceUtil handles the result.
        val intent = data ?: Intent()
        PhotoChoiceUtil.addNoCropFlag(intent)
        PhotoChoiceUtil.getInstance().onActivityResult(this, requestCode, resultCode, intent)
    }
}
