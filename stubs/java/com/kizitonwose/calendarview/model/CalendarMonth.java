// Stand-in for kizitonwose CalendarView 1.x (com.kizitonwose.calendarview, served only by JitPack):
// a vertical list of months, each a header and a 6x7 grid of day cells built from the layouts named
// by the cv_dayViewResource and cv_monthHeaderResource attributes, bound through the caller's binders.
package com.kizitonwose.calendarview.model;

import org.threeten.bp.YearMonth;

public final class CalendarMonth {
    private final YearMonth yearMonth;

    public CalendarMonth(YearMonth yearMonth) {
        this.yearMonth = yearMonth;
    }

    public YearMonth getYearMonth() {
        return yearMonth;
    }

    public int getYear() {
        return yearMonth.getYear();
    }

    public int getMonth() {
        return yearMonth.getMonthValue();
    }
}
