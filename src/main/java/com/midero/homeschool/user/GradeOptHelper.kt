/*
 * Runs a grade change from a selection dialog. The chosen grade is saved on the server for a
 * logged-in user, or stored in local preferences otherwise. Both paths then post a PagePosition
 * event and call the caller's callback.
 */
package com.midero.homeschool.user

import chapter.PagePosition
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.view.SelectDialogView
import com.midero.toolkit.view.BaseRecyclerView
import preference.PreferenceHelper

class GradeOptHelper {

    companion object {
        /**
         * True only for a supported grade below PRIMARY7's, e.g. 6 gives true, while 7 and 13 give
         * false.
         */
        fun isPrimary(grade: Int): Boolean{
            return if (GradeEnum.isAppSupport(grade)){
                grade< GradeEnum.PRIMARY7.grade || grade> GradeEnum.SENIOR3.grade
            } else {
                false
            }
        }
    }
    
    /**
     * complete receives the grade from before the dialog and the newly chosen one, in that order.
     */
    fun changeGrade(baseActivity: BaseActivity, complete: (Int, Int) -> Unit) {
        val nowGrade = UserBiz.getInstance().getGrade(baseActivity)
        // The dialog opens with the user's current grade as its starting value.
        SelectDialogHelper.showGradeDialog(baseActivity, nowGrade,object : SelectDialogView.SelectListener {
            override fun onOptionSelected(option: BaseRecyclerView.ValueHolder<String, Boolean>?) {
                // The option's position holds its grade (set by SelectDialogHelper). A null option throws
                // NullPointerException.
                val grade = option?.position!!
                val userBiz = UserBiz.getInstance()
                if (userBiz.isLoggedIn()) {
                    baseActivity.showLoadingDialog()
                    // The loading dialog, the event and the callback all wait for the server
                    // update's completion block.
                    userBiz.modifyUserGrade(baseActivity, grade) {
                        baseActivity.dismissLoadingDialog()
                        // The page event is posted before the caller's callback runs.
                        EventBusHelper.postEvent(PagePosition(grade))
                        complete.invoke(nowGrade, grade)
                    }
                } else {
                    // A guest's choice is kept under USER_SEL_GRADE in the GLOBAL_USER_SETTING
                    // preferences.
                    PreferenceHelper.put(baseActivity, "USER_SEL_GRADE", grade, "GLOBAL_USER_SETTING")
                    EventBusHelper.postEvent(PagePosition(grade))
                    complete.invoke(nowGrade, grade)
                }
            }

            // The grade dialog selects one option, so multi-selection is ignored.
            override fun onOptionsSelected(options: ArrayList<BaseRecyclerView.ValueHolder<String, Boolean>>) {
            }

        })
    }

}
