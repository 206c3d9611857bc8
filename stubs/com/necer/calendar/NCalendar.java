/* Stand-in for NCalendar (com.necer.ncalendar, not served). Only what the code calls; a plain month/week grid. */
package com.necer.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.necer.enumeration.CalendarState;
import com.necer.enumeration.CheckModel;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.painter.CalendarAdapter;

/**
 * A month calendar and a week calendar kept on the same days; one of them shows, by state.
 * monthHeight and weekHeight are the heights each needs.
 */
public class NCalendar extends FrameLayout {
    public final MonthCalendar monthCalendar;
    public final WeekCalendar weekCalendar;
    public int monthHeight;
    public int weekHeight;
    private CalendarState calendarState = CalendarState.MONTH;
    private boolean gestureMoveEnable = true;

    public NCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        weekHeight = (int) (50 * density);
        monthHeight = weekHeight * 6;
        monthCalendar = new MonthCalendar(context, null);
        weekCalendar = new WeekCalendar(context, null);
        monthCalendar.linked = weekCalendar;
        weekCalendar.linked = monthCalendar;
        addView(monthCalendar, new LayoutParams(LayoutParams.MATCH_PARENT, monthHeight));
        addView(weekCalendar, new LayoutParams(LayoutParams.MATCH_PARENT, weekHeight));
        weekCalendar.setVisibility(View.GONE);
    }

    public CalendarState getCalendarState() {
        return calendarState;
    }

    public void toMonth() {
        calendarState = CalendarState.MONTH;
        monthCalendar.setVisibility(VISIBLE);
        weekCalendar.setVisibility(GONE);
    }

    public void toWeek() {
        calendarState = CalendarState.WEEK;
        monthCalendar.setVisibility(GONE);
        weekCalendar.setVisibility(VISIBLE);
    }

    public void toToday() {
        monthCalendar.toToday();
    }

    /** Whether a vertical swipe may switch between month and week (no swipe is read here). */
    public void setGestureMoveEnable(boolean enable) {
        gestureMoveEnable = enable;
    }

    public void setCalendarAdapter(CalendarAdapter adapter) {
        monthCalendar.setCalendarAdapter(adapter);
        weekCalendar.setCalendarAdapter(adapter);
    }

    public void setDateInterval(String startFormatDate, String endFormatDate) {
        monthCalendar.setDateInterval(startFormatDate, endFormatDate);
        weekCalendar.setDateInterval(startFormatDate, endFormatDate);
    }

    public void setCheckMode(CheckModel checkModel) {
        monthCalendar.setCheckMode(checkModel);
        weekCalendar.setCheckMode(checkModel);
    }

    /** The month calendar reports its start and both report clicks. */
    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        monthCalendar.setOnCalendarChangedListener(listener);
        weekCalendar.setOnCalendarChangedListener((c, y, m, d, b) -> {
            if (b != com.necer.enumeration.DateChangeBehavior.INITIALIZE) {
                listener.onCalendarChange(c, y, m, d, b);
            }
        });
    }
}
