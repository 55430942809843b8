/*
 * Builds and shows single-choice dialogs for picking a grade or a subject. Each show method turns
 * its enum into a list of value holders, with the entry matching the current value flagged. It
 * hands that list and the caller's listener to a new SelectDialogView, then shows the dialog
 * through the activity's fragment manager.
 */
package com.midero.homeschool.user

import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.view.SelectDialogView
import com.midero.toolkit.view.BaseRecyclerView

import java.util.ArrayList

object SelectDialogHelper {


    /**
     * Builds one holder per GradeEnum value, in declaration order. second marks the entry whose
     * grade equals currentGrade, so an unknown grade leaves nothing marked.
     */
    private fun gradeItems(currentGrade: Int): ArrayList<BaseRecyclerView.ValueHolder<String, Boolean>> {
        val gradeInfos = ArrayList<BaseRecyclerView.ValueHolder<String, Boolean>>()

        for (grade in GradeEnum.values()) {
            val item = BaseRecyclerView.ValueHolder<String, Boolean>()
            // position holds the enum's grade value, not the item's index in this list.
            item.position = grade.grade
            item.first = grade.gradeInfo
            item.second = currentGrade == grade.grade
            gradeInfos.add(item)
        }
        return gradeInfos
    }

    /**
     * Mirrors gradeItems for SubjectEnum, building one holder per subject in declaration order,
     * keyed by subject.index. Any entry whose index equals currentSubject is flagged, so an
     * unmatched currentSubject leaves every entry unflagged.
     */
    private fun subjectItems(currentSubject: Int): ArrayList<BaseRecyclerView.ValueHolder<String, Boolean>> {
        val subjectInfos = ArrayList<BaseRecyclerView.ValueHolder<String, Boolean>>()

        for (subject in SubjectEnum.values()) {
            val item = BaseRecyclerView.ValueHolder<String, Boolean>()
            item.position = subject.index
            item.first = subject.subjectName
            item.second = currentSubject == subject.index
            subjectInfos.add(item)
        }
        return subjectInfos
    }

    /**
     * 显示由年级列表组成的单选dialog
     */
    fun showGradeDialog(activity: BaseActivity, currentGrade: Int, selectListener: SelectDialogView.SelectListener) {
        SelectDialogView.create(activity).apply {
            this.title = activity.getString(R.string.str_class)
            // With multiSelect off, the dialog offers a single choice among the grades.
            this.multiSelect = false
            this.setOptions(gradeItems(currentGrade))
            this.setSelectListener(selectListener)
            // The dialog is shown with a null tag through the activity's support fragment manager.
            this.show(activity.supportFragmentManager, null)
        }
    }

    /**
     * 显示由科目列表组成的单选dialog
     */
    fun showSubjectDialog(activity: BaseActivity, currentSubject: Int, selectListener: SelectDialogView.SelectListener) {
        SelectDialogView.create(activity).apply {
            this.title = activity.getString(R.string.sel_subject_str)
            // Subjects use the same single-choice setup as grades.
            this.multiSelect = false
            this.setOptions(subjectItems(currentSubject))
            this.setSelectListener(selectListener)
            this.show(activity.supportFragmentManager, null)
        }
    }


}
