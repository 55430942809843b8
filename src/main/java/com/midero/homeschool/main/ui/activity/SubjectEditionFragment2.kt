/*
 * Edition fragment used inside SubjectEditionSettingActivity: it takes its colours from that
 * activity's static theme, shows all entries, and closes the host activity where the base class
 * would notify a tab. Reloading resets the detail state, fetches textbooks through
 * editionSettingViewModel and rebuilds the textbook views in the callback.
 */
package com.midero.homeschool.main.ui.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.midero.homeschool.R
import com.midero.homeschool.main.ui.SubjectTheme
import com.midero.homeschool.main.ui.fragment.SubjectEditionFragment

class SubjectEditionFragment2 : SubjectEditionFragment() {
    override fun getSubjectTheme(): SubjectTheme {
        return SubjectEditionSettingActivity.getTheme()
    }

    override fun isShowAll(): Boolean {
        return true
    }

    override fun reloadData() {
        resetDetailState()
        // The subject name passed as the "__DATA" argument wins; without arguments the current
        // static theme's name is used. The second loadTextbooks argument is passed as an empty
        // string.
        val name: String = arguments?.getString("__DATA") ?: SubjectEditionSettingActivity.getTheme().subjectName
        editionSettingViewModel.loadTextbooks(name,"") {
            initTextbookViews()
        }
    }

    override fun notifyTabFragment() {
        baseActivity.handleBack()
    }

    override fun inflateContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_subject_edition2, container, false)
    }
}
