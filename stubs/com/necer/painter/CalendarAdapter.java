/* Stand-in for NCalendar (com.necer.ncalendar, not served). Only what the code calls; a plain month/week grid. */
package com.necer.painter;

import android.content.Context;
import android.view.View;

import org.joda.time.LocalDate;

import java.util.List;

/** Makes the day cells and styles each for what it is: today, this month, another month, out of range. */
public abstract class CalendarAdapter {
    public abstract View createItemView(Context context);

    public abstract void bindTodayView(View view, LocalDate date, List<LocalDate> totalCheckedDateList);

    public abstract void bindCurrentMonthView(View view, LocalDate date, List<LocalDate> totalCheckedDateList);

    public abstract void bindOtherMonthView(View view, LocalDate date, List<LocalDate> totalCheckedDateList);

    public abstract void bindDisabledView(View view, LocalDate date);
}
