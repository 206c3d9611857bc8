/* Stand-in for material-calendarview 2 (com.prolificinteractive.materialcalendarview; only 1.x, another API, is served). Only what the code calls. */
package com.prolificinteractive.materialcalendarview;

import androidx.annotation.NonNull;

public interface OnDateSelectedListener {
    void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected);
}
