/*
 * Draws a month or week grid of CalendarModel days in seven columns and lets a tap pick a day.
 * setMonthData rebuilds the day list from the year, the month, the selected date and the schemes,
 * then asks for a new layout and a redraw. onMeasure sizes the view to the rows of that list, and
 * onDraw hands every cell to the three abstract draw methods. setSelectDate should come before
 * setMonthData, since the week start and the selected flag are taken from it.
 */
package com.elnoren.mobile.office.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.icu.util.ChineseCalendar;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One page of CalendarPunchView: the days of a month (MONTH, six weeks from the Sunday before the 1st) or of the
 * selected day's week (WEEK). Subclasses draw each cell; a tap on a day selects it and tells the listener.
 */
public abstract class BaseCalendarView extends View {

    public enum MODEL {
        MONTH,
        WEEK
    }

    private final MODEL model;
    private final List<CalendarModel> modelList = new ArrayList<>();
    private final int itemHeight;
    private int year;
    private int month;
    private int selectYear;
    private int selectMonth;
    private int selectDay;
    private CalendarPunchView.OnCalendarChangeListener listener;

    public BaseCalendarView(Context context, MODEL model) {
        super(context);
        this.model = model;
        // 48 dp in pixels, e.g. 144 px at density 3; every row uses this height for measuring,
        // drawing and hit-testing.
        this.itemHeight = (int) (getResources().getDisplayMetrics().density * 48);
    }

    public abstract void drawSelectBackground(Canvas canvas, CalendarModel model, int itemWidth, int itemHeight, int centerX, int centerY);

    public abstract void drawSchemeMarks(Canvas canvas, CalendarModel model, int x, int y, int itemWidth, int itemHeight);

    public abstract void drawDayText(Canvas canvas, CalendarModel model, int x, int y, int centerX, int centerY);

    public List<CalendarModel> getModelList() {
        return modelList;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public void setOnCalendarChangeListener(CalendarPunchView.OnCalendarChangeListener listener) {
        this.listener = listener;
    }

    public void setSelectDate(int year, int month, int day) {
        selectYear = year;
        selectMonth = month;
        selectDay = day;
    }

    /** Builds the page's days for year/month (month 1..12) and puts each scheme on the days its key starts with. */
    public void setMonthData(int year, int month, List<CalendarModel.SchemeModel> schemes) {
        this.year = year;
        this.month = month;
        modelList.clear();
        Calendar today = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // A week page starts from the selected day only when that day lies in the shown month;
        // otherwise, and for month pages, it starts from the 1st.
        if (model == MODEL.WEEK && selectYear == year && selectMonth == month) {
            cal.set(year, month - 1, selectDay);
        } else {
            cal.set(year, month - 1, 1);
        }
        // Steps back to the Sunday of that week: SUNDAY is 1, so a Wednesday (4) moves back 3 days
        // and a Sunday stays put.
        cal.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
        // 42 cells are six full weeks, enough for any month starting on any weekday.
        int count = model == MODEL.WEEK ? 7 : 42;
        ChineseCalendar lunar = new ChineseCalendar();
        for (int i = 0; i < count; i++) {
            int y = cal.get(Calendar.YEAR), m = cal.get(Calendar.MONTH) + 1, d = cal.get(Calendar.DAY_OF_MONTH);
            CalendarModel day = new CalendarModel(y, m, d);
            day.setCurMonth(y == year && m == month);
            // Today matches on year and day of year, so the clock time plays no part.
            day.setToady(y == today.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR));
            // today holds the current instant, so a later day at midnight counts as future, while
            // today itself is excluded explicitly.
            day.setFuture(cal.after(today) && !day.isToady());
            // Days spilling in from the neighbouring months never show as selected.
            day.setSelect(day.isCurMonth() && y == selectYear && m == selectMonth && d == selectDay);
            lunar.setTimeInMillis(cal.getTimeInMillis());
            // The lunar label is the Chinese calendar's day-of-month number for the same instant.
            day.setLunar(String.valueOf(lunar.get(ChineseCalendar.DAY_OF_MONTH)));
            if (schemes != null) {
                for (CalendarModel.SchemeModel scheme : schemes) {
                    // A prefix match lets a key carrying more than the date still hit its day; if
                    // several schemes match, the last one in the list stays.
                    if (scheme.getKey() != null && scheme.getKey().startsWith(day.getKey())) day.setSchemeModel(scheme);
                }
            }
            modelList.add(day);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rounds the day count up to whole weeks, with at least one row: 42 days give 6 rows, 7
        // give 1, and an empty list gives 1.
        int rows = Math.max(1, (modelList.size() + 6) / 7);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rows * itemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemWidth = getWidth() / 7;
        for (int i = 0; i < modelList.size(); i++) {
            CalendarModel day = modelList.get(i);
            int x = (i % 7) * itemWidth, y = (i / 7) * itemHeight;
            int centerX = x + itemWidth / 2, centerY = y + itemHeight / 2;
            // Background first, marks next, text last, so the day text is painted on top.
            drawSelectBackground(canvas, day, itemWidth, itemHeight, centerX, centerY);
            drawSchemeMarks(canvas, day, x, y, itemWidth, itemHeight);
            drawDayText(canvas, day, x, y, centerX, centerY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming ACTION_DOWN is what makes the view receive the matching ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
        if (event.getAction() != MotionEvent.ACTION_UP || getWidth() == 0) return super.onTouchEvent(event);
        // Row from y, column from x; e.g. with itemHeight 144 and width 700 (columns of 100), a
        // tap at (250, 300) gives row 2, column 2, index 16.
        int index = (int) (event.getY() / itemHeight) * 7 + (int) (event.getX() / (getWidth() / 7));
        if (index < 0 || index >= modelList.size()) return true;
        CalendarModel day = modelList.get(index);
        // Clears every other selection so that exactly one cell is marked.
        for (CalendarModel m : modelList) m.setSelect(m == day);
        setSelectDate(day.getYear(), day.getMonth(), day.getDay());
        invalidate();
        if (listener != null) {
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.set(day.getYear(), day.getMonth() - 1, 1);
            // Passes the tapped date, the number of days in its month, and whether it lies outside
            // the shown month, so the owner can switch pages.
            listener.onDateChanged(day.getYear(), day.getMonth(), day.getDay(), cal.getActualMaximum(Calendar.DAY_OF_MONTH), true, !day.isCurMonth());
        }
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
