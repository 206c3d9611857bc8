/*
 * Shows a collapsible calendar strip for picking one day between MIN_DATE and today, along with a
 * year label, a month-day label and a button that jumps back to today. Setup inflates the layout,
 * connects an EmuiCalendar to the nested CalendarAdapter, which paints each cell by its state, and
 * routes the calendar's change events to onCalendarChanged. The first INITIALIZE event moves to
 * today and collapses the calendar to week height. Each CLICK event stores the day in
 * selectedDate, refreshes both labels and the today button, and tells the listener. The mode icon
 * switches between week and month view and resizes the calendar through the layout params captured
 * at setup.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.necer.calendar.BaseCalendar;
import com.necer.calendar.EmuiCalendar;
import com.necer.enumeration.CalendarState;
import com.necer.enumeration.CheckModel;
import com.necer.enumeration.DateChangeBehavior;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

@NBSInstrumented
public class DateMonthSelectLayout extends LinearLayout implements View.OnClickListener {


    /**
     * Starts as the construction time and is later replaced by a clicked calendar day or by
     * resetToToday; both of those paths also notify the listener.
     */
    public Date selectedDate;
    public AppCompatImageView calendarModeIcon;
    public TextView yearText;
    public TextView dateText;
    /**
     * Optional, because every place that notifies it first checks for null, so leaving it unset
     * only silences callbacks.
     */
    public OnMonthDateSelectListener dateSelectListener;
    public TextView todayText;
    public EmuiCalendar calendar;
    /**
     * Captured in initCalendar so that expandCalendar and collapseCalendar can change only the
     * height and reapply the params; it is null if the calendar view had no layout params.
     */
    public LinearLayout.LayoutParams calendarLayoutParams;

    //最早能选择的日期
    public static final String MIN_DATE = "2015-01-01";

    /**
     * Receives a Date built from the clicked LocalDate for calendar clicks, or new Date() with the
     * current time of day for resetToToday.
     */
    public static interface OnMonthDateSelectListener {
        void onDateSelected(Date date);
    }

    /**
     * The code and XML constructors both chain down to the three-argument form, so initViews runs
     * once for each instance.
     */
    public DateMonthSelectLayout(Context context) {
        this(context, null);
    }

    public DateMonthSelectLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateMonthSelectLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * initCalendar has to come after the inflate because it finds the calendar by id in the
     * inflated tree.
     */
    public final void initViews() {
        inflate(getContext(), R.layout.item_date_calendar_select, this);
        setOrientation(VERTICAL);

        calendarModeIcon = findViewById(R.id.calenderModelIv);
        yearText = findViewById(R.id.yearTv);
        dateText = findViewById(R.id.dateTv);

        selectedDate = new Date();

        initCalendar();

        todayText = findViewById(R.id.chooseTodayTv);
        // The today button calls onTodayClick through a method reference, while the mode icon goes
        // through this class's onClick.
        todayText.setOnClickListener(this::onTodayClick);

        calendarModeIcon.setOnClickListener(this);
    }

    /**
     * The upper bound of the range is today's date string as read at setup time, so a view that
     * stays alive past midnight still ends its range on the setup day.
     */
    public final void initCalendar() {
        calendar = findViewById(R.id.emuiCalendar);
        calendarLayoutParams = (LinearLayout.LayoutParams) calendar.getLayoutParams();

        //创建适配器
        CalendarAdapter adapter = new CalendarAdapter();
        //设置适配器
        calendar.setCalendarAdapter(adapter);
        // 显示最早的日期到今天的日期,注意输入的是String类型，数据格式为yyyy-MM-dd
        calendar.setDateInterval(MIN_DATE, DateTimeUtils.getTodayDate());

        // Swipe gestures are switched off; inside this class, week and month mode change only when
        // onClick handles the mode icon.
        calendar.setGestureMoveEnable(false);

        calendar.setCheckMode(CheckModel.SINGLE_DEFAULT_UNCHECKED);

        //绑定日期改变的监听
        calendar.setOnCalendarChangedListener(this::onCalendarChanged);
    }

    /**
     * Handles two change behaviours and ignores any others: INITIALIZE sets up the view for today,
     * and CLICK records the user's choice.
     */
    private void onCalendarChanged(BaseCalendar calendarView, int year, int month, LocalDate localDate, DateChangeBehavior dateChangeBehavior) {
        if (dateChangeBehavior == DateChangeBehavior.INITIALIZE) {
            // On the first event the calendar jumps to today and the today button is hidden
            // because today is already shown; monthCalendar is null-checked before its initialize
            // date is read for the month-day label.
            calendar.toToday();
            todayText.setVisibility(View.GONE);
            yearText.setText(String.format(getContext().getResources().getString(R.string.ds_year), year));
            if (calendar.monthCalendar != null) {
                dateText.setText(formatDate(calendar.monthCalendar.getInitializeDate().toDate()));
            }
            // Starts at week height so the strip stays compact until the icon expands it.
            collapseCalendar();
        } else if (dateChangeBehavior == DateChangeBehavior.CLICK) {
            // The year always comes from the callback arguments; a null localDate leaves
            // selectedDate, the month-day label, the today button and the listener untouched.
            yearText.setText(String.format(getContext().getResources().getString(R.string.ds_year), year));
            if (localDate != null) {
                selectedDate = localDate.toDate();
                // Shows the today button only when the clicked day is a different calendar day
                // from today.
                updateTodayVisibility(selectedDate);
                dateText.setText(formatDate(localDate.toDate()));
                if (dateSelectListener != null) {
                    dateSelectListener.onDateSelected(selectedDate);
                }
            }
        }
    }

    /**
     * Wraps resetToToday in the same instrumentation enter and exit pair that onClick uses.
     */
    private void onTodayClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        resetToToday();
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Does what a click would do, except that the stored date is the current moment rather than a
     * calendar day; the year label is read from that moment in the default time zone.
     */
    public final void resetToToday() {
        calendar.toToday();
        selectedDate = new Date();
        dateText.setText(formatDate(selectedDate));
        todayText.setVisibility(View.GONE);

        Calendar c = Calendar.getInstance();
        c.setTime(selectedDate);
        yearText.setText(String.format(getContext().getResources().getString(R.string.ds_year), c.get(Calendar.YEAR)));

        if (dateSelectListener != null) {
            dateSelectListener.onDateSelected(selectedDate);
        }
    }

    /**
     * The pattern gives a two-digit month and a two-digit day with the 月 and 日 suffixes; a new
     * formatter is created on every call, so no formatter instance is shared.
     */
    public final String formatDate(Date date) {
        return new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(date);
    }

    /**
     * Cell painter for the calendar: each bind method fills a cell inflated by createItemView and
     * chooses the text colour and background by whether the date is in the checked list.
     */
    public static class CalendarAdapter extends com.necer.painter.CalendarAdapter {

        @Override
        public View createItemView(Context context) {
            return LayoutInflater.from(context).inflate(R.layout.item_ds_calendar, null);
        }

        @Override
        public void bindCurrentMonthView(View view, LocalDate date, List<LocalDate> totalCheckedDateList) {
            //当前月日期展示样式
            View itemLayout = view.findViewById(R.id.itemLayout);
            TextView itemText = view.findViewById(R.id.itemTv);
            itemText.setTextColor(Color.BLACK);
            itemText.setText(String.valueOf(date.getDayOfMonth()));
            // A checked day in the current month reuses the checked-today background, so a chosen
            // day looks the same as a chosen today.
            boolean isChecked = totalCheckedDateList.contains(date);
            if (isChecked) {
                itemText.setTextColor(Color.WHITE);
                itemLayout.setBackgroundResource(R.drawable.bg_calendar_checked_today);

            } else {
                itemText.setTextColor(Color.BLACK);
                itemLayout.setBackgroundResource(R.drawable.bg_unchecked);

            }
        }

        /**
         * Days outside the MIN_DATE-to-today range get grey text and the unchecked background; no
         * checked list is passed in, so they never show as selected.
         */
        @Override
        public void bindDisabledView(View view, LocalDate date) {
            //超出日期范围的展示样式
            View itemLayout = view.findViewById(R.id.itemLayout);
            TextView itemText = view.findViewById(R.id.itemTv);
            itemText.setText(String.valueOf(date.getDayOfMonth()));

            itemText.setTextColor(Color.parseColor("#898989"));
            itemLayout.setBackgroundResource(R.drawable.bg_unchecked);
        }

        @Override
        public void bindOtherMonthView(View view, LocalDate date, List<LocalDate> totalCheckedDateList) {
            //不是当前月的时候日期展示样式
            View itemLayout = view.findViewById(R.id.itemLayout);
            TextView itemText = view.findViewById(R.id.itemTv);
            itemText.setText(String.valueOf(date.getDayOfMonth()));

            // A checked day from a neighbouring month gets its own checked background, and an
            // unchecked one is grey to set it apart from the black current-month days.
            boolean isChecked = totalCheckedDateList.contains(date);

            if (isChecked) {
                itemText.setTextColor(Color.WHITE);
                itemLayout.setBackgroundResource(R.drawable.bg_calendar_checked_not_current_month_day);

            } else {
                itemText.setTextColor(Color.GRAY);
                itemLayout.setBackgroundResource(R.drawable.bg_unchecked);
            }

        }

        @Override
        public void bindTodayView(View view, LocalDate date, List<LocalDate> totalCheckedDateList) {
            //当天日期展示的样式
            View itemLayout = view.findViewById(R.id.itemLayout);
            TextView itemText = view.findViewById(R.id.itemTv);
            itemText.setText(String.valueOf(date.getDayOfMonth()));
            boolean isChecked = totalCheckedDateList.contains(date);

            // Today keeps a blue number and a distinct unchecked-today background while it is not
            // selected, and switches to white on the checked background once it is.
            if (isChecked) {
                itemText.setTextColor(Color.WHITE);
                itemLayout.setBackgroundResource(R.drawable.bg_calendar_checked_today);
            } else {
                itemText.setTextColor(view.getContext().getResources().getColor(R.color.ds_color_base_blue));
                itemLayout.setBackgroundResource(R.drawable.bg_calendar_unchecked_today);
            }
        }
    }

    public void setDateSelectListener(OnMonthDateSelectListener dateSelectListener) {
        this.dateSelectListener = dateSelectListener;
    }

    public Date getSelectDate() {
        return selectedDate;
    }

    /**
     * Changes only this view's height and icon; the calendar's own mode has to be switched
     * separately, which onClick does by calling toMonth before this.
     */
    public final void expandCalendar() {
        if (calendarLayoutParams != null) {
            calendarLayoutParams.height = calendar.monthHeight;
            calendar.setLayoutParams(calendarLayoutParams);
        }
        calendarModeIcon.setImageResource(R.mipmap.ds_icon_up);
    }

    /**
     * Used after toWeek in onClick and after the INITIALIZE jump to today.
     */
    public final void collapseCalendar() {
        if (calendarLayoutParams != null) {
            calendarLayoutParams.height = calendar.weekHeight;
            calendar.setLayoutParams(calendarLayoutParams);
        }
        calendarModeIcon.setImageResource(R.mipmap.ds_icon_down);
    }

    /**
     * Compares only year, month and day in the default time zone, so any time on today's date
     * counts as today. Example: a selection at 09:00 while it is now 18:00 on the same day gives
     * GONE; a selection on the previous day gives VISIBLE.
     */
    public final void updateTodayVisibility(Date selectedDate) {
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());

        Calendar selected = Calendar.getInstance();
        selected.setTime(selectedDate);

        int year1 = today.get(Calendar.YEAR);
        int month1 = today.get(Calendar.MONTH);
        int day1 = today.get(Calendar.DAY_OF_MONTH);

        int year2 = selected.get(Calendar.YEAR);
        int month2 = selected.get(Calendar.MONTH);
        int day2 = selected.get(Calendar.DAY_OF_MONTH);

        if (year1 != year2 || month1 != month2 || day1 != day2) {
            todayText.setVisibility(View.VISIBLE);
        } else {
            todayText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Only the mode icon is registered with this listener. A WEEK state expands the calendar,
        // and any other state collapses it to week.
        if (v == calendarModeIcon) {
            if (calendar.getCalendarState() == CalendarState.WEEK) {
                calendar.toMonth();
                expandCalendar();
            } else {
                calendar.toWeek();
                collapseCalendar();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
