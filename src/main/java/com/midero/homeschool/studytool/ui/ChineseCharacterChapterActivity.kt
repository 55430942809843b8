/*
 * Shows the catalog selected in ChineseCharacterViewModel.state as up to two cards, one for
 * characters to recognise and one for characters to write, each with its count. A card appears
 * only when its count is above zero. Its start button opens a web page built from
 * AppConfig.studyUrlTemplate with a goal and the catalog id filled in. The page opens in
 * WebViewActivity with its title bar hidden.
 */
package com.midero.homeschool.studytool.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.activity.viewModels
import app.binding.ChineseCharacterChapterBinding
import com.alibaba.android.arouter.facade.annotation.Route
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.ui.activity.WebViewActivity
import com.midero.homeschool.main.webengine.WebViewContract
import com.midero.homeschool.studytool.viewmodel.ChineseCharacterViewModel
import com.midero.homeschool.system.AppConfig
import com.midero.homeschool.util.setStatusBarTransparent
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.util.setThrottledClickListener
import com.midero.toolkit.view.RectangleShadowDrawable
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Route in the needLogin group. navigate passes an empty bundle, so the screen reads its catalog
 * from the view model's companion state rather than from extras.
 */
@Route(path = "/needLogin/chineseCharacterChapter", group = "needLogin")
class ChineseCharacterChapterActivity : BaseActivity() {

    private val binding by lazy {
        ChineseCharacterChapterBinding.inflate(layoutInflater)
    }

    companion object {
        fun navigate() {
            val bundle = Bundle()
            ARouter.getInstance().build("/needLogin/chineseCharacterChapter")
                .with(bundle)
                .navigation()
        }
    }

    private val model by viewModels<ChineseCharacterViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        statusBarTintEnabled = false
        setStatusBarTransparent()
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // selCatalog comes from companion state, so it must be set before navigate is called.
        val catalog = ChineseCharacterViewModel.state.selCatalog
        binding.titleText.text = catalog.name
        if (catalog.readCount > 0) {
            // Because of the enclosing check, enabled is always true here.
            addChapterCard(
                R.mipmap.icon_matts_can_read,
                "会认的字",
                "${catalog.readCount}个字",
                catalog.readCount > 0
            ) {
                // If the template holds {goal} and {catalogId}, a catalog id of 12 turns them into
                // read and 12. Every occurrence is replaced, and a null id becomes an empty
                // string.
                val url =
                    AppConfig.studyUrlTemplate().replace("{goal}", "read")
                        .replace("{catalogId}", catalog.id ?: "")
                openPage(url)
            }
        }
        if (catalog.writeCount > 0) {
            addChapterCard(
                R.mipmap.icon_pen,
                "会写的字",
                "${catalog.writeCount}个字",
                catalog.writeCount > 0
            ) {
                val url =
                    AppConfig.studyUrlTemplate().replace("{goal}", "write")
                        .replace("{catalogId}", catalog.id ?: "")
                openPage(url)
            }
        }
    }

    private fun addChapterCard(
        drawableResId: Int,
        title: String,
        content: String,
        enabled: Boolean,
        callback: () -> Unit
    ) {
        // Inflated with attachToRoot false so the card can be filled in and then added with
        // addView.
        val cardView =
            LayoutInflater.from(this).inflate(R.layout.view_cc_chapter_card, binding.cardListView, false)
        val titleView = cardView.findViewById<TextView>(R.id.titleView)
        val contentView = cardView.findViewById<TextView>(R.id.contentView)
        val drawable = resources.getDrawable(drawableResId)
        // setCompoundDrawables uses the bounds as given, so they are set first; the icon is drawn
        // at its minimum size to the left of the title.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        titleView.setCompoundDrawables(drawable, null, null, null)
        cardView.findViewById<TextView>(R.id.btnStart).setThrottledClickListener {
            callback()
        }
        cardView.findViewById<TextView>(R.id.btnStart).isEnabled = enabled
        binding.cardListView.addView(cardView)
        titleView.text = title
        contentView.text = content
        RectangleShadowDrawable.applyTo(
            cardView,
            intArrayOf(Color.parseColor("#FFFEF9")),
            dpToPx(cardView.context, 16f),
            Color.parseColor("#33836F54")
        )
    }

    private fun openPage(url: String) {
        val param = WebViewContract.OpenNewWebPage()
        param.url = url
        param.titleBarVisible = false
        WebViewActivity.start(this, param)
    }


}
