/*
 * Builds its views in code: a horizontal line of four text views above a divider one pixel tall.
 * The setters return the header, so a screen can configure it in one chained expression. The month
 * view starts hidden and appears only once setMonthText is called.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * The head line of a statistics list: the month or the kind of record (title), the record count and the person
 * count (both styled by the screen), and a divider under it.
 */
public class StatisticsHeaderView extends LinearLayout {

    public final TextView monthView;
    public final TextView titleView;
    public final TextView recordView;
    public final TextView personView;
    public final View divider;

    public StatisticsHeaderView(Context context) {
        this(context, null);
    }

    public StatisticsHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout line = new LinearLayout(context);
        monthView = new TextView(context);
        titleView = new TextView(context);
        recordView = new TextView(context);
        personView = new TextView(context);
        // 8 dp in pixels: at density 2.0 this gives 16 px on the left, top and bottom of each text
        // view, with no right padding.
        int gap = (int) (getResources().getDisplayMetrics().density * 8);
        // Added in this order, so the line reads month, title, record, person.
        for (TextView view : new TextView[]{monthView, titleView, recordView, personView}) {
            view.setPadding(gap, gap, 0, gap);
            line.addView(view);
        }
        monthView.setVisibility(GONE);
        addView(line);
        divider = new View(context);
        divider.setBackgroundColor(0xFFE5E5E5);
        // Full width and one pixel tall at any density.
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public StatisticsHeaderView setTitle(int textRes) {
        titleView.setText(textRes);
        return this;
    }

    /**
     * The size is in dp rather than the default sp, so it does not follow the user's font scale.
     */
    public StatisticsHeaderView setTitleTextSize(float sizeDp) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        return this;
    }

    /**
     * colorRes is a color resource id, not a color value; Resources.getColor(int) resolves it
     * without a theme.
     */
    public StatisticsHeaderView setTitleColor(int colorRes) {
        titleView.setTextColor(getResources().getColor(colorRes));
        return this;
    }

    /**
     * Showing the month is one-way: no setter hides it again.
     */
    public StatisticsHeaderView setMonthText(String month) {
        monthView.setText(month);
        monthView.setVisibility(VISIBLE);
        return this;
    }

    public StatisticsHeaderView setMonthTextColor(int colorRes) {
        monthView.setTextColor(getResources().getColor(colorRes));
        return this;
    }

    public StatisticsHeaderView setRecordText(CharSequence text) {
        recordView.setText(text);
        return this;
    }

    public StatisticsHeaderView setPersonText(CharSequence text) {
        personView.setText(text);
        return this;
    }

    /**
     * Unlike the other setters this returns void, so it can only end a chain.
     */
    public void setShowDivider(boolean show) {
        divider.setVisibility(show ? VISIBLE : GONE);
    }
}
