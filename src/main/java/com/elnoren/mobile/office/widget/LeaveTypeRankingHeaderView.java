/*
 * Header for leave ranking statistics: a date label, two count/time toggle pairs, a divider, a
 * leave list area and a LeaveTypeGridLayout of per-type figures. Each pair works as a two-way
 * switch: a click sets a boolean, updates the selected state so exactly one view of the pair is
 * selected, and reports the new value to the listener. getLeaveType and getLeaveListType turn
 * those booleans into the 0/1 codes that LeaveTypeGridLayout.bindData uses to choose between
 * counts and durations.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.LeaveTypeBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class LeaveTypeRankingHeaderView extends LinearLayout implements View.OnClickListener {

    public TextView dateText;//日期
    public TextView typeCountView;//类型人数
    public TextView typeTimeView;//类型时长
    public TextView leaveCountView;//请假人数
    public TextView leaveTimeView;//请假时长
    /**
     * Null until setOnSwitchCheckedListener is called; while null, switch changes are not
     * reported.
     */
    public OnSwitchCheckedListener listener;
    public boolean typeCountSelected;//请假类型人数
    public boolean leaveCountSelected;//请假人数
    public LeaveTypeGridLayout typeInfoLayout;
    public View dividerView;
    public RelativeLayout leaveListLayout;

    public interface OnSwitchCheckedListener {
        //true代表个数，false代表小时
        void onLeaveSwitchChecked(boolean checked);

        /**
         * Fired after the type pair changes, with typeCountSelected as its argument.
         */
        void onTypeSwitchChecked(boolean checked);
    }

    public LeaveTypeRankingHeaderView(Context context) {
        this(context, null);
    }

    public LeaveTypeRankingHeaderView(Context context, @Nullable AttributeSet attr) {
        this(context, attr, 0);
    }

    public LeaveTypeRankingHeaderView(Context context, @Nullable AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout into this view itself, looks up the child views and attaches click
     * handling. The closing performClick calls select "count" in both pairs; the listener is still
     * null at that point, so this initial state is not reported.
     */
    public final void initViews() {
        inflate(getContext(), R.layout.view_leave_type_ranking_header, this);
        leaveCountView = findViewById(R.id.leaveListCountTv);
        leaveTimeView = findViewById(R.id.leaveListTimeTv);
        typeCountView = findViewById(R.id.typeCountTv);
        typeTimeView = findViewById(R.id.typeTimeTv);
        dateText = findViewById(R.id.dateTv);
        typeInfoLayout = findViewById(R.id.typeInfoLayout);
        dividerView = findViewById(R.id.divider);
        leaveListLayout = findViewById(R.id.leaveListLayout);

        leaveCountView.setOnClickListener(this);
        leaveTimeView.setOnClickListener(this);
        typeCountView.setOnClickListener(this);
        typeTimeView.setOnClickListener(this);
        typeCountView.performClick();
        leaveCountView.performClick();
    }

    /**
     * The grid always uses 4 columns; type follows getLeaveType, so 0 shows counts and 1 shows
     * durations.
     */
    public void setTypeData(List<LeaveTypeBean> list, int type) {
        typeInfoLayout.setColumns(4).bindData(list, type);
    }

    public LeaveTypeRankingHeaderView setDate(String date) {
        dateText.setText(date);
        return this;
    }

    /**
     * The divider and the leave list area are shown or hidden together; GONE removes both.
     */
    public final void setContentVisibility(int visibility) {
        dividerView.setVisibility(visibility);
        leaveListLayout.setVisibility(visibility);
    }

    public int getLeaveListType() {
        // 0 while the count view is selected, 1 while the time view is selected.
        return !leaveCountSelected ? 1 : 0;
    }

    public int getLeaveType() {
        // Same 0/1 code as getLeaveListType, but for the type pair.
        return !typeCountSelected ? 1 : 0;
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls bracket the whole handler, so exit runs after
        // whichever branch was taken.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == leaveCountView) {
            // Each branch sets the flag before updating, because the update methods read it.
            leaveCountSelected = true;
            updateLeaveSelection();
        } else if (v == leaveTimeView) {
            leaveCountSelected = false;
            updateLeaveSelection();
        } else if (v == typeCountView) {
            typeCountSelected = true;
            updateTypeSelection();
        } else if (v == typeTimeView) {
            typeCountSelected = false;
            updateTypeSelection();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Both views are set in each branch, so exactly one stays selected. The listener is called on
     * every click, even when the selected view is clicked again.
     */
    public final void updateLeaveSelection() {
        if (leaveCountSelected) {
            leaveCountView.setSelected(true);
            leaveTimeView.setSelected(false);
        } else {
            leaveCountView.setSelected(false);
            leaveTimeView.setSelected(true);
        }
        if (listener != null) {
            listener.onLeaveSwitchChecked(leaveCountSelected);
        }
    }

    /**
     * Mirrors updateLeaveSelection for the type pair and reports through onTypeSwitchChecked.
     */
    public final void updateTypeSelection() {
        if (typeCountSelected) {
            typeTimeView.setSelected(false);
            typeCountView.setSelected(true);
        } else {
            typeTimeView.setSelected(true);
            typeCountView.setSelected(false);
        }
        if (listener != null) {
            listener.onTypeSwitchChecked(typeCountSelected);
        }
    }

    public void setOnSwitchCheckedListener(OnSwitchCheckedListener listener) {
        this.listener = listener;
    }
}
