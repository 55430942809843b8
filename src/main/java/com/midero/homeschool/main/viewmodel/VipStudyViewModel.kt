/*
 * Runs the VIP study tab. It loads a subject's chapter tree from the server, picks which chapter
 * and content to show, and opens a content item in the matching native screen or web page. It also
 * redeems VIP cards and trial cards and shows an expiry or trial-days bubble. Selection state
 * lives in one lazily created VipStudyShare held by the companion: subject data, the chapter map,
 * the current chapter and content, and VIP status. Static helpers such as openStudyPoint and every
 * view model instance therefore read and write the same data. The usual order is
 * checkTaskEditionStatus to settle the edition, then loadSubjectData to fill the share and select
 * a chapter, then openStudyContent to check login and VIP status and dispatch by content type.
 */
package com.midero.homeschool.main.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import chapter.ChapterFlagHolder
import chapter.LoginSuccessEvent
import com.daasuu.bl.ArrowDirection
import com.daasuu.bl.BubbleLayout
import com.google.gson.JsonObject
import com.midero.homeschool.App
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.postDelayed2
import com.midero.homeschool.main.bean.StudyChapter
import com.midero.homeschool.main.bean.StudyChapterContent
import com.midero.homeschool.main.bean.TaskEditionStatus
import com.midero.homeschool.main.bean.UserStudyStatus
import com.midero.homeschool.main.bean.VipStudyData
import com.midero.homeschool.main.bean.VipStudyShare
import com.midero.homeschool.main.biz.ReportBiz
import com.midero.homeschool.main.ui.SubjectTheme
import com.midero.homeschool.main.ui.activity.NewWordPreviewActivity
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.oralcalculation.model.OcPracticePreInfo
import com.midero.homeschool.oralcalculation.ui.activity.OcPracticeActivity
import com.midero.homeschool.prestudy.ui.MathPrepareActivity
import com.midero.homeschool.prestudy.ui.VideoInterestingActivity
import com.midero.homeschool.reading.ui.activity.ReadListActivity
import com.midero.homeschool.recite.ui.activity.ReciteListActivity
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.user.GradeEnum
import com.midero.homeschool.user.GradeOptHelper
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.VipStatus
import com.midero.homeschool.user.ui.activity.LoginActivity
import com.midero.homeschool.user.ui.fragment.VipGetCardDialogFragment
import com.midero.homeschool.user.viewmodel.MyAccountViewModel
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.util.net.HttpRequester
import com.midero.homeschool.util.net.NetResultEntity
import com.midero.homeschool.util.showToast
import com.midero.toolkit.thirdparty.reactivex.RxErrorThrowable
import com.midero.toolkit.thirdparty.reactivex.RxHelper
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.midero.toolkit.util.DateHelper
import com.midero.toolkit.util.JsonHelper
import com.midero.toolkit.util.dpToPx
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import http.NameValuePair
import preference.PreferenceHelper
import java.util.ArrayList
import kotlin.LazyThreadSafetyMode

class VipStudyViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Edition status from the last successful requestTaskEditionStatus or from
     * setTaskEditionStatus; clearFlowSetting does nothing while this is null.
     */
    private var taskEditionStatus: TaskEditionStatus? = null
    /**
     * Read and written only inside subjectThemeLock, through getSubjectTheme and setSubjectTheme.
     */
    private var subjectTheme: SubjectTheme = SubjectTheme.LANGUAGE
    private val subjectThemeLock = Any()
    private val gradeOptHelper = GradeOptHelper()
    /**
     * The bubble this instance has on screen. It is set after showAtLocation and cleared by the
     * popup's dismiss listener, so showDiscountBubble can refuse to stack a second bubble.
     */
    @Volatile private var bubblePopup: PopupWindow? = null
    private val bubbleLock = Any()
    companion object {
        // One VipStudyShare for the whole process, created on first use. Static helpers and view
        // model instances all go through it, so loadSubjectData in one instance changes what
        // openStudyPoint or reportStudyAction read later.
        private val SHARE: VipStudyShare by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { VipStudyShare() }
        fun getShare(): VipStudyShare = SHARE

        /** The VIP card artwork of a subject by its name: Chinese or maths, else a plain white background. */
        fun getSubjectImageId(subjectName: String): Int = when (subjectName) {
            com.midero.homeschool.user.SubjectEnum.CHINESE.subjectName -> R.mipmap.card_get_chinese
            com.midero.homeschool.user.SubjectEnum.MATH.subjectName -> R.mipmap.card_get_math
            else -> R.color.white
        }

        // Report actions of the VIP icon on the study tab (see reportStudyAction).
        const val ACTION_CARD_OPEN_VIP_HOMEPAGE = "会员首页"
        const val ACTION_CARD_VIEW_OPEN_VIP_PAGE = "开通会员"

        /**
         * 获取当前学科名称, 未设置时读取上次使用的学科
         */
        @Synchronized
        fun getCurSubjectName(ctx: Context): String {
            // An empty name means no subject was chosen in this process yet. The stored last
            // subject, or the default when none is stored, is then cached in the share so later
            // calls skip the preference read.
            if (getShare().curSelSubjectName.isEmpty()) {
                getShare().curSelSubjectName =
                    PreferenceHelper.get(ctx, "LAST_USE_SUBJECT_NAME", "语文") as String
            }
            return getShare().curSelSubjectName
        }

        // 非 assistant 内容, 或以模式 2 打开时需要登录及会员校验
        private fun checkLoginNeed(content: StudyChapterContent, index: Int): Boolean =
            "assistant" != content.type || 2 == index

        // Redeems a card code behind a loading dialog. complete gets the reply, or null on
        // failure, before any success handling. On success the VIP status is fetched again and a
        // success card is shown: subjectType 1 picks the Chinese artwork, 2 the maths artwork, and
        // any other value a white background.
        fun applyVipCode(
            baseActivity: BaseActivity,
            code: String?,
            subjectType: Int,
            complete: ((NetResultEntity?) -> Unit)?
        ) {
            // requestVipCode calls back on both success and failure, and the callback dismisses
            // this dialog first in either case.
            baseActivity.showLoadingDialog()
            requestVipCode(baseActivity, code) { entity: NetResultEntity? ->
                baseActivity.dismissLoadingDialog()
                complete?.invoke(entity)
                if (entity != null && entity.isSuccess) {
                    UserBiz.getInstance().checkVipStatus(baseActivity)
                    val builder = VipGetCardDialogFragment.CardContent()
                    builder.imageId = (
                        when (subjectType) {
                            1 -> R.mipmap.card_get_chinese_succeed
                            2 -> R.mipmap.card_get_math_succeed
                            else -> R.color.white
                        }
                    )
                    VipGetCardDialogFragment.show(baseActivity, builder)
                }
            }
        }

        /**
         * Claims the experience card learningVipId; a successful claim fetches the VIP status again.
         * complete gets the parsed reply, or null when the request fails.
         */
        fun receiveExperienceCard(
            activity: BaseActivity,
            learningVipId: String,
            style: Int,
            complete: ((NetResultEntity?) -> Unit)?
        ) {
            // The card id and style go in a JSON body; a successful reply refreshes VIP status
            // before complete runs, so complete can already see the new status once that check has
            // finished.
            RxHelper.execute({
                val json = JsonObject()
                json.addProperty("learningVipId", learningVipId)
                json.addProperty("style", style)
                val resp = HttpRequester.RequestBuilder(activity, AppConfig.vipExperienceUrl())
                    .setService("go-discovery")
                    .setMethod(2)
                    .setJsonBody(json.toString())
                    .execute()
                NetResultEntity.parse(resp)
            }, RxObserver<NetResultEntity>({
                if (it.isSuccess) {
                    UserBiz.getInstance().checkVipStatus(activity)
                }
                complete?.invoke(it)
            }, {
                complete?.invoke(null)
            }))
        }

        /**
         * Redeems a study-card code; complete gets the parsed reply, or null when the request fails.
         */
        private fun requestVipCode(activity: BaseActivity, code: String?, complete: (NetResultEntity?) -> Unit) {
            RxHelper.execute({
                val resp = HttpRequester.RequestBuilder(activity, AppConfig.studyCardDiscountUrl())
                    .setService("go-discovery")
                    .setMethod(3)
                    .setParameters(listOf(NameValuePair("cdKey", code ?: "")))
                    .execute()
                NetResultEntity.parse(resp)
            }, RxObserver<NetResultEntity>({ complete(it) }, { complete(null) }))
        }

        fun getCardBgRes(subject: String): Int {
            // findSubjectTypeByName turns the subject name into a type number; types 1 and 2 get
            // their preferential card artwork and any other type a white background.
            return when (VipStatus.findSubjectTypeByName(subject)) {
                1 -> R.mipmap.card_preferential_chinese
                2 -> R.mipmap.card_preferential_math
                else -> R.color.white
            }
        }

        // Appends the four pairs with no separator before the first one, so url must already end
        // where a parameter can begin. For example, "x?" with ids s1, c2, k3 and title Unit gives
        // "x?learningServerId=s1&learningListId=c2&contentId=k3&labelName=Unit". Values are
        // appended as they are, and a null title becomes empty.
        fun buildContentUrl(
            activity: BaseActivity,
            url: String,
            learningServerId: String,
            learningListId: String,
            contentId: String
        ): String {
            return StringBuilder(url).append("learningServerId=").append(learningServerId)
                .append("&").append("learningListId=").append(learningListId)
                .append("&").append("contentId=").append(contentId)
                .append("&").append("labelName=").append(activity.currentTitle ?: "").toString()
        }

        // Opens the share's current content. checkVipStatus allows one VIP status fetch before the
        // check. index picks the mode: 2 opens teacher reading for assistant content, and any
        // other value opens homework checking. Callers set curSelContent first, as
        // openStudyContent does.
        fun openStudyPoint(activity: BaseActivity, checkVipStatus: Boolean = true, index: Int = 1) {
            val studySubject = getShare().studySubject
            val curSelChapter = getShare().curSelChapter
            val curSelContent = getShare().curSelContent
            // All three selections are needed to build the ids below; with any missing, nothing
            // opens and nothing is reported.
            if (studySubject == null || curSelChapter == null || curSelContent == null) {
                return
            }
            // Only assistant content opened in a mode other than 2 skips the VIP checks below;
            // every other item needs a known and valid membership.
            if (checkLoginNeed(curSelContent, index)) {
                // With no status loaded yet, the status is fetched and this method runs again with
                // checkVipStatus false. That retry cannot fetch again, so it either proceeds or
                // shows the toast below.
                if (checkVipStatus && UserBiz.getInstance().getVipStatusLiveData().value == null) {
                    UserBiz.getInstance().checkVipStatus(activity) { _: VipStatus ->
                        activity.postDelayed2({ openStudyPoint(activity, false, index) }, 0L)
                    }
                    return
                }
                if (getShare().vipMemberStatus == null) {
                    activity.showToast(activity.resources.getString(R.string.no_vip_mem_data_str))
                    return
                }
                val vipMemberStatus = getShare().vipMemberStatus!!
                // An expired or missing membership shows the card dialog instead of the content;
                // its artwork follows the current subject through getCardBgRes.
                if (!vipMemberStatus.valid) {
                    val builder = VipGetCardDialogFragment.CardContent()
                    builder.imageId = getCardBgRes(getCurSubjectName(activity))
                    builder.listener = object : VipGetCardDialogFragment.OnCardActionListener {
                        override fun onClick() {
                            // Read again at click time, so a status that turned null while the
                            // dialog was open makes the click do nothing.
                            val memberStatus = getShare().vipMemberStatus ?: return
                            MyAccountViewModel.openWebPage(
                                activity,
                                WebViewContract.OpenNewWebPage(),
                                AppConfig.vipCardUrl,
                                memberStatus.name ?: "",
                                UserBiz.getInstance().getGrade(activity)
                            )
                        }
                    }
                    VipGetCardDialogFragment.show(activity, builder)
                    return
                }
            }
            // Missing ids become empty strings, so web URLs still carry every parameter name.
            val learningServerId = studySubject.learningServerId ?: ""
            val learningListId = curSelChapter.id ?: ""
            val contentId = curSelContent.id ?: ""
            var page: WebViewContract.OpenNewWebPage? = null
            // Native types start their screen at once. Web types only fill page, which is opened
            // after the when. An unmatched type opens nothing, and videoPreview is the only
            // matched type that reports no action.
            when (curSelContent.type) {
                "mathPreview" -> {
                    MathPrepareActivity.start(activity, learningListId, contentId)
                    reportStudyAction(activity, "新课预热")
                }
                "textPreview" -> {
                    page = WebViewContract.OpenNewWebPage()
                    page.url = buildContentUrl(activity, AppConfig.textPreviewUrl, learningServerId, learningListId, contentId)
                    page.titleBarVisible = false
                }
                "videoPreview" -> {
                    VideoInterestingActivity.start(activity, learningListId, contentId)
                }
                "wordRead" -> {
                    page = WebViewContract.OpenNewWebPage()
                    page.url = buildContentUrl(activity, AppConfig.wordReadUrl, learningServerId, learningListId, contentId)
                    page.titleBarVisible = false
                    reportStudyAction(activity, "字词测评")
                }
                "wordPreview" -> {
                    NewWordPreviewActivity.start(activity)
                    reportStudyAction(activity, "字词预习")
                }
                "textReading" -> {
                    ReadListActivity.start(activity, learningListId, contentId)
                    reportStudyAction(activity, "课文朗读")
                }
                "examination" -> {
                    // The template's {productId} and {catalogId} placeholders are replaced by the
                    // content's productId and targetId, each empty when null; the usual query
                    // pairs are then appended by buildContentUrl.
                    val url = AppConfig.examinationUrl
                        .replace("{productId}", curSelContent.productId ?: "")
                        .replace("{catalogId}", curSelContent.targetId ?: "")
                    page = WebViewContract.OpenNewWebPage()
                    page.url = buildContentUrl(activity, url, learningServerId, learningListId, contentId)
                    page.titleBarVisible = false
                    reportStudyAction(activity, "试卷测练")
                }
                "oralCalculation" -> {
                    val info = OcPracticePreInfo()
                    info.learningListId = learningListId
                    info.contentId = contentId
                    OcPracticeActivity.startPractice(activity, info)
                    reportStudyAction(activity, "口算速练")
                }
                "assistant" -> {
                    val baseUrl: String
                    val action: String
                    // Mode 2 is also the case checkLoginNeed treats as needing login and VIP, so
                    // teacher reading is checked while homework checking is not.
                    if (2 == index) {
                        baseUrl = AppConfig.teacherReadUrl
                        action = "老师读题"
                    } else {
                        baseUrl = AppConfig.homeworkCheckUrl
                        action = "作业检查"
                    }
                    val url = baseUrl
                        .replace("{productId}", curSelContent.productId ?: "")
                        .replace("{catalogId}", curSelContent.targetId ?: "")
                    page = WebViewContract.OpenNewWebPage()
                    page.url = buildContentUrl(activity, url, learningServerId, learningListId, contentId)
                    page.titleBarVisible = false
                    reportStudyAction(activity, action)
                }
                "textRecite" -> {
                    ReciteListActivity.start(activity, learningListId, contentId)
                    reportStudyAction(activity, "背诵测评")
                }
                "exercise" -> {
                    page = WebViewContract.OpenNewWebPage()
                    page.url = buildContentUrl(activity, AppConfig.exerciseUrl, learningServerId, learningListId, contentId)
                    page.titleBarVisible = false
                    reportStudyAction(activity, "强化练习")
                }
                else -> {
                }
            }
            // Every web page opened here asks for a refresh.
            if (page != null) {
                page.refresh = true
                WebViewActivity.start(activity, page)
            }
        }

        // Sends an app_action record for action. It carries the user id, current time, subject, a
        // 1 or 0 VIP flag, grade and current chapter name.
        fun reportStudyAction(activity: BaseActivity, action: String) {
            val ctx = activity.applicationContext
            // Posted with zero delay, so the record is built on a later turn and reads the share
            // as it is then, not as it was when the caller ran.
            ctx.postDelayed2({
                val userInfo = UserBiz.getInstance().getCurrentUserInfo()
                val vipMemberStatus = getShare().vipMemberStatus
                val curSelChapter = getShare().curSelChapter
                val json = JsonObject()
                json.addProperty("index", "app_action")
                // A missing user is reported with id "0" instead of leaving the field out.
                json.addProperty("user_id", userInfo?.userId ?: "0")
                json.addProperty("time", System.currentTimeMillis())
                json.addProperty("action", action)
                json.addProperty("subject", getCurSubjectName(ctx))
                json.addProperty("vip", if (vipMemberStatus != null && vipMemberStatus.isVip) 1 else 0)
                json.addProperty("grade", UserBiz.getInstance().getGrade(ctx))
                json.addProperty("catalog_name", curSelChapter?.name ?: "")
                ReportBiz.reportData(ctx, json)
            }, 0L)
        }

        /**
         * 提交当前选中内容的学习状态, 成功返回结果, 失败时不回调
         */
        @SuppressLint("CheckResult")
        fun syncVipStudyInfo(ctx: Context, complete: (NetResultEntity) -> Unit) {
            // All three ids must be present, otherwise no request is made and complete is never
            // called.
            val learningServerId = getShare().studySubject?.learningServerId
            val learningListId = getShare().curSelChapter?.id
            val contentId = getShare().curSelContent?.id
            if (learningServerId != null && learningListId != null && contentId != null) {
                Observable.just("").map {
                    val resp = HttpRequester.RequestBuilder(ctx, AppConfig.studyContentStatusUrl)
                        .setService("go-discovery")
                        .setMethod(3)
                        .setParameters(
                            listOf(
                                NameValuePair("learningServerId", learningServerId),
                                NameValuePair("learningListId", learningListId),
                                NameValuePair("contentId", contentId)
                            )
                        )
                        .execute()
                    NetResultEntity.parse(resp)
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ complete.invoke(it) }, { })
            }
        }

    }

    /**
     * Returns the first chapter that is not a level-1 entry and has content. If the list exists
     * but nothing matches, first throws; inside loadSubjectData's chain that goes to the error
     * callback.
     */
    private fun findFirstStudyChapter(): StudyChapter? {
        val chapterList = getShare().studySubject?.chapterlist ?: return null
        return chapterList.first { it != null && !it.isLevel1 && it.contentSize > 0 }
    }

    /**
     * Selects the first non-level-1 chapter in the unit of the list's first chapter. Its content
     * is taken from the first non-empty stage, tried in the order homework, preStudy, consolidate.
     */
    private fun selectDefaultChapter() {
        // Expects studySubject, its chapter list and that list's first entry to be set, as
        // loadSubjectData guarantees before calling.
        val firstLevelContentId = getShare().studySubject!!.chapterlist!![0]!!.serialLvl1
        val chapterList: ArrayList<StudyChapter>? = getShare().studySubject!!.chapterMap[firstLevelContentId]

        chapterList?.forEach { studyChapter ->
            if (studyChapter.isLevel1) {
                return@forEach
            }
            // contentMap is read right after this, so the chapter's content is grouped with the
            // user's status first.
            studyChapter.groupContent(getShare().userStudyStatus)
            //依次查找 homework、preStudy、consolidate 阶段的内容
            var contentList = studyChapter.contentMap["homework"]
            if (contentList == null || contentList.size == 0) {
                contentList = studyChapter.contentMap["preStudy"]
            }
            if (contentList == null || contentList.size == 0) {
                contentList = studyChapter.contentMap["consolidate"]
            }
            if (contentList != null && contentList.size > 0) {
                getShare().curSelContent = contentList[0]
            }
            // The chapter is selected even when no stage has content; in that case curSelContent
            // keeps whatever value it had.
            getShare().setCurSelChapter(studyChapter, ChapterFlagHolder(studyChapter, true))
            return
        }
    }

    /**
     * Restores the chapter recorded in userStudyStatus through lastContentLv1 and lastContentLv2,
     * and the content matching lastContentId inside it.
     */
    private fun selectLastStudiedChapter() {
        val chapterMap = getShare().studySubject!!.chapterMap
        val lastLv1 = getShare().userStudyStatus!!.lastContentLv1

        // No unit under lastContentLv1 leaves the selection untouched; loadSubjectData then falls
        // back to selectDefaultChapter.
        val chapterList = chapterMap[lastLv1] ?: return
        for (chapter in chapterList) {
            if (getShare().userStudyStatus!!.lastContentLv2 != chapter.serialLvl2 || chapter.contentList == null) {
                continue
            }
            for (content in chapter.contentList!!) {
                if (content == null) {
                    continue
                }
                if (content.id == getShare().userStudyStatus!!.lastContentId) {
                    getShare().curSelContent = content
                    // Leaves only the content loop; the return below ends the chapter search once
                    // the first chapter with the right serialLvl2 and a content list is handled.
                    break
                }
            }
            // Selected even when lastContentId was not found in it; loadSubjectData sees the null
            // content and falls back to selectDefaultChapter.
            getShare().setCurSelChapter(chapter, ChapterFlagHolder(chapter, true))
            return
        }
    }

    /**
     * Decides how to load the tab. A grade the app does not support is changed first; then, for
     * primary grades only, the server's edition status picks a callback. reqSubjectData gets an
     * edition to load, showTaskEditionSelUi gets the status when the user must choose, and
     * showUpdateFlowUi runs as well when the status asks for a dialog.
     */
    fun checkTaskEditionStatus(
        activity:BaseActivity,
        reqSubjectData:(edition:String?)->Unit,
        showTaskEditionSelUi:(TaskEditionStatus?)->Unit,
        showUpdateFlowUi:()->Unit
    ) {
        fun checkStatusFunc() {
            val g = UserBiz.getInstance().getGrade(activity)
            if (GradeOptHelper.isPrimary(g)) {
                // A failed request gives null, and then no callback runs at all.
                requestTaskEditionStatus {
                    if (it != null) {
                        taskEditionStatus = it
                        if (it.defaultSelected) {
                            // A logged-in user's edition is known to the server, so null is
                            // passed; a logged-out user's locally saved edition is passed instead,
                            // possibly empty.
                            if (UserBiz.getInstance().isLoggedIn()) {
                                reqSubjectData.invoke(null)
                            } else {
                                val edition = PreferenceHelper.get(
                                    getApplication<Application>(),
                                    EditionSettingViewModel.subjectReferenceBookKey(getCurSubjectName()),
                                    ""
                                ) as String?
                                reqSubjectData.invoke(edition)
                            }
                        } else {
                            showTaskEditionSelUi.invoke(it)
                        }
                        // Independent of defaultSelected, so showUpdateFlowUi can run after either
                        // of the two callbacks above.
                        if (it.showDialog) {
                            showUpdateFlowUi.invoke()
                        }
                    }
                }

            }
        }
        val g = UserBiz.getInstance().getGrade(activity)
        // Unsupported grades go through changeGrade, and the status check runs only from its
        // callback.
        if (GradeEnum.isAppSupport(g)) {
            checkStatusFunc()
        } else{
            gradeOptHelper.changeGrade(activity) { _, _ ->
                checkStatusFunc()
            }
        }
    }
    /**
     * Fetches the edition status for the current grade and subject, then adjusts defaultSelected
     * from the locally saved edition before complete gets it on the observer's side.
     */
    private fun requestTaskEditionStatus(complete:(TaskEditionStatus?)->Unit){
        RxHelper.execute({
            val curSubject = getCurSubjectName()

            val grade = UserBiz.getInstance().getGrade(getApplication<App>())
            val resp = HttpRequester.RequestBuilder(getApplication<App>(), AppConfig.taskEditionStatusUrl)
                .setService("go-discovery")
                .setMethod(1)
                .setParameters(
                    listOf(
                        NameValuePair("grade", grade.toString()),
                        NameValuePair("subject", curSubject)
                    )
                )
                .execute()
            val netR = NetResultEntity.parse(resp)
            val d = JsonHelper.fromJsonElement(TaskEditionStatus::class.java, netR.data)
            if(d != null){
                val selEditionName = PreferenceHelper.get(
                    getApplication<Application>(),
                    EditionSettingViewModel.subjectReferenceBookKey(curSubject),
                    ""
                ) as String
                // Logged out: the server's flag is replaced by whether an edition is saved
                // locally, so a saved edition alone counts as selected.
                if (!UserBiz.getInstance().isLoggedIn()){
                    d.defaultSelected = selEditionName.isNotEmpty()
                } else if (selEditionName.isNotEmpty()) {
                    // 已登录时本地保存的版本提交到服务器后清除
                    PreferenceHelper.remove(getApplication<Application>(), EditionSettingViewModel.subjectReferenceBookKey(curSubject))
                    // Logged in with a local edition: the local key was just removed, and if the
                    // server had no selection the saved edition is submitted, with success
                    // deciding defaultSelected.
                    if (!d.defaultSelected) {
                        d.defaultSelected = EditionSettingViewModel.requestReferenceBookDetail(getApplication<Application>(), selEditionName).isSuccess
                    }
                }
            }
            // A reply without data becomes an error, so complete gets null through the error
            // callback.
            d ?: throw RxErrorThrowable("data is null ")
        }, RxObserver<TaskEditionStatus>({
            complete.invoke(it)
        }, {
            complete.invoke(null)
        }))
    }

    fun getTaskEditionStatus():TaskEditionStatus?{
        return taskEditionStatus
    }

    @SuppressLint("CheckResult")
    fun loadSubjectData(
        edition:String?,
        complete:(()->Unit)?
    )  {
        // Cleared before the request, so the tab sees empty selection state until the chain
        // finishes.
        getShare().clearAll()
        val curSubject = getCurSubjectName()
        UserBiz.getInstance().getGrade(getApplication<App>())
        Observable.just("")
            .map {
                val params = mutableListOf(NameValuePair("subject", curSubject))
                // An empty or null edition leaves learningServerId out and lets the server choose.
                if (!edition.isNullOrEmpty()) {
                    params.add(NameValuePair("learningServerId", edition))
                }
                val resp = HttpRequester.RequestBuilder(getApplication<App>(), AppConfig.studySubjectDataUrl)
                    .setService("go-discovery")
                    .setMethod(1)
                    .setParameters(params)
                    .execute()
                NetResultEntity.parse(resp)
            }
            .map { result: NetResultEntity ->
                val data = JsonHelper.fromJsonElement(VipStudyData::class.java, result.data)
                if (data != null) {
                    getShare().vipStudyData = data
                    val userStudyStatus = data.userStudyStatus
                    getShare().userStudyStatus = userStudyStatus
                    val studySubject = data.studySubject
                    if (studySubject != null) {
                        // 按一级目录序号分组章节
                        val chapterMap = studySubject.chapterMap
                        // Groups chapters by serialLvl1. Chapters with level-1 numbers 1, 1, 2
                        // give key 1 a list of two and key 2 a list of one.
                        studySubject.chapterlist?.forEach { chapter ->
                            if (chapter == null) {
                                return@forEach
                            }
                            // get returns the stored list or the fresh one; only a fresh list,
                            // which has size 1 after the add, needs put, because stored lists are
                            // changed in place.
                            val list = chapterMap.get(chapter.serialLvl1, ArrayList())
                            list.add(chapter)
                            if (1 == list.size) {
                                chapterMap.put(chapter.serialLvl1, list)
                            }
                        }
                    }
                    getShare().studySubject = studySubject
                    // A lastContentLv1 of 0 means nothing was studied yet. Otherwise the last
                    // studied chapter is restored, with the default as fallback when either
                    // selection is still null.
                    val refDisplayFunc = { uss: UserStudyStatus ->
                        if (uss.lastContentLv1 == 0) {
                            selectDefaultChapter()
                        } else {
                            selectLastStudiedChapter()
                            if (getShare().curSelContent == null || getShare().curSelChapter == null) {
                                selectDefaultChapter()
                            }
                        }
                    }
                    if (studySubject != null) {
                        if (userStudyStatus != null) {
                            refDisplayFunc.invoke(userStudyStatus)
                        } else {
                            // Without any study status the first chapter with content is selected,
                            // and no content is chosen.
                            val chapter = findFirstStudyChapter()
                            getShare().setCurSelChapter(chapter, ChapterFlagHolder(chapter, true))
                        }
                    }
                }
                ""
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RxObserver<String>({
                // complete is passed to each of the observer's three callbacks, so the caller
                // hears back even when the request or parsing fails.
                complete?.invoke()
            }, {
                complete?.invoke()
            }, {
                complete?.invoke()
            }))
    }

    /**
     * 上一条, 下一条
     * dir 1 下一条
     * dir -1 上一条
     */
    private fun switchChapterByOffset(dir:Int,complete:(Int)->Unit){
        // Moves to the unit dir steps away from the current one and selects its first chapter
        // whose serialLvl2 is not 0. complete gets -1 when the new unit is the first, 0 for a
        // middle one and 1 for the last; moving past either end only shows a toast.
        val app = getApplication<App>()
        val curSelChapter = getShare().curSelChapter
        val subjectData = getShare().studySubject
        if (curSelChapter != null && subjectData != null) {
            val chapterMap = subjectData.chapterMap
            val index = chapterMap.indexOfKey(curSelChapter.serialLvl1)
            val size = chapterMap.size()
            var position = 1
            // Units are addressed by position in chapterMap, not by serialLvl1, so gaps in the
            // numbering do not matter.
            val target = if (dir > 0) index + 1 else index - 1
            if (target < 0) {
                app.showToast("已是第一单元")
            } else if (target < size) {
                val list = chapterMap.valueAt(target)
                if (size == 0) {
                    app.showToast("没有数据")
                    return
                }
                // A unit with no chapter whose serialLvl2 is nonzero leaves the selection
                // unchanged, though complete still reports the position.
                for (chapter in list) {
                    if (chapter.serialLvl2 != 0) {
                        getShare().setCurSelChapter(chapter)
                        break
                    }
                }
                // With three units, target 0 gives -1, target 1 gives 0, and target 2 keeps the
                // initial 1.
                if (target - 1 < 0) {
                    position = -1
                } else if (target + 1 < size) {
                    position = 0
                }
                complete.invoke(position)
            } else {
                app.showToast("已是最后一单元")
            }
        }
    }
    fun goToNextChapter(complete:(Int)->Unit){
        this.switchChapterByOffset(1,complete)
    }

    fun prevChapter(complete:(Int)->Unit) {
        this.switchChapterByOffset(-1,complete)
    }

    /**
     * 回调当前单元是否处于首尾: 第一个参数 -1 表示第一单元, 第二个参数 1 表示最后一单元
     */
    fun checkChapterEdge(complete: (Int, Int) -> Unit) {
        // firstState -1 means the current unit is the first, and lastState 1 means it is the last.
        // With three units and the current unit at position 2 the callback gets (0, 1). Without a
        // map or a chapter it gets (0, 0).
        val curSelChapter = getShare().curSelChapter
        val chapterMap = getShare().studySubject?.chapterMap
        var firstState = 0
        var lastState = 1
        if (chapterMap != null && curSelChapter != null) {
            val index = chapterMap.indexOfKey(curSelChapter.serialLvl1)
            val size = chapterMap.size()
            firstState = if (index - 1 < 0) -1 else 0
            if (index + 1 < size) {
                lastState = 0
            }
        } else {
            lastState = 0
        }
        complete.invoke(firstState, lastState)
    }

    @Synchronized
    fun openStudyContent(activity: BaseActivity,scc:StudyChapterContent,index: Int = 1) {
        // Logged-out users reach only content that checkLoginNeed lets through; everything else
        // goes to login and leaves the selection unchanged.
        if (!UserBiz.getInstance().isLoggedIn() && checkLoginNeed(scc,index)) {
            LoginActivity.navigateToLogin()
            return
        }
        // openStudyPoint reads the content from the share, so it must be stored before the call.
        getShare().curSelContent = scc
        openStudyPoint(activity, index = index)
        // Runs after the screen is started and records the chapter and content just selected,
        // whether or not a page actually opened.
        reportLearningProgress()
        // One second later a LoginSuccessEvent is posted through EventBusHelper, whatever
        // openStudyPoint did.
        getApplication<App>().handler.postDelayed({
            EventBusHelper.postEvent(LoginSuccessEvent())
        },1000)

    }

    /**
     * Keeps the saved subject and the share in step under the key getCurSubjectName reads. This
     * instance method locks the view model, while the companion's getCurSubjectName locks the
     * companion object, a different monitor.
     */
    @Synchronized
    fun saveCurSubjectName(subject: String) {
        PreferenceHelper.put(getApplication<App>(), "LAST_USE_SUBJECT_NAME", subject)
        getShare().curSelSubjectName = subject
    }

    /**
     * Shows the VIP bubble at most once per subject name while the share keeps
     * hasShowBubbleSubject. An expired membership and a trial that is still valid each get their
     * own text; any other status shows nothing.
     */
    fun showVipBubbleIfNeeded(targetView: View,subjectName:String){
        synchronized(bubbleLock){
            if(getShare().hasShowBubbleSubject.contains(subjectName)){
                return
            }
        }
        val status = getShare().vipMemberStatus ?: return
        // isVip with an invalid membership counts as expired.
        if(status.isVip && !status.valid){
            //已过期
            val bubbleSpannableStr = SpannableString("会员已过期")
            // "会员已过期" is 5 characters long, so the span from 2 to 5 colours its last three
            // characters.
            bubbleSpannableStr.setSpan(ForegroundColorSpan(Color.parseColor("#FF5E49")),2,bubbleSpannableStr.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            showDiscountBubble(targetView,bubbleSpannableStr, subjectName)
            return
        }
        // A valid membership whose shape is explicitly not fullVip counts as a trial; a null
        // vipShape or fullVip does not.
        if(status.vipShape?.fullVip?.not() == true && status.valid){
            //试用期
            val now = DateHelper.currentDate().time
            val till = status.validTill
            // Whole days left, with integer division rounding down, treating validTill as epoch
            // milliseconds like Date.time. 36 hours left gives 1.
            val day = (till - now)/1000 /60 /60 /24
            val bubbleSpannableStr = SpannableString("试用期还剩 $day 天")
            // For day 3 the text "试用期还剩 3 天" has 9 characters; the span from 5 to 8 colours " 3 ",
            // so the number stands out and the final character stays plain.
            bubbleSpannableStr.setSpan(ForegroundColorSpan(Color.parseColor("#FF5E49")),5,bubbleSpannableStr.length-1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            showDiscountBubble(targetView,bubbleSpannableStr, subjectName)
        }
    }
    /**
     * Builds and shows the bubble popup under bubbleLock, so two callers cannot both pass the
     * showing check and open two bubbles.
     */
    private fun showDiscountBubble(targetView: View,bubbleSpannableStr:SpannableString, subjectName:String) {
        val bubbleHintString: Spanned
        synchronized(bubbleLock) {
            if (bubblePopup != null && bubblePopup!!.isShowing)
                return
            val context = targetView.context
            val contentView = LayoutInflater.from(context)
                .inflate(R.layout.bubble_vip_member_discount, null)
            val bubbleTxt1View = contentView.findViewById<TextView>(R.id.bubbleTxt1View)
            val bubbleTxt2View = contentView.findViewById<TextView>(R.id.bubbleTxt2View)
            val bubbleView = contentView.findViewById<BubbleLayout>(R.id.bubbleView)
            bubbleTxt1View.text = bubbleSpannableStr
            bubbleHintString = Html.fromHtml(context.getString(R.string.vip_bubble_hint_str))
            bubbleTxt2View.text = bubbleHintString
            val targetLoc = IntArray(2)
            targetView.getLocationInWindow(targetLoc)
            bubbleView.setArrowDirection(ArrowDirection.TOP)
            // The arrow sits by the hint's width plus 12dp, minus the target's width, plus 11dp.
            // With a 300px hint, 6dp and 11dp as 12px and 22px, and an 80px target, that gives 300
            // + 24 - 80 + 22 = 266px.
            val tipsLength = bubbleTxt2View.paint.measureText(bubbleHintString, 0, bubbleHintString.length)
            bubbleView.setArrowPosition(
                tipsLength + 2 * dpToPx(context, 6.0f) - targetView.width + dpToPx(context, 11.0f)
            )
            val popupWindow = PopupWindow(context)
            contentView.setOnClickListener {
                if (popupWindow.isShowing) {
                    popupWindow.dismiss()
                }
            }
            popupWindow.contentView = contentView
            popupWindow.isOutsideTouchable = true
            popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
            popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
            popupWindow.animationStyle = android.R.style.Animation_Dialog
            popupWindow.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    context, R
                        .drawable.popup_window_transparent
                )
            )
            // The popup's left edge lines up with the target's left edge, and its top with the
            // target's bottom, in window coordinates.
            popupWindow.showAtLocation(
                targetView, Gravity.NO_GRAVITY, targetLoc[0],
                targetView.height + targetLoc[1]
            )
            bubblePopup = popupWindow
            popupWindow.setOnDismissListener { bubblePopup = null }
            // The subject is marked only once the bubble has actually been shown, so a refused
            // call above leaves it free to show later.
            getShare().hasShowBubbleSubject.add(subjectName)
        }
    }

    fun setTaskEditionStatus(s:TaskEditionStatus?){
        taskEditionStatus = s
    }

    /**
     * Fire-and-forget on the io scheduler; nothing observes the result and errors are not handled
     * here.
     */
    @SuppressLint("CheckResult")
    private fun reportLearningProgress() {
        Observable.just("").map { source ->
            return@map exec(source)
        }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe()
    }

    /**
     * Posts the current subject id, the chapter's two serial numbers and the content id as the
     * last studied position. It runs only for logged-in users and only when all three selections
     * are set, and returns an empty string for the chain.
     */
    private fun exec(source: String): String {
        val subjectData = getShare().studySubject
        val chapterBean = getShare().curSelChapter
        val content = getShare().curSelContent
        if (subjectData != null && chapterBean != null && content != null) {
            val app = getApplication<App>()
            val json = JsonObject()
            json.addProperty("learningServerId", subjectData.learningServerId)
            json.addProperty("lastContentLv1", chapterBean.serialLvl1)
            json.addProperty("lastContentLv2", chapterBean.serialLvl2)
            json.addProperty("lastContentId", content.id)
            if (UserBiz.getInstance().isLoggedIn()) {
                val request = HttpRequester.RequestBuilder(app, AppConfig.studyProgressUrl)
                    .setService("go-discovery").setMethod(2)
                request.setJsonBody(json.toString()).execute()
            }
        }
        return ""
    }


    fun setSubjectTheme(value: SubjectTheme) {
        synchronized(subjectThemeLock) {
            subjectTheme = value
        }
    }

    fun getSubjectTheme(): SubjectTheme {
        var value: SubjectTheme
        synchronized(subjectThemeLock) {
            value = subjectTheme
        }
        return value
    }


    /**
     * Delegates to the companion method with the application context, so both share the same
     * cached subject.
     */
    @Synchronized
    fun getCurSubjectName(): String {
        return Companion.getCurSubjectName(getApplication<App>())
    }

    /**
     * Clears the edition settings on the server; when the cached status asks for a grade reset,
     * that reset runs first. complete runs only on a successful reply, and nothing happens while
     * taskEditionStatus is null.
     */
    fun clearFlowSetting(complete:()->Unit){
        fun saveSetting(){
            RxHelper.execute({
                EditionSettingViewModel.requestClearCache(getApplication<App>(),true)
            }, RxObserver<NetResultEntity>({
                if (it.isSuccess) {
                    complete.invoke()
                }
            }))
        }
        val app = getApplication<App>()
        taskEditionStatus?.also {
            if(it.resetGrade){
                UserBiz.getInstance().resetGrade(app) {
                    saveSetting()
                }
            }
            else{
                saveSetting()
            }
        }

    }

}
