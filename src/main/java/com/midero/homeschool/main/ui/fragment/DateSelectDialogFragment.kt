/*
 * Shows a bottom dialog with a scrolling calendar for picking a date range that cannot start after
 * today, and reports the choice to a DateRangeListener as two epoch-millisecond values. A day
 * click updates startDate and endDate, asks the calendar to redraw, and refreshes the title, day
 * count and OK button. The day binder draws each cell from those two fields alone. OK sends
 * start-of-day instants at a fixed UTC+8 offset, the back button sends 0 and 0, and both then
 * dismiss the dialog.
 */
package com.midero.homeschool.main.ui.fragment

import android.content.Context
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import com.midero.homeschool.R
import app.binding.DateSelectBinding
import app.binding.DayCellBinding
import app.binding.MonthYearBinding
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit
import app.ui.ViewUtils

class DateSelectDialogFragment : DialogFragment() {

    private var listener: DateRangeListener? = null
    fun getListener(): DateRangeListener? {
        return listener
    }

    fun setListener(listener: DateRangeListener?) {
        this.listener = listener
    }

    lateinit var vBinding: DateSelectBinding

    /**
     * Captured once when the fragment is built; every future-day check in clicks and binding
     * compares against this value.
     */
    private val today = LocalDate.now()
    private val formatter = DateTimeFormatter.ofPattern("EEE'\n'd MMM")
    private var startDate: LocalDate? = null
    private var endDate: LocalDate? = null
    private val selTxtColor by lazy { Color.parseColor("#FF5E49") }

    /**
     * Holds one calendar cell; the binder sets day on each bind, before any click can read it.
     */
    inner class DayViewContainer(view: View) : ViewContainer(view) {
        lateinit var day: CalendarDay
        private val dvcBinding = DayCellBinding.bind(view)
        val dayText = dvcBinding.dayTextView
        val roundBgView = dvcBinding.roundBackgroundView

        init {
            view.setOnClickListener { onDayClick(this, this@DateSelectDialogFragment, it) }
        }

        /**
         * With no start, a day up to today becomes the start. With a start and no end, a day on or
         * after the start and not after today becomes the end, and a later future day is ignored.
         * Any other click, such as one before the start or one after a full range, becomes the new
         * start with no end. Example: with start 3 May, a click on 1 May resets the start to 1
         * May.
         */
        private fun onDayClick(
            container: DayViewContainer,
            dialogFragment: DateSelectDialogFragment,
            view: View
        ) {
            val date = container.day.date
            val start = dialogFragment.startDate
            val end = dialogFragment.endDate
            if (start != null) {
                if (date >= start && end == null) {
                    if (date <= dialogFragment.today) {
                        dialogFragment.endDate = date
                    }
                } else {
                    // Reset for a new range.
                    dialogFragment.startDate = date
                    dialogFragment.endDate = null
                }
            } else if (!date.isAfter(dialogFragment.today)) {
                dialogFragment.startDate = date
            }
            // The calendar is redrawn so that every cell is bound again against the new start and
            // end.
            dialogFragment.vBinding.calendarView.notifyCalendarChanged()
            updateSelectionText()
        }
    }

    /**
     * The count is inclusive: 5 May to 7 May gives 2 + 1 = 3 days. In "已选  3  天" the span runs
     * from index 2 to just before the last character, colouring the number and its spaces but not
     * 天.
     */
    private fun updateSelectionText() {
        val start = this.startDate
        if (start == null) {
            vBinding.tvTitle.setText(R.string.select_start_date)
            vBinding.tvDateCount.text = "已选  0  天"
        } else {
            val end = endDate
            if (end == null) {
                vBinding.tvTitle.setText(R.string.select_end_date)
                vBinding.tvDateCount.text = "已选  0  天"
            } else {
                val s = "已选  ${ChronoUnit.DAYS.between(start, end) + 1}  天"
                val ss = SpannableStringBuilder(s)
                val color = ForegroundColorSpan(Color.parseColor("#F49F45"))
                ss.setSpan(color, 2, s.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                vBinding.tvDateCount.text = ss

                val df = DateTimeFormatter.ofPattern("MM.dd")
                vBinding.tvTitle.text = "${df.format(start)}~${df.format(end)}"
            }
        }
        // OK is enabled only once both ends of the range exist.
        vBinding.btnOk.isEnabled = startDate != null && endDate != null
    }

    inner class MonthHeaderViewHolder(view: View) : ViewContainer(view) {
        private val mvcBinding = MonthYearBinding.bind(view)
        val monthText = mvcBinding.monthText
        val yearText = mvcBinding.yearText
    }

    inner class DateSelectDialog(context: Context) : Dialog(context, R.style.Theme_dialog)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = DateSelectDialog(requireActivity())
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // vBinding is lateinit, so it must be assigned here before onViewCreated and the click
        // handlers read it.
        vBinding = DateSelectBinding.inflate(inflater, container, false)
        dialog?.let { dialog ->
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        return vBinding.root
    }

    /**
     * The window exists by onStart, so it is styled here: a light dim, anchored to the bottom,
     * full width and 560 dp tall, and taps outside do not cancel it.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog?.window
        val attributes = window?.attributes
        attributes?.dimAmount = 0.3f
        window?.attributes = attributes
        window?.setGravity(Gravity.BOTTOM)
        var displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        dialog?.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewUtils.dpToPx(560, requireActivity())
        )
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        vBinding.apply {
            val daysOfWeek = ViewUtils.getWeekDays()
            val currentMonth = YearMonth.now()
            // Months run from June 2019 through the current month, and the first entry of
            // getWeekDays sets the first day of the week.
            calendarView.setup(YearMonth.of(2019, 6), currentMonth, daysOfWeek.first())
            calendarView.scrollToMonth(currentMonth)

            calendarView.dayBinder = object : DayBinder<DayViewContainer> {
                override fun create(view: View): DayViewContainer {
                    return DayViewContainer(view)
                }

                // Text and background are cleared first, so nothing left from an earlier bind of
                // this container shows on the new day.
                override fun bind(container: DayViewContainer, day: CalendarDay) {
                    container.day = day
                    val textView = container.dayText
                    val roundBgView = container.roundBgView

                    textView.text = null
                    textView.background = null

                    ViewUtils.hideView(roundBgView)
                    if (day.owner == DayOwner.THIS_MONTH) {
                        textView.text = day.day.toString()
                        // Branch order matters: future days are greyed before any selection check,
                        // so a start set on a future day still draws grey. A start with no end and
                        // a start equal to the end both use the single background.
                        when {
                            day.date.isAfter(today) -> {
                                // Date is in the future
                                ViewUtils.setTextColorRes(textView, R.color.font_color_fourth)
                            }
                            startDate == day.date && endDate == null -> {
                                // Selection has started, and end hasn't been selected yet.
                                textView.setTextColor(selTxtColor)
                                textView.setBackgroundResource(R.drawable.date_single_selected_bg)
                            }
                            startDate == day.date && day.date == endDate -> {
                                // Single date.
                                textView.setTextColor(selTxtColor)
                                textView.setBackgroundResource(R.drawable.date_single_selected_bg)
                            }
                            startDate == day.date && day.date != endDate -> {
                                // Range selection started.
                                textView.setTextColor(selTxtColor)
                                textView.setBackgroundResource(R.drawable.continuous_selected_bg_start)
                            }
                            // Only days strictly between start and end get the middle background;
                            // the null checks in the same condition cover the !! reads.
                            startDate != null && endDate != null && (day.date > startDate!! && day.date < endDate!!) -> {
                                // Date falls between start and end.
                                ViewUtils.setTextColorRes(textView, R.color.black)
                                textView.setBackgroundResource(R.drawable.continuous_selected_bg_middle)
                            }
                            endDate == day.date && day.date != startDate -> {
                                // Range selection ended.
                                textView.setTextColor(selTxtColor)
                                textView.setBackgroundResource(R.drawable.continuous_selected_bg_end)
                            }
                            today == day.date -> {
                                ViewUtils.setTextColorRes(textView, R.color.black)
                            }
                            else -> {
                                ViewUtils.setTextColorRes(textView, R.color.black)
                            }
                        }
                    } else {
                        // Days from neighbouring months get no text, and a background only when a
                        // full range exists and they are not after today.
                        val end = endDate
                        val start = startDate
                        // Set next/previous months day's background
                        if (start != null && end != null) {
                            if (day.date.isAfter(today)){
                                // Returning here leaves an out-of-month future day blank.
                                return
                            }else if (day.owner == DayOwner.PREVIOUS_MONTH && start <= day.date && day.date <= end && start.monthValue == day.date.monthValue && end.monthValue != day.date.monthValue){
                                textView.setBackgroundResource(R.drawable.continuous_selected_bg_middle)
                            } else if (day.owner == DayOwner.NEXT_MONTH && start <= day.date && day.date <= end && start.monthValue != day.date.monthValue && end.monthValue == day.date.monthValue){
                                textView.setBackgroundResource(R.drawable.continuous_selected_bg_middle)
                            } else if (start < day.date && end > day.date && start.monthValue != day.date.monthValue && end.monthValue != day.date.monthValue) {
                                textView.setBackgroundResource(R.drawable.continuous_selected_bg_middle)
                            }
                        }
                    }
                }
            }

            calendarView.monthHeaderBinder = object : MonthHeaderFooterBinder<MonthHeaderViewHolder> {
                override fun create(view: View): MonthHeaderViewHolder {
                    return MonthHeaderViewHolder(view)
                }

                override fun bind(container: MonthHeaderViewHolder, month: CalendarMonth) {
                    // The header shows the month number followed by 月, and the year on its own.
                    container.monthText.text = "${month.yearMonth.month.value}月"
                    container.yearText.text = "${month.year}"
                }
            }
            btnOk.setOnClickListener {
                onConfirmClick(this@DateSelectDialogFragment, it)
            }
            ivBack.setOnClickListener {
                onClearClick(this@DateSelectDialogFragment, it)
            }
        }
        updateSelectionText()
    }

    /**
     * Nothing is sent if there is no start; with a start but no end, the end is sent as 0. Both
     * ends are converted at the start of the day in the fixed +8 offset, and the dialog is
     * dismissed in every case.
     */
    private fun onConfirmClick(dateSelectDialogFragment: DateSelectDialogFragment, view: View) {
        this@DateSelectDialogFragment.startDate?.let { start ->
            val t1 = start.atStartOfDay(ZoneId.of("+8")).toInstant().toEpochMilli()
            val t2 = endDate?.atStartOfDay(ZoneId.of("+8"))?.toInstant()?.toEpochMilli() ?: 0L
            listener?.onDateRangeSelected(t1, t2)
        }
        dismiss()
    }

    private fun onClearClick(dateSelectDialogFragment: DateSelectDialogFragment, view: View) {
        // The back button reports 0 for both ends, then dismisses.
        listener?.onDateRangeSelected(0, 0)
        dismiss()
    }

    /**
     * Both values are epoch milliseconds; 0 comes from a missing end or from the back button.
     */
    interface DateRangeListener {
        fun onDateRangeSelected(start: Long, end: Long)
    }
}
