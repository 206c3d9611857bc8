/*
 * Shows five attendance counts (leave, out, overtime, late and early leave) in a fixed-height row
 * and opens a detail screen when one of their containers is tapped. The count setters only write
 * text. currentDate and orgId are kept separately and read at tap time to build the Intent extra
 * stored under the key params. Leave, out and overtime open the daily statistics screen with a
 * StatisticsParams carrying a title and a numeric type. Late and early leave open the late/early
 * list with an ASLateEarlyParams flagged as a daily entry.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.attendance.statistics.LateEarlyListActivity;
import com.elnoren.mobile.office.attendance.statistics.SpecificDailyStatisticsActivity;
import com.elnoren.mobile.office.bean.ASLateEarlyParams;
import com.elnoren.mobile.office.bean.StatisticsParams;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Date;

/**
 * @description: 请假、外出、加班、迟到、早退数量布局
 */
@NBSInstrumented
public class LeaveOverTimeLayout extends LinearLayout implements View.OnClickListener {

    public TextView leaveNumberText;
    public TextView goOutNumberText;
    public TextView overTimeNumberText;
    public TextView lateNumberText;
    public TextView leaveEarlyNumberText;

    public LinearLayout outLayout;
    public LinearLayout leaveLayout;
    public LinearLayout overTimeLayout;
    public LinearLayout lateLayout;
    public LinearLayout leaveEarlyLayout;

    /**
     * Department id sent as orgId in both kinds of params; it stays 0 until setDepartmentID is
     * called.
     */
    public int orgId;
    /**
     * Defaults to the construction time; its millisecond value is what both params builders send.
     */
    public Date currentDate = new Date();


    public LeaveOverTimeLayout(Context context) {
        this(context, null);
    }

    public LeaveOverTimeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeaveOverTimeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        inflate(getContext(), R.layout.view_leave_overtime, this);

        leaveNumberText = findViewById(R.id.leaveNumberTv);
        overTimeNumberText = findViewById(R.id.overTimeNumberTv);

        // Converts 44 dp to pixels, truncated toward zero; for example, a density of 2.75 gives
        // 121 px. A parent may later replace these params.
        int height = (int) (getContext().getResources().getDisplayMetrics().density * 44.0F);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));

        goOutNumberText = findViewById(R.id.goOutNumberTv);
        lateNumberText = findViewById(R.id.lateNumberTv);
        leaveEarlyNumberText = findViewById(R.id.leaveEarlyNumberTv);

        outLayout = findViewById(R.id.outLayout);
        leaveLayout = findViewById(R.id.leaveLayout);
        overTimeLayout = findViewById(R.id.overTimeLayout);
        lateLayout = findViewById(R.id.lateLayout);
        leaveEarlyLayout = findViewById(R.id.leaveEarlyLayout);

        overTimeLayout.setOnClickListener(this);
        outLayout.setOnClickListener(this);
        leaveLayout.setOnClickListener(this);
        lateLayout.setOnClickListener(this);
        leaveEarlyLayout.setOnClickListener(this);
    }

    public LeaveOverTimeLayout setLateNumber(int count) {
        lateNumberText.setText(String.valueOf(count));
        return this;
    }

    public LeaveOverTimeLayout setLeaveEarlyNumber(int count) {
        leaveEarlyNumberText.setText(String.valueOf(count));
        return this;
    }

    public LeaveOverTimeLayout setLeaveNumber(int count) {
        leaveNumberText.setText(String.valueOf(count));
        return this;
    }

    public long getDateTime() {
        return currentDate.getTime();
    }

    public LeaveOverTimeLayout setOverTimeNumber(int count) {
        overTimeNumberText.setText(String.valueOf(count));
        return this;
    }

    /**
     * Unlike the other count setters this one returns nothing, so it has to end a setter chain.
     */
    public void setOutNumber(int count) {
        goOutNumberText.setText(String.valueOf(count));
    }

    /**
     * Starts the screen from this view's context with the params under the key params, the same
     * key openLateEarlyList uses.
     */
    public final void openDailyStatistics(StatisticsParams params) {
        Intent intent = new Intent(getContext(), SpecificDailyStatisticsActivity.class);
        intent.putExtra("params", params);
        getContext().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Leave maps to type 1, out to type 2 and overtime to type 3, each with its own title
        // string; late and early leave open the list with lateEntry set to true or false. Taps on
        // any other view do nothing.
        if (v == leaveLayout) {
            openDailyStatistics(buildStatisticsParams(getContext().getResources().getString(R.string.wf_leave_statistics), 1));
        } else if (v == outLayout) {
            openDailyStatistics(buildStatisticsParams(getContext().getResources().getString(R.string.wf_out_statistics), 2));
        } else if (v == overTimeLayout) {
            openDailyStatistics(buildStatisticsParams(getContext().getResources().getString(R.string.wf_overtime_statistics), 3));
        } else if (v == lateLayout) {
            openLateEarlyList(true);
        } else if (v == leaveEarlyLayout) {
            openLateEarlyList(false);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * A new object is built on every tap, so values from setCurrentDate or setDepartmentID apply
     * from the next tap on.
     */
    public final StatisticsParams buildStatisticsParams(String title, int type) {
        StatisticsParams params = new StatisticsParams();
        params.setTitle(title);
        params.setType(type);
        params.setTime(currentDate.getTime());
        params.setOrgId(orgId);
        return params;
    }

    /**
     * Stores the reference as given; a null date would fail in getDateTime or on the next tap.
     */
    public void setCurrentDate(Date date) {
        this.currentDate = date;
    }

    public void setDepartmentID(int departmentID) {
        this.orgId = departmentID;
    }

    /**
     * dailyEntry is always true when the list is opened from this row; the other fields come from
     * the tapped row and the current date and department.
     */
    public final ASLateEarlyParams buildLateEarlyParams(boolean isLateEntry) {
        ASLateEarlyParams params = new ASLateEarlyParams();
        params.setLateEntry(isLateEntry);
        params.setDailyEntry(true);
        params.setOrgId(orgId);
        params.setTime(currentDate.getTime());
        return params;
    }

    public final void openLateEarlyList(boolean isLateEntry) {
        Intent intent = new Intent(getContext(), LateEarlyListActivity.class);
        intent.putExtra("params", buildLateEarlyParams(isLateEntry));
        getContext().startActivity(intent);
    }

}
