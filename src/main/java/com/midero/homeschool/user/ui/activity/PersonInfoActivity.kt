/*
 * Shows the user's profile (portrait, name and grade) and lets each be edited. onCreate subscribes
 * to UserBiz user info, and every delivery re-runs init, which refills the views and wires the
 * three row click handlers. A portrait pick goes chooser, then onActivityResult, then the
 * PhotoChoiceResult callback, then an OSS upload whose URL is sent through modifyPortrait. A grade
 * pick goes through modifyGrade, which posts a PagePosition event once the server call returns.
 * The name row swaps ModifyNameFragment into the container, and handleBack hides the container
 * again.
 */
package com.midero.homeschool.user.ui.activity

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.binding.PersonInfoBinding
import chapter.PagePosition
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.thirdparty.aliyun.AliYunOSSHelper
import com.midero.homeschool.user.GradeEnum
import com.midero.homeschool.user.SelectDialogHelper
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.UserInfo
import com.midero.homeschool.user.ui.fragment.ModifyNameFragment
import com.midero.homeschool.util.ActivityStack
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.PhotoChoiceUtil
import com.midero.homeschool.view.SelectDialogView
import com.midero.toolkit.util.ViewClickHelper
import com.midero.toolkit.view.BaseRecyclerView
import app.progress.ProgressListener

class PersonInfoActivity : BaseActivity() {
    private var userInfo: UserInfo? = null
    private lateinit var modifyNameFragment: ModifyNameFragment
    private var fragmentTransaction: FragmentTransaction? = null
    private var fragmentManager: FragmentManager? = null
    private var photoPath: String? = null
    private var grade = 0

    var imageUri: Uri? = null

    val vBinding by lazy { PersonInfoBinding.inflate(layoutInflater) }

    private lateinit var photoChoiceUtil: PhotoChoiceUtil

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        updateTitle(getString(R.string.person_info))

        // photoChoiceUtil is otherwise only assigned on a photo-row click, so restoring it here
        // lets onActivityResult reach the chooser after the activity is recreated.
        savedInstanceState?.run {
            photoChoiceUtil = getParcelable<PhotoChoiceUtil>("photoChoiceUtil")!!
        }

        // Each user-info emission calls init again, so the views are refreshed and the click
        // handlers are registered anew every time.
        UserBiz.getInstance().observeUserInfo(this) {
            userInfo = it
            init()
        }
    }

    private fun init() {
        // With no user info the grade falls back to 0, which is also the preselection passed to
        // the grade dialog.
        grade = userInfo?.grade ?: 0

        vBinding.followClassText.text = GradeEnum.findGradeInfo(grade)?.gradeInfo
        vBinding.nameText.text = userInfo?.name
        vBinding.headImage.setImage(userInfo?.portrait)

        ViewClickHelper.throttleClick(vBinding.photoLayout) {
            // The shared instance from getInstance is the same one onSaveInstanceState stores, so
            // the callback set below belongs to the object that receives the activity result.
            photoChoiceUtil = PhotoChoiceUtil.CREATOR.getInstance()

            photoChoiceUtil.showChooser(this@PersonInfoActivity)
            photoChoiceUtil.setPhotoChoiceResult(object : PhotoChoiceUtil.PhotoChoiceResult {
                override fun onPhotoChosen(uri: Uri?, path: String?) {
                    imageUri = uri
                    photoPath = path ?: ""
                    // The new picture is shown locally before the upload finishes.
                    vBinding.headImage.setImageURI(uri)
                    //  to upload image to server
                    modifyUserImage()
                }
            })
        }

        ViewClickHelper.throttleClick(vBinding.nameLayout) {
            vBinding.fragmentContainer.visibility = View.VISIBLE
            showModifyNameFragment()
        }

        ViewClickHelper.throttleClick(vBinding.followClassLayout) {
            SelectDialogHelper.showGradeDialog(this@PersonInfoActivity, grade, object : SelectDialogView.SelectListener {
                override fun onOptionsSelected(options: ArrayList<BaseRecyclerView.ValueHolder<String, Boolean>>) {
                }

                override fun onOptionSelected(option: BaseRecyclerView.ValueHolder<String, Boolean>?) {
                    // The selected option's list position is stored directly as the grade value
                    // sent to the server and posted in PagePosition.
                    grade = option?.position!!
                    vBinding.followClassText.text = option?.first
                    modifyGrade()
                }
            })
        }
    }

    private fun modifyGrade() {
        showLoadingDialog()
        // The loading dialog is dismissed and the event posted only from the completion callback,
        // after the server has been asked to change the grade.
        UserBiz.getInstance().modifyUserGrade(this, grade) {
            dismissLoadingDialog()
            EventBusHelper.postEvent(PagePosition(grade))
        }
    }

    private fun modifyUserImage() {
        // The upload uses the URI's path and stores it under the "header/" prefix; only success is
        // handled, and the portrait update's result is ignored.
        if (imageUri != null) {
            val instance = AliYunOSSHelper.getInstance(application)
            instance?.upload(imageUri?.path!!, object : ProgressListener {
                override fun onSuccess(url: String) {
                    super.onSuccess(url)
                    UserBiz.getInstance().modifyPortrait(this@PersonInfoActivity, url) { }
                }
            }, "header/")
        }
    }

    /**
     * The manager is cached on first use, but each call builds a new fragment and transaction with
     * slide animations.
     */
    private fun showModifyNameFragment() {
        if (fragmentManager == null)
            fragmentManager = supportFragmentManager
        val manager = fragmentManager
        fragmentTransaction = manager?.beginTransaction()?.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left)
        modifyNameFragment = ModifyNameFragment()
        modifyNameFragment.setModifyEvent(object : ModifyNameFragment.NameModifyEvent {})

        fragmentTransaction?.replace(R.id.fl_fragment, modifyNameFragment)
        // Adding to the back stack lets a back press pop the name editor instead of closing the
        // activity.
        fragmentTransaction?.addToBackStack(null)
        fragmentTransaction?.commit()
    }

    override fun handleBack() {
        super.handleBack()
        // The container is hidden whenever back is handled, matching the VISIBLE set before the
        // fragment is shown.
        vBinding.fragmentContainer.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        photoChoiceUtil.onActivityResult(this@PersonInfoActivity, requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the shared instance rather than the field, so this works even when the lateinit
        // field was never assigned.
        outState.putParcelable("photoChoiceUtil", PhotoChoiceUtil.CREATOR.getInstance())
        super.onSaveInstanceState(outState)
    }

    companion object {
        fun start(activity: BaseActivity) {
            ActivityStack.startActivity(activity, PersonInfoActivity::class.java, finishSelf = false)
        }
    }
}
