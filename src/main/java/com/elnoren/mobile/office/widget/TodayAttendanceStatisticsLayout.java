/*
 * Builds a vertical layout in code: a total-users line above a row of six equal cells, each a
 * count above its label. setStatistics fills the counts and keeps the absent number. setGroupId
 * and setCurrentDate supply the group and day that a tap carries. Taps on leave, out, overtime and
 * absent open the specific daily statistics screen with a type code; late and early open the
 * late-early list in daily mode. Until set, the group is 0 and the day is the moment the view was
 * made.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.attendance.statistics.LateEarlyListActivity;
import com.elnoren.mobile.office.attendance.statistics.SpecificDailyStatisticsActivity;
import com.elnoren.mobile.office.bean.ASLateEarlyParams;
import com.elnoren.mobile.office.bean.StatisticsParams;

import java.util.Date;

/**
 * The day's attendance counts of one attendance group in the daily statistics header: overtime,
 * late, early leave, absent, out and leave, with the number of people who should punch. Tapping a
 * count opens its list for the group and day, as LeaveOverTimeLayout does for a department.
 */
public class TodayAttendanceStatisticsLayout extends LinearLayout implements View.OnClickListener {
    public TextView totalUsersText;
    public LinearLayout countsLayout;
    public View overTimeCell;
    public View lateCell;
    public View earlyCell;
    public View absentCell;
    public View outCell;
    public View leaveCell;
    /**
     * Sent as the org id to both list screens; 0 until setGroupId is called.
     */
    public int groupId;
    /**
     * Kept from the last setStatistics call so a tap on absent can send it on.
     */
    public int absentCount;
    /**
     * Defaults to the view's creation time; only its epoch milliseconds are sent.
     */
    public Date currentDate = new Date();

    public TodayAttendanceStatisticsLayout(Context context) {
        this(context, null);
    }

    public TodayAttendanceStatisticsLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        totalUsersText = new TextView(context);
        addView(totalUsersText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        countsLayout = new LinearLayout(context);
        countsLayout.setOrientation(HORIZONTAL);
        addView(countsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The cells must exist before setStatistics runs, because it writes into each of them.
        overTimeCell = addCell(R.string.wf_overtime_statistics);
        lateCell = addCell(R.string.wf_late_count);
        earlyCell = addCell(R.string.wf_early_count);
        absentCell = addCell(R.string.wf_absent_statistics);
        outCell = addCell(R.string.wf_out_statistics);
        leaveCell = addCell(R.string.wf_leave_statistics);
        // Starts every count at 0 so the row shows numbers before the first real data arrives.
        setStatistics(0, 0, 0, 0, 0, 0, 0);
    }

    /** One count over its label, an equal share of the row wide. */
    public final View addCell(int labelRes) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER);
        TextView count = new TextView(getContext());
        count.setGravity(Gravity.CENTER);
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setText(labelRes);
        cell.addView(count);
        cell.addView(label);
        // Every cell shares this view as its listener; onClick tells them apart by identity.
        cell.setOnClickListener(this);
        // Width 0 with weight 1 splits the row equally, so each of the six cells gets a sixth.
        countsLayout.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }

    /**
     * Relies on addCell's layout: the cell must be a LinearLayout whose first child is the count
     * TextView, otherwise the casts throw ClassCastException.
     */
    public final void setCount(View cell, int count) {
        ((TextView) ((LinearLayout) cell).getChildAt(0)).setText(String.valueOf(count));
    }

    public void setStatistics(int overTimeCount, int lateCount, int earlyCount, int absentCount, int outCount, int leaveCount, int totalUserCount) {
        this.absentCount = absentCount;
        setCount(overTimeCell, overTimeCount);
        setCount(lateCell, lateCount);
        setCount(earlyCell, earlyCount);
        setCount(absentCell, absentCount);
        setCount(outCell, outCount);
        setCount(leaveCell, leaveCount);
        // totalUserCount is formatted into the wf_today_total_users string.
        totalUsersText.setText(getContext().getString(R.string.wf_today_total_users, totalUserCount));
    }

    public void setCurrentDate(Date date) {
        this.currentDate = date;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public void onClick(View v) {
        // Type codes of the daily statistics screen: 1 leave, 2 out, 3 overtime, 7 absent (which
        // shows the absent people count it is given).
        if (v == leaveCell) {
            openDailyStatistics(buildStatisticsParams(getContext().getString(R.string.wf_leave_statistics), 1));
        } else if (v == outCell) {
            openDailyStatistics(buildStatisticsParams(getContext().getString(R.string.wf_out_statistics), 2));
        } else if (v == overTimeCell) {
            openDailyStatistics(buildStatisticsParams(getContext().getString(R.string.wf_overtime_statistics), 3));
        } else if (v == absentCell) {
            // Absent uses the same builder as the others, but its count is also added below.
            StatisticsParams params = buildStatisticsParams(getContext().getString(R.string.wf_absent_statistics), 7);
            params.setUserCount(absentCount);
            openDailyStatistics(params);
        } else if (v == lateCell) {
            // true selects late entries and false early ones; both share the late-early list
            // screen.
            openLateEarlyList(true);
        } else if (v == earlyCell) {
            openLateEarlyList(false);
        }
    }

    /**
     * The title passed in is the same label text shown under the tapped count.
     */
    public final StatisticsParams buildStatisticsParams(String title, int type) {
        StatisticsParams params = new StatisticsParams();
        params.setTitle(title);
        params.setType(type);
        // The day is sent as epoch milliseconds.
        params.setTime(currentDate.getTime());
        params.setOrgId(groupId);
        return params;
    }

    public final void openDailyStatistics(StatisticsParams params) {
        Intent intent = new Intent(getContext(), SpecificDailyStatisticsActivity.class);
        // Started from the view's own context; on Android, startActivity from a non-Activity
        // context needs FLAG_ACTIVITY_NEW_TASK, which is not set here.
        intent.putExtra("params", params);
        getContext().startActivity(intent);
    }

    public final void openLateEarlyList(boolean isLateEntry) {
        ASLateEarlyParams params = new ASLateEarlyParams();
        params.setLateEntry(isLateEntry);
        // Marked as a daily entry, matching the one-day counts this layout shows.
        params.setDailyEntry(true);
        params.setOrgId(groupId);
        params.setTime(currentDate.getTime());
        Intent intent = new Intent(getContext(), LateEarlyListActivity.class);
        intent.putExtra("params", params);
        getContext().startActivity(intent);
    }
}
