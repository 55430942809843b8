// Stand-in for kizitonwose CalendarView 1.x (com.kizitonwose.calendarview, served only by JitPack):
// a vertical list of months, each a header and a 6x7 grid of day cells built from the layouts named
// by the cv_dayViewResource and cv_monthHeaderResource attributes, bound through the caller's binders.
package com.kizitonwose.calendarview.ui;

import android.view.View;
import com.kizitonwose.calendarview.model.CalendarMonth;

public interface MonthHeaderFooterBinder<T extends ViewContainer> {
    T create(View view);

    void bind(T container, CalendarMonth month);
}
