/*
 * Shows one study chapter as a themed card. Colours come from the SubjectTheme once, at
 * construction. bind() clears the previous rows, records the chapter and draws the completed/total
 * medal and text. It then adds one study-item row for each non-empty content group and activates
 * one row. Tapping the medal logs an event, then either opens login or opens a web page whose
 * address is built from the shared view model's selected subject, chapter and content ids.
 * itemHolders and studyItemListView must stay in step, so clearItems() empties both together.
 */
package com.midero.homeschool.main.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.bean.StudyChapter
import com.midero.homeschool.main.bean.StudyChapterContent
import com.midero.homeschool.main.ui.SubjectTheme
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.viewmodel.VipStudyViewModel
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.system.EventTracker
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.ui.activity.LoginActivity
import com.midero.homeschool.view.cardview.CustomCardView
import com.midero.toolkit.util.ColorHelper
import com.midero.toolkit.util.ViewClickHelper
import com.midero.toolkit.view.CircleProgressBar
import http.NameValuePair

class CardViewHolder(subjectTheme: SubjectTheme, itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val progressMedal: CircleProgressBar = itemView.findViewById(R.id.progressMedal)
    private val titleView: TextView = itemView.findViewById(R.id.titleView)
    private val progressLabelView: TextView = itemView.findViewById(R.id.txtProgressLabelView)
    private val progressInfoView: TextView = itemView.findViewById(R.id.txtProgressInfoView)
    private val cardView: CustomCardView = itemView.findViewById(R.id.cardView)
    private val studyItemListView: LinearLayoutCompat = itemView.findViewById(R.id.studyItemListView)
    /**
     * Colour for the "/total" part of the progress text: the theme's text colour with alpha 0x7e.
     */
    private val infoTextColor = ColorHelper.withAlpha(subjectTheme.progressTxtColor, 0x7e)

    /**
     * One entry per row in the order the rows were added, keyed by its content group name. It is
     * used to refresh every row and to pick the row to activate.
     */
    private val itemHolders = mutableListOf<NameValuePair<String, StudyItemViewHolder>>()
    /**
     * Set only by bind(). Row suppliers read it with !!, so rows may only ask for it after bind()
     * has run.
     */
    var currentChapter: StudyChapter? = null
        private set

    init {
        cardView.setCardBackgroundColor(subjectTheme.cardBackgroundColor[0])

        // The second shadow colour is the same shade at alpha 0x02.
        cardView.setShadowColor(subjectTheme.cardBackgroundShadowColor, ColorHelper.withAlpha(subjectTheme.cardBackgroundShadowColor, 0x02))
        progressMedal.setCircleProgressColor(subjectTheme.progressColor)
        progressMedal.setCircleProgressSecondaryColor(subjectTheme.progressSecondaryColor)
        progressLabelView.setTextColor(subjectTheme.progressTxtColor)
        progressInfoView.setTextColor(subjectTheme.progressTxtColor)

        ViewClickHelper.throttleClick(progressMedal) {
            val context = itemView.context
            EventTracker.trackEvent(context, "click_medal")
            if (!UserBiz.getInstance().isLoggedIn()) {
                LoginActivity.navigateToLogin()

            } else {
                // The cast requires the item view to have been inflated with a BaseActivity
                // context.
                val activity = itemView.context as BaseActivity
                val share = VipStudyViewModel.getShare()
                val studySubject = share.studySubject
                // A missing subject, chapter or content id is passed to buildContentUrl as an
                // empty string.
                val subjectId = studySubject?.learningServerId?:""
                val chapterId = share.curSelChapter?.id ?: ""
                val contentId = share.curSelContent?.id ?: ""
                val openNewWebPage = WebViewContract.OpenNewWebPage()
                openNewWebPage.url = VipStudyViewModel.buildContentUrl(activity, AppConfig.medalPageUrl(), subjectId, chapterId, contentId)
                openNewWebPage.titleBarVisible = false
                openNewWebPage.headBarTransparent = true
                WebViewActivity.start(activity, openNewWebPage)
            }
        }

    }

    fun bind(chapter: StudyChapter) {
        clearItems()
            currentChapter = chapter
        titleView.text = chapter.name
        // Runs with the shared user study status before contentSize, completeContentCount and
        // contentMap are read below.
        chapter.groupContent(VipStudyViewModel.getShare().userStudyStatus)
        val totalCount = chapter.contentSize
        progressMedal.setMaxProgress(totalCount)
        progressMedal.setCurProgress(chapter.completeContentCount)
        // With 3 of 10 done, the text is "3/10". The first span covers "3" at 13dp (true means dip
        // units). The second span colours "/10" with infoTextColor.
        val progressInfoText = SpannableString(chapter.completeContentCount.toString() + "/" + totalCount)
        progressInfoText.setSpan(AbsoluteSizeSpan(13, true), 0, progressInfoText.indexOf("/"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        progressInfoText.setSpan(ForegroundColorSpan(infoTextColor), progressInfoText.indexOf("/"), progressInfoText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        this.progressInfoView.text = progressInfoText

        bindContent(chapter)

    }

    private fun bindContent(chapter: StudyChapter) {
        // Ignores which row fired and refreshes every row, so a state change in one row shows in
        // all of them.
        val listener:(StudyItemViewHolder)-> Unit = { _ ->
            itemHolders.forEach { it.value.refreshState() }
        }

        //课前学习-----------------------------
        val beforeStudies = chapter.contentMap["preStudy"] as ArrayList<StudyChapterContent>?
        if (beforeStudies!=null && beforeStudies.size>0){
            // The supplier reads currentChapter when it is called, not when the row is created.
            val beforeStudyItem = StudyItemViewHolder.create(studyItemListView,listener){
                currentChapter!!
            }
            itemHolders.add(NameValuePair("preStudy",beforeStudyItem))
            studyItemListView.addView(beforeStudyItem.getRootView())
            // The group title comes from the first item's labelText. The !! throws if that label
            // is null.
            val beforeStudyGroup = ChapterGroup(beforeStudies[0].labelText!!,beforeStudies)
            beforeStudyItem.bind(beforeStudyGroup)
        }
        //课后作业----------------------------
        val afterHomeworks = chapter.contentMap["homework"] as ArrayList<StudyChapterContent>?
        if (afterHomeworks!=null && afterHomeworks.size>0){
            val afterStudyItem = StudyItemViewHolder.create(studyItemListView,listener){
                currentChapter!!
            }
            itemHolders.add(NameValuePair("homework",afterStudyItem))
            studyItemListView.addView(afterStudyItem.getRootView())
            val afterStudyGroup = ChapterGroup(afterHomeworks[0].labelText!!,afterHomeworks)
            afterStudyItem.bind(afterStudyGroup)

        }
        //课后巩固---------------------------
        val achieves = chapter.contentMap["consolidate"] as ArrayList<StudyChapterContent>?
        if (achieves!=null && achieves.size>0){
            val achieveItem = StudyItemViewHolder.create(studyItemListView,listener){
                currentChapter!!
            }
            itemHolders.add(NameValuePair("consolidate",achieveItem))
            studyItemListView.addView(achieveItem.getRootView())
            val achieveGroup = ChapterGroup(achieves[0].labelText!!,achieves)
            achieveItem.bind(achieveGroup)

        }
        // Choice order: a row that is already active, else the "homework" row, else the first row.
        // For example, with preStudy and consolidate rows and neither active, preStudy is
        // activated.
        if (itemHolders.isNotEmpty()){
            var selectItem =itemHolders.find { it.value.isActive() }
            if (selectItem ==null){
                selectItem = itemHolders.find { it.name== "homework" }
            }
            if (selectItem == null){
                selectItem = itemHolders[0]
            }
            selectItem.value.activate()
        }

        studyItemListView.requestLayout()

    }
    fun getCardView(): CustomCardView {
        return cardView
    }

    /**
     * bind() calls this first, so a recycled holder does not stack new rows on old ones.
     */
    fun clearItems() {
        studyItemListView.removeAllViews()
        itemHolders.clear()
    }
}
