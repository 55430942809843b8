/*
 * Shows the textbooks for the current subject and grade in a two-column grid. Tapping one opens a
 * SubjectEditionFragment, with the tapped tile and its laid-out neighbours as shared elements.
 * Textbooks come from EditionSettingViewModel.loadTextbooks, given the subject name and the volume
 * from VipStudyViewModel. Loading is skipped when there is no task edition status. Both view
 * models are scoped to the host activity, so the selection made here is shared with other
 * fragments of that activity, and subclasses can replace the layout, fragment manager, theme,
 * loading and destination through the open methods.
 */
package com.midero.homeschool.main.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.midero.homeschool.BaseFragment
import com.midero.homeschool.R
import com.midero.homeschool.bindView
import com.midero.homeschool.main.adapter.TextbookChooseAdapter
import com.midero.homeschool.main.ui.SubjectTheme
import com.midero.homeschool.main.viewmodel.EditionSettingViewModel
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.util.NoFalshItemAnimator
import com.midero.toolkit.util.ViewClickHelper
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.view.BaseRecyclerView
import http.NameValuePair
import kotlin.LazyThreadSafetyMode

open class SubjectEditionGridFragment : BaseFragment() {
    val listView by bindView<RecyclerView>(R.id.taskEditionListView)
    val setGradeButton by bindView<TextView>(R.id.setGradeBtn)
    /**
     * The span count of 2 matches the 2 passed to GridSpacingDecoration, and findViewByPosition on
     * this manager is how the tiles for the transition are found.
     */
    val gridLayoutManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        GridLayoutManager(baseActivity, 2)
    }
    val vipStudyViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ViewModelProvider(baseActivity)[VipStudyViewModel::class.java]
    }
    val editionSettingViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ViewModelProvider(baseActivity)[EditionSettingViewModel::class.java]
    }

    /**
     * Each tap runs the hook, stores the textbook and its adapter position as selectedGrade, then
     * starts the transition, so the view model is updated before the new fragment is committed.
     */
    val adapter = TextbookChooseAdapter(
        selCallBack = { view, position, te ->
            onItemSelected(position)
            editionSettingViewModel.selectTextbook(te)
            editionSettingViewModel.selectedGrade = position
            prepareSharedElements(position)
        })

    /**
     * Empty hook for subclasses that runs first on every tap.
     */
    fun onItemSelected(position: Int) {}

    private fun prepareSharedElements(position: Int) {
        val transitioningViews = mutableListOf<NameValuePair<Int, View>>()
        val count = adapter.getItems().size
        // create transition with current view and its neighbors
        val transPositions = arrayOf(position - 1, position, position + 1)
        for (p in transPositions) {
            if (p >= 0 && p < count) {
                // A position with no laid-out view is skipped and takes no part in the
                // shared element transition.
                val targetView = gridLayoutManager.findViewByPosition(p) ?: continue
                transitioningViews.add(NameValuePair(p, targetView))
            }
        }
        val fragmentManager = findExFragmentManager()
        val transaction = fragmentManager.beginTransaction()
        val iterator = transitioningViews.iterator()
        while (iterator.hasNext()) {
            val p = iterator.next()
            val v = p.value
            // Names come from the adapter position, so position 3 gives "_sedition_view_3", and a
            // destination view with the same name is the one each tile animates to.
            v.transitionName = "_sedition_view_${p.name}"
            transaction.addSharedElement(v, v.transitionName)
        }
        showEditionFragment(transaction)
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflateView(inflater, container)
        rootView.setBackgroundColor(getSubjectTheme().backgroundColor)
        // The label is set before loading, so it shows the stored grade even when loadData returns
        // early.
        setGradeButton.text = editionSettingViewModel.getGradeName()
        loadData()
        listView.addItemDecoration(
            BaseRecyclerView.GridSpacingDecoration(
                baseActivity,
                8f,
                2
            )
        )
        listView.setHasFixedSize(true)
        listView.itemAnimator = NoFalshItemAnimator()
        listView.layoutManager = gridLayoutManager
        listView.adapter = adapter
        // After changeGrade reports back, the label and the grid are both refreshed for the newly
        // chosen grade.
        ViewClickHelper.throttleClick(setGradeButton) {
            editionSettingViewModel.changeGrade(baseActivity) {
                setGradeButton.text = editionSettingViewModel.getGradeName()
                loadData()
            }
        }
        return rootView
    }

    protected open fun findExFragmentManager(): FragmentManager {
        // This needs the fragment to be nested in a parent fragment, since the !! throws when
        // there is none.
        return parentFragment!!.childFragmentManager
    }

    protected open fun inflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_subject_edition_grid, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    protected open fun getSubjectTheme(): SubjectTheme {
        val name = VipStudyViewModel.getCurSubjectName(baseActivity)
        // Falls back to LANGUAGE when the subject name matches no theme.
        return SubjectTheme.findByName(name) ?: SubjectTheme.LANGUAGE
    }

    protected open fun loadData() {
        val es = vipStudyViewModel.getTaskEditionStatus() ?: return
        editionSettingViewModel.loadTextbooks(vipStudyViewModel.getCurSubjectName(), es.volume) {
            val textbooks = it
            // Items are cleared before the null check, so a null result leaves an empty grid
            // instead of the previous books.
            adapter.clearItems()
            if (textbooks == null) return@loadTextbooks
            adapter.addAllItems(textbooks)
        }
    }

    protected open fun showEditionFragment(transaction: FragmentTransaction) {
        val editionFragment = SubjectEditionFragment()
        // Reordering is allowed so that the shared elements can animate during the replace. The
        // back stack entry lets Back return to this grid.
        transaction.setReorderingAllowed(true)
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            .replace(
                R.id.editionFragment,
                editionFragment,
                SubjectEditionFragment::class.java.simpleName
            )
            .addToBackStack(null)
            .commit()
    }

    companion object
}
