/* Stand-in for material-calendarview 2 (com.prolificinteractive.materialcalendarview; only 1.x, another API, is served). Only what the code calls. */
package com.prolificinteractive.materialcalendarview;

import java.util.ArrayList;
import java.util.List;

/** What a decorator sets on a day: spans over its number, and whether it can be picked. */
public class DayViewFacade {
    final List<Object> spans = new ArrayList<>();
    boolean daysDisabled;

    public void addSpan(Object span) {
        if (span != null) {
            spans.add(span);
        }
    }

    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }
}
