/*
 * Shows a bottom sheet where the user picks a grade, then a volume, then a version for the Chinese
 * character filter, and saves the choice into shared state. create2 builds the fragment and
 * inflates every view at once in init, so onCreateDialog and onCreateView can return that same
 * root view. Once the view exists, loadData fills the grade list, the volume row and the version
 * column from the shared filter data. Each pick resets the groups below it and re-enables the
 * allowed options from the options JSON. The confirm button copies the working selection into
 * shared state, runs the optional callback and closes the sheet; dismissal then recycles the
 * background bitmap.
 */
package com.midero.homeschool.studytool.ui.view

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.forEach
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.base.BaseListAdapter
import com.midero.homeschool.base.ClickableViewHolder
import com.midero.homeschool.studytool.model.CCFilterData
import com.midero.homeschool.studytool.model.CCFilterSetData
import com.midero.homeschool.studytool.viewmodel.CCStateHolder
import com.midero.homeschool.studytool.viewmodel.ChineseCharacterViewModel
import com.midero.homeschool.user.GradeEnum
import com.midero.homeschool.util.NavigationBarUtils
import com.midero.homeschool.util.NoFalshItemAnimator
import com.midero.homeschool.util.RecyclerViewHelper
import com.midero.homeschool.util.StatusBarHelper
import com.midero.homeschool.view.SlidingView
import com.midero.toolkit.util.dpToPx
import com.midero.toolkit.util.dpToPxFloat
import com.midero.toolkit.util.setThrottledClickListener
import com.midero.toolkit.view.BaseRecyclerView
import com.midero.toolkit.view.BoardShadowDrawable
import com.midero.toolkit.view.DashBorderDrawable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CCSetView private constructor(val iActivity: BaseActivity, private var bitmap: Bitmap?): DialogFragment() {
    companion object {
        /**
         * init runs after the constructor, so filterData and gradeListAdapter already exist when
         * init wires the list and buttons; callers must go through this factory, since the
         * constructor is private.
         */
        fun create2(activity: BaseActivity, bitmap: Bitmap?): CCSetView {
            val view = CCSetView(activity, bitmap)
           return view.init()

        }

    }

    /**
     * Fills the whole window, anchored at the bottom, closes on back or on an outside tap, and
     * paints the optional bitmap as the window background behind the content.
     */
    class CCSetDialog(private val activity: BaseActivity, private val rootView: View, private val bitmap: Bitmap?): Dialog(activity, R.style.Theme_dialog) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(rootView)
            this.window!!.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )

            this.window!!.setGravity(Gravity.BOTTOM)
            this.setCancelable(true)
            this.setCanceledOnTouchOutside(true)
            if (bitmap != null) {
                this.window!!.setBackgroundDrawable(BitmapDrawable(activity.resources, bitmap))
            }
            StatusBarHelper.setTransparentStatusBar(window!!)
        }
    }
    lateinit var rootView: View
    /**
     * The background gray at alpha 127 of 255, about half opacity, used as the fill of disabled
     * options.
     */
    val disableBtnColor: Int by lazy {
        val color = iActivity.resources.getColor(R.color.background_gray)
        Color.argb(127, Color.red(color), Color.green(color), Color.blue(color))
    }
    val disableBtnDashColor: Int by lazy {
        Color.parseColor( "#4C9F9F9F")
    }

    /**
     * Shared filter source: loadData reads its filterData and filterSet, and the confirm button
     * writes filterSet back.
     */
    val share: CCStateHolder by lazy {
        ChineseCharacterViewModel.state
    }


    private fun init(): CCSetView {
        rootView = LayoutInflater.from(iActivity).inflate(R.layout.activity_cc_set, null, false)

        BoardShadowDrawable.applyTo(headerView, cornerRadius = dpToPx(iActivity, 32f))
        // 设置 slidingview 底部margin， 目的是为了暴露出导航栏
        val nbUtil = NavigationBarUtils
        if (nbUtil.isNavigationBarHidden(iActivity)) {
            // 暴露出导航栏
            val layoutParams: ConstraintLayout.LayoutParams =
                    slidingView.layoutParams as ConstraintLayout.LayoutParams
            // Only when the navigation bar is reported hidden does the sheet get a bottom margin
            // equal to the bar height; otherwise the layout's own margin is kept.
            layoutParams.bottomMargin =
                    nbUtil.getNavigationBarHeight(iActivity.resources)
            slidingView.layoutParams = layoutParams
        }
        // An empty listener makes the sliding panel clickable, so taps on it are consumed there
        // and do not fall through to views behind it.
        slidingView.setOnClickListener { }
       slidingView.setScrollListener(object : SlidingView.ScrollListener{
            override fun onCollapsed() {
            }

            override fun onPositionChanged(position: Int) {
               // The sheet closes once the reported position equals dragRange; with a dragRange of
               // 600 px, position 600 gives 0 and dismisses, while 599 leaves it open.
               val margin = slidingView.dragRange - position
               if (margin == 0) {
                   this@CCSetView.dismiss()
               }
            }

            override fun onScrolled(offsetPixel: Int) {

            }

            override fun onExpanded() {

            }

        })


        gradeListView.setHasFixedSize(true)//使RecyclerView保持固定的大小，这样会提高RecyclerView的性能
        gradeListView.isNestedScrollingEnabled = false
        // Three grades per row, with 6dp spacing added by the decoration below.
        val layoutManager =
                RecyclerViewHelper.FullyGridLayoutManager(iActivity, 3)
        gradeListView.layoutManager = layoutManager
        gradeListView.itemAnimator = NoFalshItemAnimator()
        gradeListView.addItemDecoration(BaseRecyclerView.GridSpacingDecoration(iActivity, dpToPxFloat(iActivity, 6f), 3))
        gradeListView.adapter = gradeListAdapter
        // Throttled against repeated taps; the source data is attached to the working copy before
        // that copy is stored in the shared filterSet, then the callback runs and the sheet
        // closes.
        okBtn.setThrottledClickListener {
            filterData.srcData = share.filterData
            ChineseCharacterViewModel.state.filterSet.set(filterData)
            filterCallback?.invoke()
            dismiss()
        }
        boardRootView.setOnClickListener { dismiss() }
        return this
    }

    val headerView: ConstraintLayout by lazy {
        rootView.findViewById<ConstraintLayout>(R.id.headerView)
    }
    val slidingView: SlidingView by lazy {
        rootView.findViewById<SlidingView>(R.id.slidingView)
    }
    val gradeListView: RecyclerView by lazy {
        rootView.findViewById<RecyclerView>(R.id.gradeListView)
    }
    val versionsLayout: LinearLayout by lazy {
        rootView.findViewById<LinearLayout>(R.id.versionsLayout)
    }
    val okBtn: TextView by lazy {
        rootView.findViewById<TextView>(R.id.okBtn)
    }
    val volumeRGLayout: LinearLayout by lazy {
        rootView.findViewById<LinearLayout>(R.id.volumeRGLayout)
    }
    val boardRootView: ConstraintLayout by lazy {
        rootView.findViewById<ConstraintLayout>(R.id.boardRootView)
    }


    /**
     * Working copy of the selection; every tap edits it, and only the confirm button writes it to
     * shared state.
     */
    private val filterData = CCFilterSetData()
    private var filterCallback: (() -> Unit)? = null
    private fun loadData() {
        // Runs on the main thread in the view model's scope. The viewModels delegate needs an
        // attached fragment, which holds by the time onViewCreated calls this. Without shared
        // filterData nothing is built.
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            val data: CCFilterData = share.filterData ?: return@launch
            val filterSet = ChineseCharacterViewModel.state.filterSet
            // A saved selection is copied into the working copy only if it passes checkData;
            // either way, the initial checked marks below come from the saved filterSet.
            if (filterSet.checkData()) {
                filterData.set(filterSet)
            }
            //grade
            gradeListAdapter.getItems().clear()
            data.grades?.forEach {
                val selected = filterSet.grade == (it)
                // first holds the grade string and second whether it starts selected; addItem
                // records a selected item as the adapter's current choice.
                val itemData = BaseRecyclerView.ValueHolder(0, selected,  it)
                gradeListAdapter.addItem(itemData)
            }
            gradeListAdapter.notifyDataSetChanged()
            volumeRGLayout.removeAllViews()
            //volume
            data.volumes?.let {
                val margin = dpToPx(iActivity, 8f)
                for (i in 0 until it.size) {
                    val v = it[i]
                    val selected = filterSet.volume == (v)
                    // Passing selected == false as disable means only the saved volume starts
                    // enabled and checked. Every other volume starts disabled and, because a
                    // disabled view does not fire its click listener, cannot be picked until a
                    // grade tap runs checkGradeOptions.
                    val cView = createOptionView(volumeRGLayout, v, selected == false){ cb ->
                        if (filterData.volume.isNotEmpty()) {
                            // The previously chosen volume, found by its tag, is unchecked but
                            // left enabled; tapping the option that is already checked returns
                            // early, so the versions are not reset.
                            val ov = volumeRGLayout.findViewWithTag<View>(filterData.volume)
                            if (null != ov) {
                                val cb_old = ov.findViewById<CheckBox>(R.id.cbOption)
                                if (ov == cb && cb_old.isChecked){
                                    return@createOptionView
                                }
                                setOptionState(ov, true, false)
                            }
                        }
                        filterData.volume = cb.tag.toString()
                        setOptionState(cb, true, true)


                        // A new volume clears the version and disables all versions, then
                        // re-enables only those listed for this grade and volume.
                        resetVersionSelection()
                        checkVolumeOptions()
                        updateConfirmButton()
                    }
                    // Zero width with weight 1 splits the row equally, and 8dp margins sit only
                    // between neighbours. With three volumes, the first gets a right margin, the
                    // last a left margin and the middle both, giving 16dp gaps and no outer
                    // margin.
                    val padding = LinearLayout.LayoutParams(0, dpToPx(iActivity, 40f))
                    padding.weight = 1f
                    if (i == 0) {
                        padding.setMargins(0, 0, margin, 0)
                    } else if (i == it.size -1) {
                        padding.setMargins(margin, 0, 0, 0)
                    } else {
                        padding.setMargins(margin, 0, margin, 0)
                    }
                    volumeRGLayout.addView(cView, padding)
                }
            }
            //versions
            data.versions?.let {
                versionsLayout.removeAllViews()
                for (i in 0 until it.size) {
                    val v = it[i]
                    val selected = filterSet.version == (v)
                    // Same pattern as volumes: only the saved version starts enabled, and a tap
                    // unchecks the previous version before checking the new one. Picking a version
                    // only updates the confirm button.
                    val cView = createOptionView(versionsLayout, v, selected == false){ cb ->
                        if (filterData.version.isNotEmpty()) {
                            val v = versionsLayout.findViewWithTag<View>(filterData.version)
                            if ( null != v) {
                                val cb_old = v.findViewById<CheckBox>(R.id.cbOption)
                                if ( v == cb && cb_old.isChecked ){
                                    return@createOptionView
                                }
                                setOptionState(v, true, false)
                            }
                        }
                        filterData.version = cb.tag.toString()
                        setOptionState(cb, true, true)
                        updateConfirmButton()
                    }
                    // Versions stack vertically at full width and 40dp high, with the same
                    // 8dp-per-side scheme giving 16dp between rows.
                    val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(iActivity, 40f))
                    val margin = dpToPx(iActivity, 8f)
                    if (i == 0) {
                        params.setMargins(0, 0, 0, margin)
                    } else if ( i == it.size - 1) {
                        params.setMargins(0, margin, 0, 0)
                    } else {
                        params.setMargins(0, margin, 0, margin)
                    }
                    versionsLayout.addView(cView, params)
                }

            }

        }
    }

    /**
     * Looks up options[grade][volume] in the options JSON and enables, unchecked, each version
     * view whose tag matches a key there. Missing data, a missing entry or a non-object value
     * throws and is swallowed, leaving the versions all disabled as resetVersionSelection left
     * them.
     */
    private fun checkVolumeOptions() {
        try {
            val data: CCFilterData = share.filterData!!
            val options = data.options!!
            val gradeOpt = options.asJsonObject.getAsJsonObject(filterData.grade)
            if (gradeOpt.isJsonNull) {
                return
            }
            val keys = gradeOpt.getAsJsonObject(filterData.volume).keySet()
            keys.forEach {
                val ov = versionsLayout.findViewWithTag<View>(it)
                if (null != ov) {
                    setOptionState(ov, true, false)
                }
            }
        } catch (_: Exception) {

        }
    }

    /**
     * Enables, unchecked, each volume view whose tag is a key of options[grade]; on missing data
     * the exception is swallowed, and the volumes stay disabled as resetVolumeSelection left them.
     */
    private fun checkGradeOptions() {
        try {
            val data: CCFilterData = share.filterData!!
            val options = data.options!!
            val keys = options.asJsonObject.getAsJsonObject(filterData.grade).keySet()
            keys.forEach {
                val ov = volumeRGLayout.findViewWithTag<View>(it)
                if (null != ov) {
                    setOptionState(ov, true, false)
                }
            }
        } catch (_: Exception) {

        }
    }

    /**
     * A new grade invalidates both lower choices, so both fields are cleared and every volume and
     * version option is disabled.
     */
    private fun resetVolumeSelection() {
        filterData.volume = ""
        filterData.version = ""
        volumeRGLayout.forEach {
            setOptionState(it, false, false)
        }
        versionsLayout.forEach {
            setOptionState(it, false, false)
        }
    }

    private fun resetVersionSelection() {
        filterData.version = ""
        versionsLayout.forEach {
            setOptionState(it, false, false)
        }
    }

    /**
     * The enabled state uses the primary selector and the given checked flag. The disabled state
     * draws a dashed border with the half-transparent gray fill and faded text, and always
     * unchecks. isEnabled is set on the container, which owns the click listener, so disabled
     * options ignore taps.
     */
    private fun setOptionState(view: View, enable: Boolean, checked: Boolean = false) {
        val cbView = view.findViewById<CheckBox>(R.id.cbOption)
        if (enable) {
            cbView.setTextColor(iActivity.resources.getColorStateList(R.color.btn_primary_txt_color, null))
            cbView.setBackgroundResource(R.drawable.selector_opt_primary)
            cbView.isChecked = checked
        } else {
            DashBorderDrawable.applyTo(cbView, intArrayOf(disableBtnColor), dpToPx(iActivity, 180f), disableBtnDashColor)
            cbView.isChecked = false
            cbView.setTextColor(Color.parseColor("#4C777B8B"))
        }
        view.isEnabled = enable
    }

    /**
     * Confirm stays enabled only while the working copy passes checkData.
     */
    private fun updateConfirmButton(){
        okBtn.isEnabled = filterData.checkData()
    }

    /**
     * The checkbox is made non-clickable and non-focusable so taps reach the container's listener,
     * which passes the container view on. The text doubles as the tag used by findViewWithTag, so
     * two options with the same text resolve to the first one found.
     */
    private fun createOptionView(parent: ViewGroup, text:String, disable:Boolean, l: ((View) -> Unit)): View {
        val cView = LayoutInflater.from(iActivity).inflate(R.layout.cc_set_cb_view, parent, false)
        cView.id = View.generateViewId()
        setOptionState(cView, !disable, !disable)
        val v = cView.findViewById<CheckBox>(R.id.cbOption)
        v.isClickable = false
        v.isFocusable = false
        v.text = text
        cView.tag = text
        cView.setOnClickListener {
            l.invoke(cView)
        }
        return cView
    }

    /**
     * A grade tap stores the grade, clears volume and version, enables the volumes listed for that
     * grade and refreshes the confirm button.
     */
    val gradeListAdapter: GradeListAdapter = GradeListAdapter { grade ->
        filterData.grade = grade.first!!
        resetVolumeSelection()
        checkGradeOptions()
        updateConfirmButton()
    }

    /**
     * Optional hook run after the confirm button stores the selection; it is only called if set
     * before confirm is tapped.
     */
    fun setFilterCallback(doFilter: () -> Unit){
        filterCallback = doFilter
    }

    val viewModel: ChineseCharacterViewModel by viewModels()

    /**
     * Wraps the view already inflated in init instead of inflating here; rootView must be set,
     * which create2 ensures.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return CCSetDialog(requireActivity() as BaseActivity, rootView, bitmap)
    }

    /**
     * Returning the same view lets onViewCreated run, which starts loadData.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View{
        return rootView
    }

    /**
     * Recycles the background bitmap and drops the reference; the isRecycled check prevents a
     * second recycle.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (null != bitmap) {
            if (!bitmap!!.isRecycled) {
                bitmap!!.recycle()
                bitmap = null
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
    }

    class GradeListAdapter(val clickListener: (BaseRecyclerView.ValueHolder<String, Boolean>)->Unit): BaseListAdapter<BaseRecyclerView.ValueHolder<String, Boolean>, GradeListViewHolder>() {
        /**
         * The row currently marked selected, kept so a tap can clear its flag without scanning the
         * list.
         */
        private var selectedItem: BaseRecyclerView.ValueHolder<String, Boolean>? = null
        private val lock = Any()
        override fun onBindViewHolder(holder: GradeListViewHolder, position: Int) {
            val itemData = getItems()[position]
            holder.bind(itemData)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GradeListViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cc_set_cb_view, parent, false)
            // Marks the tapped row selected. Only when it differs from the current selection is
            // the old flag cleared, the list redrawn and the listener called, so tapping the
            // chosen grade again changes nothing else. The lock serializes this update.
            return GradeListViewHolder(view) {
                synchronized(lock) {
                    val itemData = getItems()[it]
                    itemData.second = true
                    if (selectedItem != itemData) {
                        selectedItem?.second = false
                        selectedItem = itemData
                        notifyDataSetChanged()
                        clickListener(selectedItem!!)
                    }
                }
            }
        }

        /**
         * If several items arrive flagged as selected, the last one added becomes selectedItem.
         */
        override fun addItem(item: BaseRecyclerView.ValueHolder<String, Boolean>) {
            if (item.second == true) {
                selectedItem = item
            }
            getItems().add(item)

        }
    }

    /**
     * Passes the adapter position of a tapped row to the adapter's click handler.
     */
    class GradeListViewHolder(itemView: View, private val clickListener: (Int)->Unit): ClickableViewHolder<BaseRecyclerView.ValueHolder<String, Boolean>>(itemView) {
        val cbOptionView: CheckBox by lazy {
            itemView.findViewById<CheckBox>(R.id.cbOption)
        }

        override fun onItemClick(view: View) {
            clickListener(adapterPosition)
        }

        /**
         * Clears the row first because holders are reused, then shows the display name from
         * GradeEnum, falling back to the raw grade string when there is no match.
         */
        fun bind(p: BaseRecyclerView.ValueHolder<String, Boolean>) {
            reset()
            cbOptionView.isChecked = p.second!!
            val ge = GradeEnum.findNumberName(p.first!!)
            cbOptionView.text = ge?.gradeInfo ?: p.first!!
        }

        fun reset() {
            cbOptionView.isChecked = false
            cbOptionView.text = ""
        }
    }

}
