/*
 * Renders the personal tab: the user's avatar, name and grade, VIP subject badges, and entry
 * points to other screens. The layout is inflated in createContentView. onDelayedLayout then sizes
 * the header, adds shadows, wires clicks and starts listening to scroll and VIP status. Every
 * wired view goes to one clickListener, which picks its action by view id. User info arrives
 * through onUserInfoChanged, and onLoaded asks for a VIP status check.
 */
package com.midero.homeschool.main.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import app.binding.PersonalTabBinding
import app.customerservice.QiyuServiceHelper
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.discovery.ui.activity.ProductFootprintActivity
import com.midero.homeschool.helpcenter.HelpActivity
import com.midero.homeschool.helpcenter.HelpEnum
import com.midero.homeschool.main.ui.activity.CollectionListActivity
import com.midero.homeschool.main.ui.activity.MessageActivity
import com.midero.homeschool.main.ui.activity.SettingActivity
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.studytool.ui.ChineseCharacterDirActivity
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.system.EventTracker
import com.midero.homeschool.user.GradeEnum
import com.midero.homeschool.user.UserBiz
import com.midero.homeschool.user.bean.UserInfo
import com.midero.homeschool.user.bean.VipStatus
import com.midero.homeschool.user.ui.activity.PersonInfoActivity
import com.midero.homeschool.user.viewmodel.MyAccountViewModel
import com.midero.toolkit.util.ViewClickHelper
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.view.RectangleShadowDrawable

/**
 * 个人信息tab
 *
 */
class TabPersonalFragment : BaseTabFragment() {


    /**
     * Assigned in createContentView, so any method that touches it must run after the content view
     * is created.
     */
    lateinit var vBinding: PersonalTabBinding

    /**
     * Scroll offset of 30dp, converted to pixels on first use. Past this offset the title bar is
     * shown.
     */
    private val scrollDistance: Int by lazy( {  baseActivity.dpToPx(30f) } )

    init {
        // Marks this fragment as the tab at index 3 for BaseTabFragment.
        tabIndex = 3
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        vBinding = PersonalTabBinding.inflate(inflater, container, false)
        // Forces the root to fill its container whatever the layout file's own root params say.
        vBinding.root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return vBinding.root
    }

    override fun onDelayedLayout() {
        super.onDelayedLayout()
        var lp = vBinding.headBgColorLayout.layoutParams as ConstraintLayout.LayoutParams
        // Sets the header background's bottom margin to half the VIP card's measured height, so
        // the background stops at the card's middle. For example, a 120px card gives a 60px
        // margin. If the card has not been measured yet, its height is 0 and so is the margin.
        lp.bottomMargin = (vBinding.vipCenterView.height / 2.0f).toInt()
        vBinding.headBgColorLayout.layoutParams = lp

        // Both cards get the same translucent grey shadow with an 8dp radius.
        RectangleShadowDrawable.applyTo(
            view = vBinding.myFavoritesView,
            shadowColor = Color.parseColor("#33A1A1A1"),
            shadowRadius =  baseActivity.dpToPx(8f),
        )
        RectangleShadowDrawable.applyTo(
            view = vBinding.myFootprintView,
            shadowColor = Color.parseColor("#33A1A1A1"),
            shadowRadius =  baseActivity.dpToPx(8f),
        )

        // Nine views are registered here, and each must have a matching id branch in clickListener
        // to do anything.
        with(ViewClickHelper) {
            throttleClick(vBinding.btnBell, clickListener)
            throttleClick(vBinding.btnSetting, clickListener)
            throttleClick(vBinding.itemOnlineCustomerService, clickListener)
            throttleClick(vBinding.itemHelper, clickListener)
            throttleClick(vBinding.vipCenterView, clickListener)
            throttleClick(vBinding.myFavoritesView, clickListener)
            throttleClick(vBinding.myFootprintView, clickListener)
            throttleClick(vBinding.personInfoView, clickListener)
            throttleClick(vBinding.toChineseCharacter, clickListener)
        }

        // Forwards each scroll change so the title bar can react to the vertical offset.
        vBinding.scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            this.handleScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY)
        })

        // Observed with the fragment as lifecycle owner, so the badges are redrawn on every VIP
        // status change while the fragment is active.
        UserBiz.getInstance().getVipStatusLiveData().observe(this){ status ->
            updateVipBadges(status)
        }
    }

    private fun handleScrollChange(
        view: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int
    ) {
        // The title is shown at or beyond scrollDistance and hidden below it. With 30dp = 90px,
        // scrollY 100 shows it and scrollY 50 hides it. The visibility checks skip setting a state
        // the view already has. INVISIBLE keeps the title's space in the layout.
        if (scrollY >= scrollDistance) {
            if ( vBinding.titleView.visibility != View.VISIBLE ) {
                vBinding.titleView.visibility = View.VISIBLE
            }
        } else if ( View.INVISIBLE != vBinding.titleView.visibility ) {
            vBinding.titleView.visibility = View.INVISIBLE
        }
    }

    private fun  updateVipBadges(status: VipStatus?) {
        // All badges are hidden first, so only currently valid VIPs end up visible. A null status
        // or an empty list leaves them all hidden.
        vBinding.ivChinese.visibility = View.GONE
        vBinding.ivMath.visibility = View.GONE
        vBinding.ivMistake.visibility = View.GONE
        status?.learningVips?.let { vips ->
            if ( vips.isNullOrEmpty() ) {
                // This is a non-local return out of updateVipBadges itself, after the badges have
                // already been cleared.
                return
            }
            vips.forEach { vip ->
                if ( !vip.valid ) {
                    // Skips invalid entries and moves on to the next VIP in the list.
                    return@forEach
                }
                // Style 1 shows the Chinese badge and style 2 the Math badge. Any other style
                // changes nothing here.
                when(vip.style) {
                    1 -> {
                        vBinding.ivChinese.visibility = View.VISIBLE
                    }
                    2 -> {
                        vBinding.ivMath.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    private val clickListener: (View) -> Unit = btnClick@ { view: View ->
        when(view.id) {

            R.id.personInfoView -> {
                PersonInfoActivity.start(activity as BaseActivity)
            }

            R.id.itemOnlineCustomerService -> {
                // Opens the service chat with an empty first argument, a Chinese page label and a
                // Chinese source path.
                QiyuServiceHelper.openServiceChat(view.context, "",
                    "个人主页(我)", "主界面-我-联系客服")
            }

            R.id.itemHelper -> {
                HelpActivity.start(requireActivity() as BaseActivity, HelpEnum.HELP_CENTER_HOME);
            }

            R.id.btnBell -> {
                MessageActivity.openMessage()
            }

            R.id.btnSetting -> {
                SettingActivity.start()
            }

            R.id.myFootprintView -> {
                ProductFootprintActivity.open()
            }

            R.id.toChineseCharacter -> {
                ChineseCharacterDirActivity.navigateWithLogin()
            }

            R.id.vipCenterView -> {
                // The VIP center page opens without a title bar, with a transparent header, and
                // with refresh enabled. It also receives the user's current grade.
                val pageData = WebViewContract.OpenNewWebPage().apply {
                    this.titleBarVisible = false
                    this.headBarTransparent = true
                    this.refresh = true
                }
                MyAccountViewModel.openWebPage(
                    baseActivity, pageData, AppConfig.VipCenter, ""
                    , UserBiz.getInstance().getGrade(baseActivity)
                )
            }

            R.id.myFavoritesView -> {
                CollectionListActivity.start(baseActivity)
                // Records a study_favorite event after the favorites list is started.
                EventTracker.trackEvent(baseActivity, "study_favorite")
            }
        }
    }

    override fun getStatusBarColor(): Int = resources.getColor(R.color.colorAccent)

    override fun onUserInfoChanged(user: UserInfo?) {
        // A null user leaves the header views as they are. An unknown grade sets null on the grade
        // text, which a TextView shows as empty.
        user?.let {
            vBinding.headImageView.setImage(it.portrait)
            vBinding.nameView.text = it.name
            vBinding.gradeView.text = GradeEnum.findGradeInfo(it.grade)?.gradeInfo
        }
    }

    override fun onLoaded(savedInstanceState: Bundle?) {
        super.onLoaded(savedInstanceState)
        // Starts a VIP status check once the tab has loaded. The callback passed here does
        // nothing.
        UserBiz.getInstance().checkVipStatus(baseActivity) {
        }
    }
}
