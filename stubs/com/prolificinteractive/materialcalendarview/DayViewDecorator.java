/* Stand-in for material-calendarview 2 (com.prolificinteractive.materialcalendarview; only 1.x, another API, is served). Only what the code calls. */
package com.prolificinteractive.materialcalendarview;

/** Styles the days it chooses. */
public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
