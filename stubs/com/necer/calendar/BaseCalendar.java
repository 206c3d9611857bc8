/* Stand-in for NCalendar (com.necer.ncalendar, not served). Only what the code calls; a plain month/week grid. */
package com.necer.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.necer.enumeration.CalendarType;
import com.necer.enumeration.CheckModel;
import com.necer.enumeration.DateChangeBehavior;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.painter.CalendarAdapter;
import com.necer.painter.CalendarBackground;
import com.necer.painter.CalendarPainter;
import com.necer.utils.CalendarUtil;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of days (a month or a week) around the pivot date, drawn with the adapter's cells.
 * Tapping an available day checks it (one day, or several in MULTIPLE mode), moves the page to it
 * and tells the listener. Days outside the date interval are shown disabled.
 */
public abstract class BaseCalendar extends LinearLayout {
    private CalendarAdapter calendarAdapter;
    private CalendarPainter calendarPainter;
    private CalendarBackground calendarBackground;
    private OnCalendarChangedListener listener;
    private CheckModel checkModel = CheckModel.SINGLE_DEFAULT_CHECKED;
    private final List<LocalDate> checkedDates = new ArrayList<>();
    private LocalDate startDate = new LocalDate(1901, 2, 1);
    private LocalDate endDate = new LocalDate(2099, 12, 31);
    private LocalDate initializeDate = new LocalDate();
    private LocalDate pivotDate = new LocalDate();
    private int firstDayOfWeek = DateTimeConstants.SUNDAY;
    private boolean allMonthSixLine;
    private boolean initialized;
    BaseCalendar linked;

    public BaseCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    protected abstract CalendarType getCalendarType();

    public int getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    public boolean isAllMonthSixLine() {
        return allMonthSixLine;
    }

    public void setCalendarAdapter(CalendarAdapter adapter) {
        calendarAdapter = adapter;
        refresh();
    }

    public CalendarAdapter getCalendarAdapter() {
        return calendarAdapter;
    }

    public CalendarPainter getCalendarPainter() {
        return calendarPainter;
    }

    public CalendarBackground getCalendarBackground() {
        return calendarBackground;
    }

    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        this.listener = listener;
    }

    public void setCheckMode(CheckModel checkModel) {
        this.checkModel = checkModel;
        checkedDates.clear();
        if (checkModel == CheckModel.SINGLE_DEFAULT_CHECKED) {
            checkedDates.add(initializeDate);
        }
        refresh();
    }

    /** The days that can be picked, as yyyy-MM-dd. */
    public void setDateInterval(String startFormatDate, String endFormatDate) {
        startDate = LocalDate.parse(startFormatDate);
        endDate = LocalDate.parse(endFormatDate);
        refresh();
    }

    public List<LocalDate> getTotalCheckedDateList() {
        return checkedDates;
    }

    public LocalDate getInitializeDate() {
        return initializeDate;
    }

    public LocalDate getPivotDate() {
        return pivotDate;
    }

    public boolean isAvailable(LocalDate date) {
        return !date.isBefore(startDate) && !date.isAfter(endDate);
    }

    public void onClickCurrentMonthOrWeekDate(LocalDate date) {
        check(date, DateChangeBehavior.CLICK);
    }

    public void onClickLastMonthDate(LocalDate date) {
        check(date, DateChangeBehavior.CLICK);
    }

    public void onClickNextMonthDate(LocalDate date) {
        check(date, DateChangeBehavior.CLICK);
    }

    /** Shows today's page; today is checked unless the mode starts unchecked. */
    public void toToday() {
        pivotDate = new LocalDate();
        checkedDates.clear();
        if (checkModel != CheckModel.SINGLE_DEFAULT_UNCHECKED) {
            checkedDates.add(pivotDate);
        }
        changed(checkedDates.isEmpty() ? null : pivotDate, DateChangeBehavior.API);
    }

    private void check(LocalDate date, DateChangeBehavior behavior) {
        if (!isAvailable(date)) {
            return;
        }
        if (checkModel == CheckModel.MULTIPLE) {
            if (!checkedDates.remove(date)) {
                checkedDates.add(date);
            }
        } else {
            checkedDates.clear();
            checkedDates.add(date);
        }
        pivotDate = date;
        changed(date, behavior);
    }

    private void changed(LocalDate date, DateChangeBehavior behavior) {
        refresh();
        if (linked != null) {
            linked.pivotDate = pivotDate;
            linked.checkedDates.clear();
            linked.checkedDates.addAll(checkedDates);
            linked.refresh();
        }
        if (listener != null) {
            listener.onCalendarChange(this, pivotDate.getYear(), pivotDate.getMonthOfYear(), date, behavior);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!initialized) {
            initialized = true;
            refresh();
            if (listener != null) {
                listener.onCalendarChange(this, pivotDate.getYear(), pivotDate.getMonthOfYear(),
                        checkedDates.isEmpty() ? null : checkedDates.get(0), DateChangeBehavior.INITIALIZE);
            }
        }
    }

    /**
     * Each call throws away and rebuilds every cell as rows of a plain LinearLayout, so a page
     * only changes when the pivot date moves and there is no swiping between pages, unlike
     * NCalendar, whose BaseCalendar is a ViewPager.
     */
    void refresh() {
        removeAllViews();
        List<LocalDate> dates = getCalendarType() == CalendarType.MONTH
                ? CalendarUtil.getMonthCalendar(pivotDate, firstDayOfWeek, allMonthSixLine)
                : CalendarUtil.getWeekCalendar(pivotDate, firstDayOfWeek);
        LocalDate today = new LocalDate();
        for (int row = 0; row < dates.size() / 7; row++) {
            LinearLayout line = new LinearLayout(getContext());
            for (int col = 0; col < 7; col++) {
                final LocalDate date = dates.get(row * 7 + col);
                View cell;
                if (calendarAdapter == null) {
                    TextView text = new TextView(getContext());
                    text.setGravity(android.view.Gravity.CENTER);
                    text.setText(String.valueOf(date.getDayOfMonth()));
                    text.setSelected(checkedDates.contains(date));
                    cell = text;
                } else {
                    cell = calendarAdapter.createItemView(getContext());
                    if (!isAvailable(date)) {
                        calendarAdapter.bindDisabledView(cell, date);
                    } else if (date.equals(today)) {
                        calendarAdapter.bindTodayView(cell, date, checkedDates);
                    } else if (getCalendarType() == CalendarType.WEEK || date.getMonthOfYear() == pivotDate.getMonthOfYear()) {
                        calendarAdapter.bindCurrentMonthView(cell, date, checkedDates);
                    } else {
                        calendarAdapter.bindOtherMonthView(cell, date, checkedDates);
                    }
                }
                cell.setOnClickListener(v -> {
                    if (getCalendarType() == CalendarType.MONTH && CalendarUtil.isLastMonth(date, pivotDate)) {
                        onClickLastMonthDate(date);
                    } else if (getCalendarType() == CalendarType.MONTH && CalendarUtil.isNextMonth(date, pivotDate)) {
                        onClickNextMonthDate(date);
                    } else {
                        onClickCurrentMonthOrWeekDate(date);
                    }
                });
                line.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }
}
