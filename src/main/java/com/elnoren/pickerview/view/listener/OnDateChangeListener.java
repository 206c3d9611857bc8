package com.elnoren.pickerview.view.listener;

/**
 * Told while the date wheels turn: the year, the month (1-12) or the day of month now in the middle.
 */
public interface OnDateChangeListener {
    void onYearChanged(int year);

    void onMonthChanged(int month);

    void onDayChanged(int day);
}
