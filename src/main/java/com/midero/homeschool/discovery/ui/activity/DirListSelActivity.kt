/*
 * Lists catalogs for picking, parsed from a JSON string that start() stores under "__DATA". After
 * layout, onGlobalLayoutComplete parses that string into catalogData and calls loadDirs. loadDirs
 * refills the shared adapter, remembers where the active catalog landed, and scrolls to it after a
 * delay. Closing is wired in onCreate through the sliding listener and the content click, and
 * separately through the EventBus subscriber.
 */
package com.midero.homeschool.discovery.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.View
import app.binding.StudyDirListSelBinding
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.BaseBoardActivity
import com.midero.homeschool.discovery.adapter.DirListAdapter
import com.midero.homeschool.discovery.bean.DirAdapterBean
import com.midero.homeschool.view.SlidingView
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.view.BoardShadowDrawable
import com.midero.toolkit.view.RectangleDrawable
import catalog.CatalogChangedEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Sliding panel that lists catalogs from the JSON passed in the "__DATA" extra. It closes on a
 * content tap, on a CatalogChangedEvent, or when the sliding view reaches its full drag range.
 */
class DirListSelActivity : BaseBoardActivity() {
    companion object {
        /**
         * Puts the raw JSON string in the intent extras under "__DATA", the key that
         * onGlobalLayoutComplete reads back.
         */
        fun start(activity: BaseActivity, jsonData: String) {
            val bundle = Bundle().apply { putString("__DATA", jsonData) }
            val intent = Intent(activity, DirListSelActivity::class.java).apply { putExtras(bundle) }
            activity.startActivity(intent)
        }
    }

    /**
     * Inflated lazily on first access; setContentView in onCreate is that first access, so every
     * later use finds the views already attached.
     */
    val vBinding by lazy { StudyDirListSelBinding.inflate(layoutInflater) }

    /**
     * Set in onGlobalLayoutComplete and read with !! in loadDirs, so loadDirs must only run after
     * it has been assigned.
     */
    private var catalogData: JsonElement? = null

    private val adapter = DirListAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vBinding.root)
        BoardShadowDrawable.applyTo(vBinding.dirListHeaderView)
        // Fills the header flag view with the single listed color, with 180 dp converted to pixels
        // for this screen.
        RectangleDrawable.applyTo(
            vBinding.dirListHeaderFlagView,
            intArrayOf(Color.parseColor("#777B8B")),
            dpToPx(this, 180f)
        )

        vBinding.dirListContentView.setAdapter(adapter)
        vBinding.dirListView.setScrollListener(object : SlidingView.ScrollListener{
            override fun onScrolled(offset: Int) {

            }

            override fun onPositionChanged(newPosition: Int) {
                // Closes only when the position equals dragRange: with dragRange 600, position 600
                // gives 0 and calls handleBack, while 599 does nothing.
                if(vBinding.dirListView.dragRange - newPosition == 0){
                    handleBack()
                }
            }

            override fun onExpanded() {

            }

            override fun onCollapsed() {

            }

        })
        vBinding.contentLayout.setOnClickListener {
            finish()
        }
    }

    override fun onGlobalLayoutComplete(rootView: View) {
        super.onGlobalLayoutComplete(rootView)
        val jsonString = intent.getStringExtra("__DATA")
        // The root of the extra must be a JSON object, because asJsonObject throws on arrays or
        // primitives.
        this.catalogData = JsonParser().parse(jsonString).asJsonObject
        val jsonObj = this.catalogData

        if (jsonObj != null && !jsonObj.isJsonNull) {
            loadDirs()
        }
    }

    private fun loadDirs() {
        adapter.getItems().clear()
        val catalogData = this.catalogData!!.asJsonObject
        // Each catalog needs _id, name, level, isLeaf, bought and online, and the root needs
        // activeCatalogId and catalogs; JsonObject.get returns null for a missing key, so the as*
        // call then throws.
        val activeCatalogId = catalogData.get("activeCatalogId").asString
        val catalogs = catalogData.get("catalogs").asJsonArray
        var curSelPosition = 0
        val size1 = catalogs.size()
        for (i in 0 until size1) {
            val catalog = catalogs[i].asJsonObject
            val catalogId = catalog.get("_id").asString
            val name = catalog.get("name").asString
            val level = catalog.get("level").asInt
            val isLeaf = catalog.get("isLeaf").asBoolean
            val isBought = catalog.get("bought").asBoolean
            // Only an online value of 2 makes the last bean argument false; every other value
            // makes it true.
            val isOnline = catalog.get("online").asInt
            val isSelected = activeCatalogId.equals(catalogId)
            // Leaf catalogs and first-level catalogs become list items; other levels are skipped
            val bean: DirAdapterBean? = if (isLeaf) {
                // A leaf at level 1 takes this first branch, so it gets 131072 rather than 65536.
                DirAdapterBean(131072, catalogId, name, isSelected, isBought, isOnline != 2)
            } else if (1 == level) {
                DirAdapterBean(65536, catalogId, name, isSelected, isBought, isOnline != 2)
            } else null
            if(isSelected){
                // Reads the count before this catalog's bean is added, so it is the index that
                // bean will get; with 2 items already added it is 2. If the selected catalog is
                // skipped, this points at the next added item, and with no match the value stays
                // 0.
                curSelPosition = adapter.getItems().size
            }

            if(null != bean){
                adapter.getItems().add(bean)
            }
        }
        adapter.notifyDataSetChanged()

        // The 200 ms delay lets the list show the new items before it scrolls; the selected row's
        // top is then offset by half the list height, for example 400 px in an 800 px list.
        handler.postDelayed({
            (vBinding.dirListContentView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(curSelPosition, vBinding.dirListContentView.height/2)
        }, 200)
    }

    /**
     * Any CatalogChangedEvent closes this page. It is delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelDir(event: CatalogChangedEvent) {
        finish()
    }


}
