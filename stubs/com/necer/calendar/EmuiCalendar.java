/* Stand-in for NCalendar (com.necer.ncalendar, not served). Only what the code calls; a plain month/week grid. */
package com.necer.calendar;

import android.content.Context;
import android.util.AttributeSet;

/** The NCalendar in the EMUI style; it behaves as NCalendar. */
public class EmuiCalendar extends NCalendar {
    public EmuiCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
