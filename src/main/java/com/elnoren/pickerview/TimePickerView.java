/*
 * Builds a date and time picker from a Builder. The constructor fixes the range (1900-01-01 to
 * 2100-12-31 when open) and the starting Calendar, pulled into the range when the year is shown.
 * initView fills six wheels and hides those the Type leaves out. The year, hour, minute and second
 * wheels have fixed adapters, while updateMonths and updateDays rebuild the month and day wheels
 * and set chosenYear, minMonth and minDay, which turn wheel positions back into values. Turning
 * the year rebuilds months and then days, and turning the month rebuilds days. On OK, getTime lays
 * the wheels over a copy of the starting date.
 */
package com.elnoren.pickerview;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.elnoren.pickerview.view.BasePickerView;
import com.elnoren.pickerview.view.listener.OnDateChangeListener;
import com.gartetor.R;

import java.util.Calendar;
import java.util.Date;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;

/**
 * A date and time picker: a wheel for each field its Type shows (year, month, day, hour, minute,
 * second), kept inside the range of setRangeDate (1900-2100 when open). Months and days follow the
 * chosen year and month (a month's length, leap years, the range's first and last day). OK hands
 * the chosen Date (fields not shown keep their value from setDate) to the OnTimeSelectListener.
 */
public class TimePickerView extends BasePickerView implements View.OnClickListener {
    public static final String SUBMIT_TAG = "submit";
    public static final String CANCEL_TAG = "cancel";
    public static final int DEFAULT_START_YEAR = 1900;
    public static final int DEFAULT_END_YEAR = 2100;

    /**
     * Each flag says whether a wheel is shown, in the order year, month, day, hour, minute,
     * second. Flag 0 also decides whether the starting date is pulled into the range.
     */
    public enum Type {
        ALL(true, true, true, true, true, true),
        YEAR_MONTH_DAY(true, true, true, false, false, false),
        HOURS_MINS(false, false, false, true, true, false),
        MONTH_DAY_HOUR_MIN(false, true, true, true, true, false),
        YEAR_MONTH(true, true, false, false, false, false),
        YEAR_MONTH_DAY_HOUR_MIN(true, true, true, true, true, false);

        final boolean[] shown;

        Type(boolean... shown) {
            this.shown = shown;
        }
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Builder builder;
    /**
     * start, end and selected belong to the view; the builder's Calendars are read once, by their
     * millis.
     */
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();
    private WheelView yearWheel, monthWheel, dayWheel, hourWheel, minWheel, secondWheel;
    /**
     * Set by updateMonths and updateDays: chosenYear is the year the month list was built for, and
     * minMonth and minDay are the values at index 0 of the month and day wheels.
     */
    private int chosenYear, minMonth, minDay;

    public TimePickerView(Builder builder) {
        super(builder.context);
        this.builder = builder;
        if (builder.startDate != null) {
            start.setTimeInMillis(builder.startDate.getTimeInMillis());
        } else {
            // Only year, month and day are set here; the time of day stays as getInstance gave it.
            start.set(DEFAULT_START_YEAR, Calendar.JANUARY, 1);
        }
        if (builder.endDate != null) {
            end.setTimeInMillis(builder.endDate.getTimeInMillis());
        } else {
            end.set(DEFAULT_END_YEAR, Calendar.DECEMBER, 31);
        }
        if (builder.date != null) {
            selected.setTimeInMillis(builder.date.getTimeInMillis());
        }
        // Only the date part is pulled in, and only when years are shown. Example: with a range
        // from 2020-03-15 and date 2019-06-01, the start becomes 2020-03-15 with the old time of
        // day.
        if (builder.type.shown[0] && selected.before(start)) {
            selected.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        } else if (builder.type.shown[0] && selected.after(end)) {
            selected.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        }
        initView();
    }

    private void initView() {
        initViews(builder.cancelable);
        LayoutInflater.from(context).inflate(R.layout.cx_pickerview_time, pickerContainer);
        TextView titleView = (TextView) findViewById(R.id.tvTitle);
        Button submitButton = (Button) findViewById(R.id.btnSubmit);
        Button cancelButton = (Button) findViewById(R.id.btnCancel);
        submitButton.setTag(SUBMIT_TAG);
        cancelButton.setTag(CANCEL_TAG);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // A null or empty title shows as empty text.
        titleView.setText(TextUtils.isEmpty(builder.titleText) ? "" : builder.titleText);
        titleView.setTextColor(builder.titleColor == 0 ? defaultTitleTextColor : builder.titleColor);
        submitButton.setTextColor(builder.submitColor == 0 ? defaultButtonTextColor : builder.submitColor);
        cancelButton.setTextColor(builder.cancelColor == 0 ? defaultButtonTextColor : builder.cancelColor);
        yearWheel = wheel(R.id.year, 0, R.string.pickerview_year);
        monthWheel = wheel(R.id.month, 1, R.string.pickerview_month);
        dayWheel = wheel(R.id.day, 2, R.string.pickerview_day);
        hourWheel = wheel(R.id.hour, 3, R.string.pickerview_hours);
        minWheel = wheel(R.id.min, 4, R.string.pickerview_minutes);
        secondWheel = wheel(R.id.second, 5, R.string.pickerview_seconds);
        // The index is the year minus the start year: a start of 1900 and a selected 2024 give
        // 124.
        yearWheel.setAdapter(new NumericWheelAdapter(start.get(Calendar.YEAR), end.get(Calendar.YEAR)));
        yearWheel.setCurrentItem(selected.get(Calendar.YEAR) - start.get(Calendar.YEAR));
        // These adapters begin at 0, so each of these wheels' index equals its value.
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
        hourWheel.setCurrentItem(selected.get(Calendar.HOUR_OF_DAY));
        minWheel.setAdapter(new NumericWheelAdapter(0, 59));
        minWheel.setCurrentItem(selected.get(Calendar.MINUTE));
        secondWheel.setAdapter(new NumericWheelAdapter(0, 59));
        secondWheel.setCurrentItem(selected.get(Calendar.SECOND));
        // Order matters: updateMonths reads yearValue, so the year wheel must be filled first, and
        // updateDays reads the chosenYear and monthValue that updateMonths sets.
        updateMonths(selected.get(Calendar.MONTH) + 1);
        updateDays(selected.get(Calendar.DAY_OF_MONTH));
        // These listeners are set after the first fill, so the date-change listener hears only
        // later turns.
        yearWheel.setOnItemSelectedListener(index -> {
            // The month and day are read with the old offsets before the rebuild and asked for
            // again, so they survive where still in range.
            updateMonths(monthValue());
            updateDays(dayValue());
            if (builder.dateChangeListener != null) {
                builder.dateChangeListener.onYearChanged(yearValue());
            }
        });
        monthWheel.setOnItemSelectedListener(index -> {
            updateDays(dayValue());
            if (builder.dateChangeListener != null) {
                builder.dateChangeListener.onMonthChanged(monthValue());
            }
        });
        dayWheel.setOnItemSelectedListener(index -> {
            if (builder.dateChangeListener != null) {
                builder.dateChangeListener.onDayChanged(dayValue());
            }
        });
    }

    private WheelView wheel(int id, int field, int label) {
        WheelView wheel = (WheelView) findViewById(id);
        // Hidden wheels still get adapters and positions, so value reads and getTime work for
        // every Type.
        wheel.setVisibility(builder.type.shown[field] ? View.VISIBLE : View.GONE);
        wheel.setCyclic(builder.cyclic);
        wheel.setGravity(builder.gravity);
        wheel.setLabel(context.getString(label));
        wheel.setCenterLabel(builder.centerLabel);
        return wheel;
    }

    private static int value(WheelView wheel, int offset) {
        // Each adapter starts at its minimum value, so the value is the index plus that minimum.
        return wheel.getCurrentItem() + offset;
    }

    private int yearValue() {
        return value(yearWheel, start.get(Calendar.YEAR));
    }

    private int monthValue() {
        return value(monthWheel, minMonth);
    }

    private int dayValue() {
        return value(dayWheel, minDay);
    }

    /** Months of the chosen year that lie in the range; keeps the asked month where it can. */
    private void updateMonths(int month) {
        int year = yearValue();
        chosenYear = year;
        // Calendar months are 0-based, hence the +1. Example: with a start of 2020-03-15, year
        // 2020 gives months 3 to 12, and an asked month of 1 becomes 3 at index 0.
        minMonth = year == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1;
        int maxMonth = year == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12;
        monthWheel.setAdapter(new NumericWheelAdapter(minMonth, maxMonth));
        monthWheel.setCurrentItem(Math.max(minMonth, Math.min(maxMonth, month)) - minMonth);
    }

    /** Days of the chosen month that lie in the range; keeps the asked day where it can. */
    private void updateDays(int day) {
        int month = monthValue();
        Calendar c = Calendar.getInstance();
        // clear, then day 1, so getActualMaximum gives this month's length (29 for February 2024)
        // without the current day rolling into the next month.
        c.clear();
        c.set(chosenYear, month - 1, 1);
        boolean firstMonth = chosenYear == start.get(Calendar.YEAR) && month == start.get(Calendar.MONTH) + 1;
        boolean lastMonth = chosenYear == end.get(Calendar.YEAR) && month == end.get(Calendar.MONTH) + 1;
        // In the range's first month, days start at its day; in its last month they end at its
        // day.
        minDay = firstMonth ? start.get(Calendar.DAY_OF_MONTH) : 1;
        int maxDay = lastMonth ? end.get(Calendar.DAY_OF_MONTH) : c.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayWheel.setAdapter(new NumericWheelAdapter(minDay, maxDay));
        // Clamps the asked day: 31 in April becomes 30, at index 29.
        dayWheel.setCurrentItem(Math.max(minDay, Math.min(maxDay, day)) - minDay);
    }

    /** The date the wheels show; fields the type hides keep their value from setDate. */
    public Date getTime() {
        // Works on a copy, so fields the type hides keep their value from the starting date and
        // selected stays unchanged.
        Calendar c = (Calendar) selected.clone();
        boolean[] shown = builder.type.shown;
        if (shown[0]) {
            // The day goes to 1 before year and month change, so a lenient Calendar can't roll,
            // for example, 31 January set to February into March.
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.YEAR, yearValue());
        }
        if (shown[1]) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.MONTH, monthValue() - 1);
        }
        if (shown[2]) {
            c.set(Calendar.DAY_OF_MONTH, dayValue());
        } else if (shown[0] || shown[1]) {
            // With no day wheel, the starting day is kept but cut to the new month's length: 31
            // with April chosen gives 30.
            c.set(Calendar.DAY_OF_MONTH, Math.min(selected.get(Calendar.DAY_OF_MONTH), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        if (shown[3]) {
            // Hour, minute and second wheels start at 0, so their index is the value.
            c.set(Calendar.HOUR_OF_DAY, hourWheel.getCurrentItem());
        }
        if (shown[4]) {
            c.set(Calendar.MINUTE, minWheel.getCurrentItem());
        }
        if (shown[5]) {
            c.set(Calendar.SECOND, secondWheel.getCurrentItem());
        }
        return c.getTime();
    }

    @Override
    public boolean isDialog() {
        return builder.dialog;
    }

    @Override
    public void onClick(View v) {
        // A cancel, or any other click, only dismisses.
        if (SUBMIT_TAG.equals(v.getTag()) && builder.listener != null) {
            builder.listener.onTimeSelect(getTime(), clickView);
        }
        dismiss();
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        /**
         * Defaults: all six wheels, not cyclic, centered labels, closable by an outside touch, not
         * a dialog.
         */
        private Type type = Type.ALL;
        private boolean cyclic;
        private boolean centerLabel = true;
        private boolean cancelable = true;
        private boolean dialog;
        private int gravity = Gravity.CENTER;
        /**
         * A null date starts at the current time; null range ends fall back to 1900 and 2100.
         */
        private Calendar date, startDate, endDate;
        private String titleText;
        private int titleColor, submitColor, cancelColor;
        /**
         * Called only from the wheel listeners, for the year, month and day wheels.
         */
        private OnDateChangeListener dateChangeListener;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        /** Either end may be null: that side stays open (1900 / 2100). */
        public Builder setRangeDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setDialog(boolean dialog) {
            this.dialog = dialog;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setOnDateChangeListener(OnDateChangeListener listener) {
            this.dateChangeListener = listener;
            return this;
        }

        /**
         * The view keeps this builder and reads the type, the listener and the date-change
         * listener from it while it runs.
         */
        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
