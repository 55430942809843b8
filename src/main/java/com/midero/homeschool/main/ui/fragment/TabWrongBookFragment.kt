/*
 * Hosts the wrong-question web page in a CustomWebView and maps the page's numeric action ids to
 * native screens and dialogs. onDelayedLayout does the setup in order: it registers the web view
 * with the lifecycle, prepares the pull-refresh loading animation, installs the event handler and
 * only then loads the URL, so no page action can arrive before a handler exists. Data flows back
 * to the page through webViewHelper.callJsFunction, on every resume and after a grade change. A
 * grade change runs through a chain of callbacks: a grade dialog, a user update, an EventBus
 * PagePosition event and a JS refresh.
 */
package com.midero.homeschool.main.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieListener
import com.google.gson.JsonObject
import com.midero.homeschool.R
import com.midero.homeschool.bindView
import com.midero.homeschool.discovery.ui.activity.OftenUseBookListActivity
import com.midero.homeschool.imageprocess.ui.activity.CameraActivity
import com.midero.homeschool.main.bean.WebBaseData
import com.midero.homeschool.main.ui.activity.SearchBookAct
import com.midero.homeschool.main.ui.view.CustomWebView
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.main.webengine.WebViewHelper
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.user.SelectDialogHelper
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.UserInfo
import com.midero.homeschool.util.EventBusHelper
import com.midero.homeschool.view.PullRefreshView
import com.midero.homeschool.view.SelectDialogView
import com.midero.toolkit.util.toJsonString
import com.midero.toolkit.view.BaseRecyclerView
import chapter.PagePosition

/**
 * 错题本首页
 */
class TabWrongBookFragment : BaseTabFragment() {

    val pullRefreshView: PullRefreshView by bindView(R.id.pullRefreshView)
    val pullAnimView: LottieAnimationView by bindView(R.id.pullAnimView)
    val webContent: CustomWebView by bindView(R.id.webContent)

    /**
     * Created on first access, so it needs baseActivity and the bound webContent to exist by then;
     * both onDelayedLayout and onResume touch it.
     */
    private val webViewHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        WebViewHelper(baseActivity, webContent)
    }

    init {
        // The same value 4 is passed as the second PagePosition argument after a grade change.
        tabIndex = 4
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        bundle: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_tab_wrong_book, container, false)
        return rootView
    }

    override fun onDelayedLayout() {
        super.onDelayedLayout()
        // webContent is added as a lifecycle observer, so it receives this fragment's lifecycle
        // events.
        lifecycle.addObserver(webContent)
        // Dragging is turned off, so the refresh view is not pulled by touch; the code here only
        // collapses it in response to an action from the page.
        pullRefreshView.setDragEnabled(false)
        // -1 makes Lottie repeat the animation without end.
        pullAnimView.repeatCount = -1
        // The composition loads asynchronously, and the view gets it only when onResult fires.
        LottieCompositionFactory.fromAsset(requireContext(), "AeAnimation/LoadingHula.json")
            .addListener(object : LottieListener<LottieComposition> {
                override fun onResult(comp: LottieComposition) {
                    pullAnimView.setComposition(comp)
                }
            })

        webViewHelper.setEventUIHandler(object : WebViewContract.IEventUIHandler() {
            override fun passDataToApp(actionId: Int, data: JsonObject?): String {
                when (actionId) {
                    64 -> { // pullrefresh收缩完成
                        // Posting with zero delay runs collapse on the handler's message queue
                        // instead of inside the JS callback.
                        handler.postDelayed({
                            pullRefreshView.collapse()
                        }, 0L)
                    }
                    114 -> {
                        OftenUseBookListActivity.start(baseActivity)
                    }
                    113 -> {
                        val userInfo = UserBiz.getInstance().getCurrentUserInfo()
                        // Falls back to grade 1 when there is no current user info or no grade.
                        val grade = userInfo?.grade ?: 1
                        SelectDialogHelper.showGradeDialog(
                            baseActivity, grade,
                            object : SelectDialogView.SelectListener {
                                override fun onOptionSelected(option: BaseRecyclerView.ValueHolder<String, Boolean>?) {
                                    // The position the user picked in the dialog is used directly
                                    // as the new grade value.
                                    val o = option?.position!!
                                    baseActivity.showLoadingDialog()
                                    UserBiz.getInstance().modifyUserGrade(
                                        baseActivity,
                                        o
                                    ) {
                                        // Runs when modifyUserGrade invokes its completion lambda;
                                        // it closes the loading dialog, posts the new position for
                                        // tab 4, then pushes regenerated base data to the page.
                                        baseActivity.dismissLoadingDialog()
                                        EventBusHelper.postEvent(PagePosition(o, 4))
                                        webViewHelper
                                            .callJsFunction(
                                                50,
                                                WebBaseData.generate(baseActivity).toJsonString(true)
                                            )
                                    }
                                }

                                override fun onOptionsSelected(options: ArrayList<BaseRecyclerView.ValueHolder<String, Boolean>>) {
                                }
                            })
                    }
                    110 -> {
                        SearchBookAct.start(baseActivity)
                    }
                    112 -> {
                        CameraActivity.launch(baseActivity)
                    }
                }
                // The page gets an empty string back for every action id, including ids that no
                // branch handles.
                return ""
            }

        })
        webContent.loadUrl(AppConfig.getWrongQuesWebUrl())
    }

    override fun onUserInfoChanged(info: UserInfo?) {
    }

    override fun onResume() {
        super.onResume()
        // Sends freshly generated base data on each resume, so the page reflects any change made
        // on other screens.
        webViewHelper.callJsFunction(
            60,
            WebBaseData.generate(baseActivity).toJsonString(true)
        )
    }

    override fun onLoaded(bundle: Bundle?) {
        super.onLoaded(bundle)
    }
}
