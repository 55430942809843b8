// Stand-in for kizitonwose CalendarView 1.x (com.kizitonwose.calendarview, served only by JitPack):
// a vertical list of months, each a header and a 6x7 grid of day cells built from the layouts named
// by the cv_dayViewResource and cv_monthHeaderResource attributes, bound through the caller's binders.
package com.kizitonwose.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kizitonwose.calendarview.model.CalendarDay;
import com.kizitonwose.calendarview.model.CalendarMonth;
import com.kizitonwose.calendarview.model.DayOwner;
import com.kizitonwose.calendarview.ui.DayBinder;
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder;
import com.kizitonwose.calendarview.ui.ViewContainer;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.YearMonth;
import org.threeten.bp.temporal.ChronoUnit;

import java.util.ArrayList;
import java.util.List;

public class CalendarView extends RecyclerView {
    private static final int WEEKS = 6;
    private static final int DAYS = 7;

    private int dayViewResource;
    private int monthHeaderResource;
    private DayBinder<?> dayBinder;
    private MonthHeaderFooterBinder<?> monthHeaderBinder;
    private DayOfWeek firstDayOfWeek = DayOfWeek.MONDAY;
    private final List<YearMonth> months = new ArrayList<>();
    private final MonthAdapter monthAdapter = new MonthAdapter();

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only cv_dayViewResource and cv_monthHeaderResource are read, matched by attribute name.
     * Other cv_ attributes the library honours, such as cv_orientation, cv_scrollMode,
     * cv_outDateStyle and cv_monthFooterResource, are ignored, and the list here is always
     * vertical.
     */
    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("cv_dayViewResource".equals(name)) {
                    dayViewResource = attrs.getAttributeResourceValue(i, 0);
                } else if ("cv_monthHeaderResource".equals(name)) {
                    monthHeaderResource = attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        setAdapter(monthAdapter);
    }

    public DayBinder<?> getDayBinder() {
        return dayBinder;
    }

    public void setDayBinder(DayBinder<?> dayBinder) {
        this.dayBinder = dayBinder;
        monthAdapter.notifyDataSetChanged();
    }

    public MonthHeaderFooterBinder<?> getMonthHeaderBinder() {
        return monthHeaderBinder;
    }

    public void setMonthHeaderBinder(MonthHeaderFooterBinder<?> monthHeaderBinder) {
        this.monthHeaderBinder = monthHeaderBinder;
        monthAdapter.notifyDataSetChanged();
    }

    /** Shows every month from startMonth to endMonth, both included. */
    public void setup(YearMonth startMonth, YearMonth endMonth, DayOfWeek firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
        months.clear();
        for (YearMonth m = startMonth; !m.isAfter(endMonth); m = m.plusMonths(1)) {
            months.add(m);
        }
        monthAdapter.notifyDataSetChanged();
    }

    public void scrollToMonth(YearMonth month) {
        int index = months.indexOf(month);
        if (index >= 0) {
            scrollToPosition(index);
        }
    }

    /** Binds every shown day and header again, after the caller's selection changed. */
    public void notifyCalendarChanged() {
        monthAdapter.notifyDataSetChanged();
    }

    /** The 42 days shown for a month, starting on firstDayOfWeek. */
    List<CalendarDay> daysOf(YearMonth month) {
        LocalDate first = month.atDay(1);
        int offset = (first.getDayOfWeek().getValue() - firstDayOfWeek.getValue() + DAYS) % DAYS;
        LocalDate start = first.minus(offset, ChronoUnit.DAYS);
        List<CalendarDay> days = new ArrayList<>();
        for (int i = 0; i < WEEKS * DAYS; i++) {
            LocalDate date = start.plusDays(i);
            YearMonth ym = YearMonth.from(date);
            DayOwner owner = ym.isBefore(month) ? DayOwner.PREVIOUS_MONTH
                    : ym.isAfter(month) ? DayOwner.NEXT_MONTH : DayOwner.THIS_MONTH;
            days.add(new CalendarDay(date, owner));
        }
        return days;
    }

    private static class MonthHolder extends RecyclerView.ViewHolder {
        final LinearLayout root;
        View header;
        final List<View> dayViews = new ArrayList<>();

        MonthHolder(LinearLayout root) {
            super(root);
            this.root = root;
        }
    }

    private class MonthAdapter extends RecyclerView.Adapter<MonthHolder> {
        @NonNull
        @Override
        public MonthHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout root = new LinearLayout(parent.getContext());
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new MonthHolder(root);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void onBindViewHolder(@NonNull MonthHolder holder, int position) {
            LayoutInflater inflater = LayoutInflater.from(holder.root.getContext());
            if (holder.root.getChildCount() == 0) {
                if (monthHeaderResource != 0) {
                    holder.header = inflater.inflate(monthHeaderResource, holder.root, false);
                    holder.root.addView(holder.header);
                }
                if (dayViewResource != 0) {
                    // Every month gets six week rows, as with the library's END_OF_GRID out-date
                    // style. The library's default, END_OF_ROW, shows only as many rows as the
                    // month spans.
                    for (int w = 0; w < WEEKS; w++) {
                        LinearLayout row = new LinearLayout(holder.root.getContext());
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        for (int d = 0; d < DAYS; d++) {
                            View cell = inflater.inflate(dayViewResource, row, false);
                            // Cells split the row width evenly and keep the inflated layout's own
                            // height. By default the library makes each day cell square, one
                            // seventh of the calendar's width.
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                            row.addView(cell, lp);
                            holder.dayViews.add(cell);
                        }
                        holder.root.addView(row);
                    }
                }
            }
            YearMonth month = months.get(position);
            if (holder.header != null && monthHeaderBinder != null) {
                Object container = holder.header.getTag();
                if (!(container instanceof ViewContainer)) {
                    container = ((MonthHeaderFooterBinder) monthHeaderBinder).create(holder.header);
                    holder.header.setTag(container);
                }
                ((MonthHeaderFooterBinder) monthHeaderBinder).bind((ViewContainer) container, new CalendarMonth(month));
            }
            if (dayBinder != null) {
                List<CalendarDay> days = daysOf(month);
                for (int i = 0; i < holder.dayViews.size(); i++) {
                    View cell = holder.dayViews.get(i);
                    Object container = cell.getTag();
                    if (!(container instanceof ViewContainer)) {
                        container = ((DayBinder) dayBinder).create(cell);
                        cell.setTag(container);
                    }
                    ((DayBinder) dayBinder).bind((ViewContainer) container, days.get(i));
                }
            }
        }

        @Override
        public int getItemCount() {
            return months.size();
        }
    }
}
