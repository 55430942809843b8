/*
 * Shows textbook editions as a pager of covers, with a list of reference books for the selected
 * cover. Both view models are scoped to the hosting activity and supply the data. Selecting a page
 * calls loadDetailList, which fetches that textbook's reference books into detailAdapter. Tapping
 * a list item saves it as the reference book behind a loading dialog held open for at least
 * minDisplayTime. Dismissing that dialog posts LoginSuccessEvent and clears the parent tab's back
 * stack. onCreate wires a shared-element enter transition whose names are mapped onto the pager's
 * cover views.
 */
package com.midero.homeschool.main.ui.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.core.app.SharedElementCallback
import androidx.lifecycle.ViewModelProvider
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionListenerAdapter
import animation.AnimationListener
import chapter.LoginSuccessEvent
import com.midero.homeschool.BaseFragment
import com.midero.homeschool.R
import com.midero.homeschool.bindView
import com.midero.homeschool.main.adapter.EditionDetailAdapter
import com.midero.homeschool.main.ui.SubjectTheme
import com.midero.homeschool.main.ui.view.RbSettingWaitDialog
import com.midero.homeschool.main.ui.view.edition.CoverViewPager
import com.midero.homeschool.main.viewmodel.EditionSettingViewModel
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.view.AdmireListView
import com.midero.toolkit.util.ViewClickHelper
import com.midero.toolkit.view.BaseRecyclerView
import kotlin.LazyThreadSafetyMode

open class SubjectEditionFragment : BaseFragment() {

    /**
     * Built on first access from baseActivity's ViewModelProvider, so every fragment of the same
     * activity that asks for this class gets the same instance and sees the same state.
     */
    val vipStudyViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ViewModelProvider(baseActivity).get(VipStudyViewModel::class.java)
    }

    val editionSettingViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ViewModelProvider(baseActivity).get(EditionSettingViewModel::class.java)
    }

    val viewPager by bindView<CoverViewPager>(R.id.viewPager)
    val detailListView by bindView<AdmireListView>(R.id.detailListView)
    val subTitleView by bindView<TextView>(R.id.subTitleView)
    val setGradeBtn by bindView<TextView>(R.id.setGradeBtn)

    /**
     * Guards the isShowing check together with the show or dismiss that follows it, so the two
     * steps run as one unit against the other method.
     */
    private val mLock = Any()
    val loadingDialog: RbSettingWaitDialog by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        RbSettingWaitDialog.create(
            baseActivity
        )
    }

    /**
     * The item callback times the save. If setReferenceBook completes after 400 ms, dismissal is
     * posted 1100 ms later so the dialog lasts 1500 ms in total. If it takes 2000 ms, the dialog
     * is dismissed at once. minDisplayTime is declared further down, but it is read only when the
     * callback runs, after construction has finished.
     */
    val detailAdapter = EditionDetailAdapter(isShowAll()) {
        showLoadingDialog()
        val startTime = System.currentTimeMillis()
        editionSettingViewModel.setReferenceBook(it, {
            val disTime = System.currentTimeMillis() - startTime
            if (disTime >= minDisplayTime) {
                dismissLoadingDialog()
            } else {
                handler.postDelayed({
                    dismissLoadingDialog()
                }, minDisplayTime - disTime)
            }
        })
    }

    /**
     * An empty textbook list returns early and leaves the pager and list as they were. Otherwise
     * it resets to page 0, selects the first textbook, rebuilds the covers and loads page 0's
     * reference books.
     */
    protected fun initTextbookViews() {
        if (editionSettingViewModel.textbooks.isEmpty()) {
            return
        }
        editionSettingViewModel.selectedGrade = 0
        editionSettingViewModel.selectTextbook(editionSettingViewModel.textbooks[0])
        viewPager.setViews(editionSettingViewModel.buildCoverViews(baseActivity))
        loadDetailList(0)
    }

    /**
     * Passed both to the adapter and to loadReferenceBooks, so an override changes what is shown
     * and what is requested.
     */
    protected open fun isShowAll(): Boolean = false

    /**
     * Runs after the loading dialog closes. It acts only when the parent is a TabVipStudyFragment.
     */
    protected open fun notifyTabFragment() {
        if (parentFragment is TabVipStudyFragment) {
            (parentFragment as TabVipStudyFragment).clearChildBackStack()
        }
    }

    protected open fun inflateContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_subject_edition, container, false)
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is inflated and assigned first; only then are the bound views below read.
        rootView = inflateContentView(inflater, container)
        rootView.setBackgroundColor(getSubjectTheme().backgroundColor)
        setGradeBtn.text = editionSettingViewModel.getGradeName()
        // init list view
        val layoutAnimation =
            AnimationUtils.loadLayoutAnimation(baseActivity, R.anim.layout_fall_down)
        detailListView.layoutAnimation = layoutAnimation
        detailListView.setAdapter(detailAdapter)
        detailListView.addItemDecoration(
            BaseRecyclerView.ColorDividerDecoration(
                baseActivity,
                12f
            ).setFlags(BaseRecyclerView.left or BaseRecyclerView.bottom)
        )

        // The empty transformer makes pages move with no per-page transform effect.
        viewPager.vp.setPageTransformer(false) { _, _ ->  }
        viewPager.setViews(editionSettingViewModel.buildCoverViews(baseActivity))
        // Each page change loads the reference books for the textbook at that index.
        viewPager.selCallback = { position ->
            loadDetailList(position)
        }

        // Tapping the covers returns to the previous fragment, and only when the parent manager's
        // back stack has at least one entry.
        viewPager.setOnClickListener {
            val manager = parentFragmentManager
            if (manager.backStackEntryCount >= 1) {
                manager.popBackStack()
            }
        }

        // selectedGrade is used directly as the page index here.
        viewPager.vp.currentItem = editionSettingViewModel.selectedGrade

        // After a grade change, the button label is refreshed and all textbooks and reference
        // books are reloaded.
        ViewClickHelper.throttleClick(setGradeBtn) {
            editionSettingViewModel.changeGrade(baseActivity) {
                setGradeBtn.text = editionSettingViewModel.getGradeName()
                reloadData()
            }
        }
        return rootView
    }


    /**
     * Clears the old covers and items before loading, so stale data is not shown. If there is no
     * task edition status, it returns with the views left empty.
     */
    protected open fun reloadData() {
        resetDetailState()
        val subject =
            vipStudyViewModel.getTaskEditionStatus() ?: return
        editionSettingViewModel.loadTextbooks(vipStudyViewModel.getCurSubjectName(), subject.volume) {
            initTextbookViews()
        }
    }

    protected fun resetDetailState(){
        viewPager.clearPages()
        detailAdapter.clearItems()
    }


    /**
     * position must be a valid index into textbooks. A missing basicInfo, _id or subject stops the
     * load silently. A null result keeps the current items; otherwise the list is replaced and its
     * fall-down layout animation is replayed.
     */
    private fun loadDetailList(position: Int) {
        val textbookInfo = editionSettingViewModel.textbooks[position]
        val basic = textbookInfo.basicInfo ?: return
        val textbookId = textbookInfo._id ?: return
        val subjectStr = basic.subject ?: return
        val grade = UserBiz.getInstance().getGrade(baseActivity)
        editionSettingViewModel.loadReferenceBooks(textbookId, subjectStr, grade, isShowAll()) {
            if(it == null){
                return@loadReferenceBooks
            }
            detailAdapter.clearItems()
            detailAdapter.addAllItems(it)
            detailListView.scheduleLayoutAnimation()
        }
    }

    /**
     * Fades the subtitle from 0.5 to full alpha while sliding it down from one own height above,
     * over 200 ms. If the view is not yet measured, its height is 0 and only the fade is visible.
     */
    private fun animateSubTitleIn() {
        val animators = mutableListOf<Animator>()
        animators.add(ObjectAnimator.ofFloat(subTitleView, View.ALPHA, 0.5f, 1f))
        animators.add(
            ObjectAnimator.ofFloat(
                subTitleView,
                View.TRANSLATION_Y,
                -subTitleView.height.toFloat(),
                0f
            )
        )
        val animatorSet = AnimatorSet()
        animatorSet.apply {
            duration = 200
            interpolator = AccelerateDecelerateInterpolator()
            playTogether(animators)
        }.addListener(object : AnimationListener() {
            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        })
        animatorSet.start()
    }

    /**
     * Does nothing unless the dialog is showing. The event is posted only after the done animation
     * ends. It is sticky when the parent is not a TabVipStudyFragment, so a subscriber that
     * registers later still receives it.
     */
    fun dismissLoadingDialog() {
        synchronized(mLock) {
            if (loadingDialog.isShowing) {
                loadingDialog.showDoneAnimation(object : AnimationListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        if (parentFragment is TabVipStudyFragment) {
                            EventBusHelper.postEvent(LoginSuccessEvent())
                        } else {
                            EventBusHelper.postStickyEvent(LoginSuccessEvent())
                        }
                        loadingDialog.dismiss()
                        notifyTabFragment()
                    }
                })
            }
        }
    }

    /**
     * Skips when the dialog is already up, or when the activity is finishing, to avoid showing a
     * window for a closing activity.
     */
    fun showLoadingDialog() {
        synchronized(mLock) {
            if (!loadingDialog.isShowing) {
                if (!baseActivity.isFinishing) {
                    loadingDialog.show()
                }
            }
        }
    }

    /**
     * An unmatched subject name falls back to SubjectTheme.LANGUAGE.
     */
    protected open fun getSubjectTheme(): SubjectTheme {
        val subjectName = VipStudyViewModel.getCurSubjectName(baseActivity)
        return SubjectTheme.Companion.findByName(subjectName) ?: SubjectTheme.LANGUAGE
    }

    // minimum time in ms the loading dialog stays visible
    private val minDisplayTime = 1500

    /**
     * The inflated transition becomes the shared-element enter transition. Its listener animates
     * the subtitle when it starts. When it ends, page 0's list is loaded again if grade 0 is
     * selected and textbooks exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mTransition =
            TransitionInflater.from(context).inflateTransition(R.transition.subject_edition)
        sharedElementEnterTransition = mTransition
        mTransition.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionStart(transition: Transition) {
                animateSubTitleIn()
            }

            override fun onTransitionEnd(transition: Transition) {
                if (editionSettingViewModel.selectedGrade == 0 && editionSettingViewModel.textbooks.isNotEmpty()) {
                    loadDetailList(0)
                }
            }


        })
        setEnterSharedElementCallback(object : SharedElementCallback() {
            override fun onMapSharedElements(
                names: MutableList<String>,
                sharedElements: MutableMap<String, View>
            ) {
                // Each shared name must end in "_" followed by a page index. A name ending in "_2"
                // maps to viewList[2], and that view takes the name. A non-numeric suffix or an
                // index past the end of viewList throws.
                names.forEach { element ->
                    val position = element.split("_").last().toInt()
                    val view = viewPager.viewList[position]
                    view.transitionName = element
                    sharedElements.put(element, view)
                }
            }
        })
    }
}
