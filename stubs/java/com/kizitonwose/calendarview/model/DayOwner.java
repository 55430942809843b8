// Stand-in for kizitonwose CalendarView 1.x (com.kizitonwose.calendarview, served only by JitPack):
// a vertical list of months, each a header and a 6x7 grid of day cells built from the layouts named
// by the cv_dayViewResource and cv_monthHeaderResource attributes, bound through the caller's binders.
package com.kizitonwose.calendarview.model;

public enum DayOwner {
    PREVIOUS_MONTH, THIS_MONTH, NEXT_MONTH
}
