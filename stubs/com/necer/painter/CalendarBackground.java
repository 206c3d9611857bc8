/* Stand-in for NCalendar (com.necer.ncalendar, not served). Only what the code calls; a plain month/week grid. */
package com.necer.painter;

/** The calendar's page background (none is set here). */
public interface CalendarBackground {
}
