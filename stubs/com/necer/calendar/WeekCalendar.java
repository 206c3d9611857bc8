/* Stand-in for NCalendar (com.necer.ncalendar, not served). Only what the code calls; a plain month/week grid. */
package com.necer.calendar;

import android.content.Context;
import android.util.AttributeSet;

import com.necer.enumeration.CalendarType;

public class WeekCalendar extends BaseCalendar {
    public WeekCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.WEEK;
    }
}
