/*
 * Shows a tappable date label that opens a year-month-day wheel picker limited to the days from a
 * fixed start day up to today. The picked Date is stored in selectedDate and shown either through
 * the ds_select_time hint, when it falls on today, or as a weekday plus dotted date; it is then
 * passed to the optional listener. initViews never writes the label, so callers show the first
 * text by calling updateHint or setText.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.office.utils.WeekDayHelper;
import com.elnoren.pickerview.TimePickerView;
import com.elnoren.pickerview.view.listener.OnDateChangeListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * @description: 选择日期布局
 */
@NBSInstrumented
public class DateSelectLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Starts as the construction time; after a pick it holds whatever Date the picker returned.
     */
    public Date selectedDate;
    public TextView dateText;
    public OnDateSelectListener dateSelectListener;

    public interface OnDateSelectListener {
        void onDateSelected(Date date);
    }

    public DateSelectLayout(Context context) {
        this(context, null);
    }

    public DateSelectLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so the layout is inflated once for each instance.
     */
    public DateSelectLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        inflate(getContext(), R.layout.item_date_select, this);
        setGravity(Gravity.CENTER_VERTICAL);

        dateText = findViewById(R.id.chooseDateTv);
        dateText.setOnClickListener(this);

        selectedDate = new Date();
    }

    public void setDateSelectListener(OnDateSelectListener dateSelectListener) {
        this.dateSelectListener = dateSelectListener;
    }

    /**
     * Reads the stored selectedDate, so it shows a new value only after that field is set, as
     * onDatePicked does before calling it.
     */
    public void updateHint() {
        dateText.setText(String.format(getResources().getString(R.string.ds_select_time), formatDate(selectedDate)));
    }

    /**
     * Joins the weekday name and the dotted date with a single space; WeekDayHelper gets the
     * weekday from DateTimeUtils' string form of the same timestamp. This method does not change
     * selectedDate.
     */
    public void setText(Date date) {
        dateText.setText(String.format(Locale.getDefault(), "%s %s", WeekDayHelper.getChineseWeekDay(
                DateTimeUtils.formatDate(date.getTime())), formatDate(date)));
    }

    /**
     * Produces a four-digit year, two-digit month and two-digit day separated by dots, formatted
     * with the default locale because none is passed.
     */
    public final String formatDate(Date date) {
        return new SimpleDateFormat("yyyy.MM.dd").format(date);
    }

    public final void showDatePicker() {
        // c holds the current moment and sets the picker's starting position; todayCalender copies
        // its year, month and day, and because set(y, m, d) leaves the hour and minute alone, it
        // also keeps the current time.
        Calendar c = Calendar.getInstance();
        Calendar todayCalender = Calendar.getInstance();
        todayCalender.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so month index 7 is August; like todayCalender, this
        // start day keeps the current time of day.
        startDate.set(2015, 7, 8);

        TimePickerView pickerView = new TimePickerView.Builder(getContext(), this::onDatePicked)
                .setCyclic(true)
                .setRangeDate(startDate, todayCalender)
                .setDate(c)
                .setOutSideCancelable(false)
                .setCyclic(false)
                .setDialog(false)
                .setGravity(Gravity.CENTER)
                .setTitleText(getResources().getString(R.string.choose_date))
                .setTitleColor(getResources().getColor(R.color.color_333333))
                .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .setCancelColor(getResources().getColor(R.color.elnoren_blue))
                .setSubmitColor(getResources().getColor(R.color.elnoren_blue))
                .setOnDateChangeListener(new OnDateChangeListener() {
                    @Override
                    public void onMonthChanged(int month) {

                    }

                    @Override
                    public void onYearChanged(int year) {

                    }

                    @Override
                    public void onDayChanged(int day) {

                    }

                }).build();

        pickerView.show();
    }

    /**
     * Picker callback: the date is stored first so that updateHint, which reads selectedDate,
     * shows the new value. Today gets the hint wording and any other day the weekday form, and the
     * listener fires in both cases.
     */
    private void onDatePicked(Date date, View clickView) {
        selectedDate = date;
        if (DateTimeUtils.isSameDay(date.getTime())) {
            updateHint();
        } else {
            setText(date);
        }
        if (dateSelectListener != null) {
            dateSelectListener.onDateSelected(date);
        }
    }

    public Date getSelectDate() {
        return selectedDate;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Only the date label is registered with this listener, so it is the only view that opens
        // the picker.
        if (v == dateText) {
            showDatePicker();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
