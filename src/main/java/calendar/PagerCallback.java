/*
 * Declares what a calendar pager exposes: its calendar type, the dates and checked dates on the
 * current page, pivot and initial dates, date lookup, refresh and scrolling.
 */
package calendar;

import com.necer.enumeration.CalendarType;

import java.util.List;

import org.joda.time.LocalDate;

public interface PagerCallback {
    CalendarType getCalendarType();
    LocalDate getCurrPagerFirstDate();
    List<LocalDate> getCurrPagerDateList();
    List<LocalDate> getCurrPagerCheckDateList();
    LocalDate getPivotDate();
    LocalDate getMiddleLocalDate();
    int getPivotDistanceFromTop();
    LocalDate getPagerInitialDate();
    int indexOfDate(LocalDate date);
    void refresh();
    void scrollBy(int i);
}
