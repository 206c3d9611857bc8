/* Stand-in for NCalendar (com.necer.ncalendar, not served). Only what the code calls; a plain month/week grid. */
package com.necer.utils;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

/** Dates of calendar pages. Days of the week are joda's numbers (1 Monday .. 7 Sunday). */
public class CalendarUtil {
    /** The six weeks (42 days) whose grid holds the month of the date, or five when they suffice and allSixLine is false. */
    public static List<LocalDate> getMonthCalendar(LocalDate date, int firstDayOfWeek, boolean allSixLine) {
        LocalDate first = date.withDayOfMonth(1);
        LocalDate start = first.minusDays((first.getDayOfWeek() - firstDayOfWeek + 7) % 7);
        List<LocalDate> dates = new ArrayList<>();
        for (int i = 0; i < 42; i++) {
            dates.add(start.plusDays(i));
        }
        if (!allSixLine && dates.get(35).getMonthOfYear() != date.getMonthOfYear()) {
            return dates.subList(0, 35);
        }
        return dates;
    }

    /** The seven days of the week holding the date. */
    public static List<LocalDate> getWeekCalendar(LocalDate date, int firstDayOfWeek) {
        LocalDate start = date.minusDays((date.getDayOfWeek() - firstDayOfWeek + 7) % 7);
        List<LocalDate> dates = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            dates.add(start.plusDays(i));
        }
        return dates;
    }

    /** Whether date lies in the month before other's month. */
    public static boolean isLastMonth(LocalDate date, LocalDate other) {
        LocalDate previous = other.plusMonths(-1);
        return date.getYear() == previous.getYear() && date.getMonthOfYear() == previous.getMonthOfYear();
    }

    /** Whether date lies in the month after other's month. */
    public static boolean isNextMonth(LocalDate date, LocalDate other) {
        LocalDate next = other.plusMonths(1);
        return date.getYear() == next.getYear() && date.getMonthOfYear() == next.getMonthOfYear();
    }
}
