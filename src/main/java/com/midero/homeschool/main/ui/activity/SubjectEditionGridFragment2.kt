/*
 * Grid fragment that lists the textbooks of one subject inside SubjectEditionSettingActivity,
 * using that activity's static theme and its own layout. Textbooks are loaded through
 * editionSettingViewModel into the adapter, and choosing an edition replaces this fragment with
 * SubjectEditionFragment2 through the activity's fragment manager.
 */
package com.midero.homeschool.main.ui.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.midero.homeschool.R
import com.midero.homeschool.main.ui.SubjectTheme
import com.midero.homeschool.main.ui.fragment.SubjectEditionGridFragment

class SubjectEditionGridFragment2 : SubjectEditionGridFragment() {
    /**
     * The activity's manager is used rather than the child manager, so the edition fragment
     * replaces content in the activity's fragmentView container and shares the activity's back
     * stack.
     */
    override fun findExFragmentManager(): FragmentManager {
        return baseActivity.supportFragmentManager
    }

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_subject_edition_grid2, container, false)
    }

    override fun getSubjectTheme(): SubjectTheme {
        return SubjectEditionSettingActivity.getTheme()
    }

    override fun loadData() {
        val sb = arguments?.getString("__DATA") ?: SubjectEditionSettingActivity.getTheme().subjectName
        editionSettingViewModel.loadTextbooks(sb,"") {
            adapter.clearItems()
            // The adapter is cleared before the null check, so a null result leaves the grid empty
            // instead of showing stale items.
            it ?: return@loadTextbooks
            adapter.addAllItems(it)
        }
    }

    override fun showEditionFragment(trans: FragmentTransaction) {
        val fEdition = SubjectEditionFragment2()
        // The same arguments Bundle is handed on, so the edition fragment reads the same "__DATA"
        // subject; because the replace is added to the back stack, popping it brings the grid
        // back.
        fEdition.arguments = arguments
        trans.setReorderingAllowed(true).setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            .replace(R.id.fragmentView, fEdition, SubjectEditionFragment2::class.java.simpleName)
            .addToBackStack(null).commit()
    }
}
