// Stand-in for kizitonwose CalendarView 1.x (com.kizitonwose.calendarview, served only by JitPack):
// a vertical list of months, each a header and a 6x7 grid of day cells built from the layouts named
// by the cv_dayViewResource and cv_monthHeaderResource attributes, bound through the caller's binders.
package com.kizitonwose.calendarview.model;

import org.threeten.bp.LocalDate;

public final class CalendarDay {
    private final LocalDate date;
    private final DayOwner owner;

    public CalendarDay(LocalDate date, DayOwner owner) {
        this.date = date;
        this.owner = owner;
    }

    public LocalDate getDate() {
        return date;
    }

    public DayOwner getOwner() {
        return owner;
    }

    /** Day of the month, 1 to 31. */
    public int getDay() {
        return date.getDayOfMonth();
    }
}
