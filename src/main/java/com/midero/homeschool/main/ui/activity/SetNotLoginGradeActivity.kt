/*
 * Lets a user who is not logged in pick one of twelve grades from check boxes whose labels come
 * from GradeEnum. The boxes act as a single choice: each click goes through onGradeBoxClicked,
 * which unchecks the box selected before, records the new grade and enables the continue button
 * only while a grade is set. Continue saves the grade under USER_SEL_GRADE with PreferenceHelper,
 * posts LoginSuccessEvent, closes the screen, posts PagePosition with the same grade and logs a
 * tracking event. Opening and closing use no transition animation, and onKeyDown consumes every
 * key.
 */
package com.midero.homeschool.main.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import app.binding.SetNotLoginGradeBinding
import chapter.LoginSuccessEvent
import chapter.PagePosition
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.ui.view.TabBackgroundDrawable
import com.midero.homeschool.user.GradeEnum
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.system.EventTracker
import com.midero.toolkit.util.ViewClickHelper
import preference.PreferenceHelper

class SetNotLoginGradeActivity : BaseActivity() {
    /**
     * The box checked at the moment; it is unchecked when another box is chosen.
     */
    private var selectedBox:CheckBox? = null
    /**
     * Null whenever no box is checked or a label matches no grade. The continue handler reads it
     * with !!.
     */
    private var selectedGrade: GradeEnum?=null

    val binding by lazy { SetNotLoginGradeBinding.inflate(layoutInflater) }

    override fun handleBack() {
        finish()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.none, R.anim.none)
    }

    private fun setBoxBackground(view:View,isSelected: Boolean = false) {
        // Each box gets its own new drawable. isSelected defaults to false.
        view.background = TabBackgroundDrawable(this,isSelected)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        animationEnabled = false
        overridePendingTransition(R.anim.none, R.anim.none)
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // onGradeBoxClicked maps a label back to its grade with findGradeInfo. These texts must
        // stay equal to gradeInfo.
        binding.cbGrade1.text = GradeEnum.PRIMARY1.gradeInfo
        binding.cbGrade2.text = GradeEnum.PRIMARY2.gradeInfo
        binding.cbGrade3.text = GradeEnum.PRIMARY3.gradeInfo
        binding.cbGrade4.text = GradeEnum.PRIMARY4.gradeInfo
        binding.cbGrade5.text = GradeEnum.PRIMARY5.gradeInfo
        binding.cbGrade6.text = GradeEnum.PRIMARY6.gradeInfo
        binding.cbGrade7.text = GradeEnum.PRIMARY7.gradeInfo
        binding.cbGrade8.text = GradeEnum.PRIMARY8.gradeInfo
        binding.cbGrade9.text = GradeEnum.PRIMARY9.gradeInfo
        binding.cbGrade10.text = GradeEnum.SENIOR1.gradeInfo
        binding.cbGrade11.text = GradeEnum.SENIOR2.gradeInfo
        binding.cbGrade12.text = GradeEnum.SENIOR3.gradeInfo


        setBoxBackground(binding.cbGrade1)
        setBoxBackground(binding.cbGrade2)
        setBoxBackground(binding.cbGrade3)
        setBoxBackground(binding.cbGrade4)
        setBoxBackground(binding.cbGrade5)
        setBoxBackground(binding.cbGrade6)
        setBoxBackground(binding.cbGrade7)
        setBoxBackground(binding.cbGrade8)
        setBoxBackground(binding.cbGrade9)
        setBoxBackground(binding.cbGrade10)
        setBoxBackground(binding.cbGrade11)
        setBoxBackground(binding.cbGrade12)

        binding.cbGrade1.setOnClickListener(gradeClickListener)
        binding.cbGrade2.setOnClickListener(gradeClickListener)
        binding.cbGrade3.setOnClickListener(gradeClickListener)
        binding.cbGrade4.setOnClickListener(gradeClickListener)
        binding.cbGrade5.setOnClickListener(gradeClickListener)
        binding.cbGrade6.setOnClickListener(gradeClickListener)
        binding.cbGrade7.setOnClickListener(gradeClickListener)
        binding.cbGrade8.setOnClickListener(gradeClickListener)
        binding.cbGrade9.setOnClickListener(gradeClickListener)
        binding.cbGrade10.setOnClickListener(gradeClickListener)
        binding.cbGrade11.setOnClickListener(gradeClickListener)
        binding.cbGrade12.setOnClickListener(gradeClickListener)

        binding.btnContinueView.let {
            ViewClickHelper.throttleClick(it, {
                // Relies on the button being enabled only while selectedGrade is non-null, as
                // onGradeBoxClicked sets it after every click.
                val grade = selectedGrade!!.grade
                PreferenceHelper.put(this, "USER_SEL_GRADE", grade, "GLOBAL_USER_SETTING")
                EventBusHelper.postEvent(LoginSuccessEvent())
                finish()
                EventBusHelper.postEvent(PagePosition(grade))
                EventTracker.trackEvent(this,"grade_continue")
            })
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return true
    }

    /**
     * A property initializer, so it is already set when onCreate attaches it to the boxes.
     */
    private val gradeClickListener = View.OnClickListener {
        onGradeBoxClicked(this,it)
    }

    companion object {
        fun start(activity: BaseActivity) {
            activity.startActivity(Intent(activity, SetNotLoginGradeActivity::class.java))
        }

        /**
         * A CheckBox toggles itself before its click listener runs, so isChecked is the new state.
         * For example, with grade 3 selected, tapping grade 5 finds it checked, unchecks grade 3
         * and records grade 5. Tapping grade 5 again finds it unchecked and clears the selection,
         * which disables continue.
         */
        private fun onGradeBoxClicked(activity: SetNotLoginGradeActivity,view: View) {
            val checkButton = view as CheckBox
            val checked : Boolean = checkButton.isChecked
            if (checked) {
                // Setting isChecked in code fires no click, so this does not re-enter the method.
                activity.selectedBox?.isChecked = false
                activity.selectedBox = checkButton
                // Matches the label text against gradeInfo, which is why the labels set in
                // onCreate must stay equal to it.
                activity.selectedGrade = GradeEnum.findGradeInfo(checkButton.text.toString())
            } else {
                activity.selectedBox = null
                activity.selectedGrade = null
            }
            activity.binding.btnContinueView.isEnabled = activity.selectedGrade != null

        }

    }


}
