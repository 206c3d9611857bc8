/*
 * Models one page of a month or week calendar view. It builds the page's dates from a pivot date,
 * keeps one RectF per date in the same index order, and maps taps back to dates. layoutCell
 * computes each cell from the host calendar's measured size. layoutCells or getCellRect must run
 * before taps are hit-tested, because a fresh RectF is all zeros and contains no point. Taps go
 * from onTouchEvent through the GestureDetector to handleDateClick, which routes each one to the
 * calendar as a previous-month, next-month or current date.
 */
package app.calendar.page;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.necer.calendar.BaseCalendar;
import com.necer.enumeration.CalendarType;
import com.necer.utils.CalendarUtil;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

import com.necer.painter.CalendarAdapter;
import com.necer.painter.CalendarBackground;
import com.necer.painter.CalendarPainter;

public class CalendarPage {

    /**
     * Holds one rect per entry of dates at the same index, so index i covers row i / 7 and column
     * i % 7.
     */
    public List<RectF> cellRects;
    public List<LocalDate> dates; // All dates on the page
    public int rowCount;

    public Rect bounds;
    public CalendarType calendarType;
    public GestureDetector gestureDetector;

    public List<LocalDate> checkedDates;
    public LocalDate pivotDate;
    public BaseCalendar calendar;

    public CalendarPage(BaseCalendar calendar, LocalDate pivotDate, CalendarType calendarType) {
        this.calendar = calendar;

        this.calendarType = calendarType;
        this.pivotDate = pivotDate;

        if (calendarType == CalendarType.MONTH) {
            dates = CalendarUtil.getMonthCalendar(pivotDate, calendar.getFirstDayOfWeek(), calendar.isAllMonthSixLine());
        } else {
            dates = CalendarUtil.getWeekCalendar(pivotDate, calendar.getFirstDayOfWeek());
        }

        // Dates come in whole weeks, so the count divided by seven is the row count; for example,
        // 35 dates give 5 rows.
        rowCount = dates.size() / 7;

        cellRects = createCellRects();
        // Taken once at construction; getVisibleCheckedDates and getCheckedDates read this same
        // reference.
        checkedDates = calendar.getTotalCheckedDateList();

        bounds = new Rect(0,0, calendar.getMeasuredWidth(), calendar.getMeasuredHeight());

        GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

            // Returning true makes the detector report the down event as handled, so the caller of
            // onTouchEvent keeps receiving the rest of the gesture.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {

                int x = (int) event.getX();
                int y = (int) event.getY();

                // Linear hit test: the first rect that contains the tap selects the date at the
                // same index. A tap outside every cell changes nothing but is still reported as
                // consumed.
                for (int i = 0; i < cellRects.size(); i++) {
                    RectF rectF = cellRects.get(i);
                    if (rectF.contains(x, y)) {
                        LocalDate localDate = dates.get(i);

                        handleDateClick(localDate);
                        break;
                    }
                }
                return true;
            }
        };

        gestureDetector = new GestureDetector(calendar.getContext(), simpleOnGestureListener);
    }

    public final RectF layoutCell(RectF cellRect, int row, int col) {
        float pageWidth = calendar.getMeasuredWidth();
        float pageHeight = calendar.getMeasuredHeight();

        int rowCount = this.rowCount;

        if (rowCount == 5 || rowCount == 1) {
            float pageCellHeight = pageHeight / rowCount;

            float dateLeft = col * pageWidth / 7;
            float dateTop = row * pageCellHeight;

            cellRect.set(dateLeft, dateTop, dateLeft + pageWidth / 7, dateTop + pageCellHeight);
        } else {
            float lineHeight = pageHeight / 5;
            float dateHeight = lineHeight * 4 / 5;

            float dateLeft = col * pageWidth / 7;
            float dateTop = row * dateHeight;

            float paddingVertical = (lineHeight - dateHeight) / 2;
            cellRect.set(dateLeft, dateTop + paddingVertical, dateLeft + pageWidth / 7, dateTop + dateHeight + paddingVertical);
        }

        return cellRect;
    }

    /**
     * Recomputes every cell from the current measured size; call it again after the calendar is
     * resized.
     */
    public void layoutCells() {
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < 7; col++) {

                int position = row * 7 + col;

                RectF cellRect = cellRects.get(position);

                layoutCell(cellRect, row, col);
            }
        }
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        return gestureDetector.onTouchEvent(motionEvent);
    }

    public final void handleDateClick(LocalDate localDate) {
        // Only month pages distinguish neighbouring months. On week pages every tap goes to
        // onClickCurrentMonthOrWeekDate.
        if (calendarType == CalendarType.MONTH && CalendarUtil.isLastMonth(localDate, pivotDate)) {
            calendar.onClickLastMonthDate(localDate); // Click previous month

        } else if (calendarType == CalendarType.MONTH && CalendarUtil.isNextMonth(localDate, pivotDate)) { // clicked date belongs to a date in next model
            calendar.onClickNextMonthDate(localDate); // Click next month

        } else {
            calendar.onClickCurrentMonthOrWeekDate(localDate);
        }
    }

    public List<LocalDate> getCheckedDates() {
        return checkedDates;
    }

    public Rect getBounds() {
        return bounds;
    }

    public CalendarAdapter getCalendarAdapter() {
        return calendar.getCalendarAdapter();
    }

    public CalendarBackground getCalendarBackground() {
        return calendar.getCalendarBackground();
    }

    public int getMeasuredHeight() {
        return calendar.getMeasuredHeight();
    }

    public CalendarPainter getCalendarPainter() {
        return calendar.getCalendarPainter();
    }

    public CalendarType getCalendarType() {
        return calendarType;
    }

    /**
     * A month page starts at the first of the pivot's month, not at the leading dates from the
     * previous month that fill the first row.
     */
    public LocalDate getFirstDate() {
        if (calendarType == CalendarType.MONTH) {
            return new LocalDate(pivotDate.getYear(), pivotDate.getMonthOfYear(), 1);
        } else {
            return dates.get(0);
        }
    }

    public List<LocalDate> getDates() {
        return dates;
    }

    // Returns a list of dates that are both in this page, and in checked dates.
    public List<LocalDate> getVisibleCheckedDates() {
        List<LocalDate> visibleCheckedDates = new ArrayList<>();
        for (int i = 0; i < dates.size(); i++) {
            LocalDate localDate = dates.get(i);
            // A null checked list yields an empty result.
            if (checkedDates != null && checkedDates.contains(localDate)) {
                visibleCheckedDates. add(localDate);
            }
        }
        return visibleCheckedDates;
    }

    public List<LocalDate> getAllDates() {
        return dates;
    }

    /**
     * With 5 rows, height 500 and a date at index 16, the row is 2, the cell height is 100 and the
     * offset is 200. Other row counts use height / 5 * 4 / 5 in integer steps, for example 500
     * gives 80. An absent date has index -1, which divides to row 0.
     */
    public int getDateOffsetY(LocalDate localDate) {

        int position = dates.indexOf(localDate);
        int row = position / 7;

        int cellHeight = rowCount == 5 ? calendar.getMeasuredHeight() / 5 : calendar.getMeasuredHeight() / 5 * 4 / 5;

        return row * cellHeight;
    }

    public int getCellHeight() {
        return calendar.getMeasuredHeight() * 4 / 5;
    }

    public int getRowCount() {
        return rowCount;
    }

    public final List<RectF> createCellRects() {
        List<RectF> rectFList = new ArrayList<>();
        for (LocalDate date : dates) {
            RectF rectF = new RectF();
            rectFList.add(rectF);
        }

        return rectFList;
    }

    public LocalDate getMiddleDate() {
        // For 42 dates this returns index 22; for 7 dates it returns index 4.
        return dates.get((dates.size() / 2) + 1);
    }

    public LocalDate getPivotDate() {
        return pivotDate;
    }

    /**
     * Priority is the first checked date visible on this page, then today if shown, then the
     * page's first date.
     */
    public LocalDate getSelectedDate() {
        LocalDate today = new LocalDate();
        LocalDate returnDate = null;

        if (getVisibleCheckedDates().size() == 0) {
            if (dates.contains(today)) { // Check if contain today
                returnDate = today;
            } else {
                returnDate = dates.get(0); // Return first date in view
            }
        } else {
            returnDate = getVisibleCheckedDates().get(0);
        }
        return returnDate;
    }

    public int getSelectedOffsetY() {
        return getDateOffsetY(getSelectedDate());
    }

    public RectF getCellRect(int row, int col) {
        // Lays out the cell before returning it, so the caller gets current geometry even if
        // layoutCells has not run.
        RectF cellRect = cellRects.get(row * 7 + col);
        return layoutCell(cellRect, row, col);
    }

    public boolean isDisabled(LocalDate localDate) {
        return !calendar.isAvailable(localDate);
    }

    /**
     * For a month page, the leading and trailing dates of neighbouring months are in dates but are
     * not counted as in the page.
     */
    public boolean isInPage(LocalDate localDate) {
        if (calendarType == CalendarType.MONTH) {
            return localDate.getYear() == pivotDate.getYear() && localDate.getMonthOfYear() == pivotDate.getMonthOfYear();
        }
        return dates.contains(localDate);
    }
}
