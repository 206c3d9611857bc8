/*
 * Monthly statistics header with month navigation (previous, current, next), an attendance group
 * selector and a histogram with one entry per day. year and month (1–12) hold the selected month.
 * updateDate moves it, then recomputes the first-day timestamp, the number of days and whether it
 * is the current month, notifies the date listener and resets the histogram to all-zero days.
 * Callers then pass per-day counts to updateHistogram, which relies on the daysInMonth set by
 * updateDate. Reads and writes of the group id are passed on to groupSelectLayout.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.AttendanceRules;
import com.elnoren.mobile.office.bean.CountDateBean;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.util.CollectionUtils;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@NBSInstrumented
public class MSHeaderView extends LinearLayout implements View.OnClickListener {

    public interface OnDateChangedListener {
        void onDateChanged(long date);
    }

    public TextView nextDateView;
    public TextView currentDateView;
    public TextView preDateView;
    public LinearLayout yAxisParent;
    public LinearLayout yAxisTextLayout;
    public ImageView maskRightView;//日期右侧灰色透明图片
    public AttendanceGroupSelectLayout groupSelectLayout;
    public MonthlyStatisticsHistogramView histogramView;
    public MSHorizontalScrollView histogramScrollView;
    /**
     * One map per day with keys "x_position" (1-based day) and "value"; the list is reused and
     * cleared on each update.
     */
    public final ArrayList<HashMap<String, Object>> histogramData = new ArrayList<>();
    public OnDateChangedListener dateChangedListener;

    public int year;
    public int month;
    public int daysInMonth;
    /**
     * Timestamp of the first day of the selected month, carrying the time of day from when
     * updateDate ran.
     */
    public long dateTimeMillis;
    public boolean isCurrentMonth;

    public MSHeaderView(Context context) {
        this(context, null);
    }

    public MSHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MSHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Wraps across years: next from month 12 gives month 1 of year + 1, and previous from month 1
     * gives month 12 of year - 1.
     */
    public final void changeMonth(boolean next) {
        if (next) {
            if (month + 1 > 12) {
                month = 1;
                year += 1;
            } else {
                month += 1;
            }
        } else {
            if (month - 1 <= 0) {
                month = 12;
                year -= 1;
            } else {
                month -= 1;
            }
        }
    }

    /**
     * Parses the third '-'-separated field, so a yyyy-MM-dd string yields its day of month; an
     * empty string gives -1, which matches no day. Fewer than three fields or a non-numeric day
     * throws.
     */
    public int parseDay(String date) {
        if (StringUtils3.isEmpty(date)) {
            return -1;
        }
        return Integer.parseInt(date.split("-")[2]);
    }

    /**
     * -1 is stored as the id while no group is selected.
     */
    public void resetGroupSelect() {
        groupSelectLayout.setVisibility(GONE);
        setGroupId(-1);
    }

    /**
     * Inflates into this view and forces vertical orientation at full width. It ends on the
     * current month; dateChangedListener is still null then, so that first update is not reported.
     */
    public final void initView() {
        inflate(getContext(), R.layout.view_monthly_statistics_header, this);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        maskRightView = findViewById(R.id.ivMaskRight);
        nextDateView = findViewById(R.id.nextDateTv);
        currentDateView = findViewById(R.id.currentDateTv);
        preDateView = findViewById(R.id.preDateTv);
        yAxisParent = findViewById(R.id.yAxisParent);
        yAxisTextLayout = findViewById(R.id.yAxisTextLayout);
        histogramScrollView = findViewById(R.id.histogramScrollView);
        histogramView = findViewById(R.id.monthly_statistics_histogram_view);
        groupSelectLayout = findViewById(R.id.attendanceGroupSelectLayout);
        nextDateView.setOnClickListener(this);
        currentDateView.setOnClickListener(this);
        preDateView.setOnClickListener(this);
        updateDate(true, false);
    }


    /**
     * Starts with one zero bucket per day, then writes each entry's count into the bucket for its
     * day. With 30 days, two entries for day 3 leave the later count in index 2; an entry for day
     * 31 or with an empty date (-1) is dropped. A null or empty list gives all zeros.
     */
    public void updateHistogram(List<CountDateBean> histogramDataList) {
        histogramData.clear();
        for (int i = 0; i < daysInMonth; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("x_position", (i + 1));
            map.put("value", 0);
            histogramData.add(map);
        }
        if (!CollectionUtils.isEmpty(histogramDataList)) {
            for (int i = 0; i < histogramDataList.size(); i++) {
                CountDateBean bean = histogramDataList.get(i);
                int day = parseDay(bean.getDate());
                int value = bean.getCount();
                // Linear scan that writes only at index day - 1.
                for (int j = 0; j < daysInMonth; j++) {
                    if (day == j + 1) {
                        histogramData.get(j).put("value", value);
                    }
                }
            }
        }
        histogramView.setScrollView(histogramScrollView, isCurrentMonth);
        histogramView.setData(histogramData, yAxisTextLayout, yAxisParent);
    }

    /**
     * The next-month label and the mask image to its right are shown or hidden together.
     */
    public final void setDateNavVisibility(int visibility) {
        nextDateView.setVisibility(visibility);
        maskRightView.setVisibility(visibility);
    }

    /**
     * Makes the selector visible, fills it and stores the id through setGroupId.
     */
    public void setGroup(int id, String groupName, List<AttendanceRules> groupList) {
        groupSelectLayout.setVisibility(VISIBLE);
        groupSelectLayout.setAttendanceGroup(id, groupName, groupList);
        setGroupId(id);
    }

    public long getDateTime() {
        return dateTimeMillis;
    }

    /**
     * Reads the id back from the selector, so it is -1 after resetGroupSelect.
     */
    public int getDepartmentID() {
        return groupSelectLayout.getAttendanceGroupID();
    }

    public MSHeaderView withGroupId(int id) {
        groupSelectLayout.setAttendanceGroupID(id);
        return this;
    }

    public MSHeaderView withGroupName(String groupName) {
        groupSelectLayout.setAttendanceGroupName(groupName);
        return this;
    }

    public MSHeaderView withDateChangedListener(OnDateChangedListener listener) {
        this.dateChangedListener = listener;
        return this;
    }

    /**
     * today = true jumps to the present month; otherwise next selects the direction of a one-month
     * step.
     */
    public final void updateDate(boolean today, boolean next) {
        Calendar calendar = Calendar.getInstance();
        if (today) {
            month = calendar.get(Calendar.MONTH) + 1;
            year = calendar.get(Calendar.YEAR);
        } else {
            changeMonth(next);
        }
        // instance starts at the present moment; set changes only the year, the 0-based month
        // (hence -1) and the day, so the time of day is kept.
        Calendar instance = Calendar.getInstance();
        instance.set(year, month - 1, 1);
        int selectMonth = instance.get(Calendar.MONTH) + 1;
        int todayMonth = calendar.get(Calendar.MONTH) + 1;
        // This local year is the present year and shadows the field, which holds the selected
        // year.
        int year = calendar.get(Calendar.YEAR);
        int selectYear = instance.get(Calendar.YEAR);
        isCurrentMonth = selectMonth == todayMonth && year == selectYear;
        // In the present month the next label is hidden, so the next button cannot move past the
        // present month.
        setDateNavVisibility(isCurrentMonth ? GONE : VISIBLE);

        currentDateView.setText(DateTimeUtils.formatChineseYearMonth(instance.getTimeInMillis()));
        preDateView.setText(DateTimeUtils.getPreviousMonthTitle(getContext(), instance));
        nextDateView.setText(DateTimeUtils.getNextMonthTitle(getContext(), instance));
        dateTimeMillis = instance.getTimeInMillis();
        // Must be set before updateHistogram below, which makes one bucket per day (29 for a
        // leap-year February).
        daysInMonth = instance.getActualMaximum(Calendar.DATE);
        // The listener hears the new timestamp before the histogram is reset to zeros.
        if (dateChangedListener != null) {
            dateChangedListener.onDateChanged(dateTimeMillis);
        }
        updateHistogram(null);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The current label returns to today's month; the side labels move one month back or
        // forward.
        if (v == currentDateView) {
            updateDate(true, false);
        } else if (v == preDateView) {
            updateDate(false, false);
        } else if (v == nextDateView) {
            updateDate(false, true);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setGroupId(int id) {
        groupSelectLayout.setAttendanceGroupID(id);
    }

    public void setOnAttendanceGroupSelectListener(AttendanceGroupSelectLayout.OnAttendanceGroupSelectListener listener) {
        groupSelectLayout.setOnAttendanceGroupSelectListener(listener);
    }
}
