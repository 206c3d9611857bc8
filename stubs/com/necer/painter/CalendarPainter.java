/* Stand-in for NCalendar (com.necer.ncalendar, not served). Only what the code calls; a plain month/week grid. */
package com.necer.painter;

/** Draws the day cells where no adapter is set (none is drawn here). */
public interface CalendarPainter {
}
