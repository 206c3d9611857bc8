/*
 * Shows the chosen attendance group's name. When that name is tapped, it opens a group-picker
 * dialog through ToastUtils, passing the stored rules, the current group id and the listener.
 * Callers supply data through setAttendanceGroup or the separate name and id setters, and the
 * dialog receives whichever listener was registered beforehand.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.AttendanceRules;
import com.elnoren.mobile.office.utils.ToastUtils;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AttendanceGroupSelectLayout extends LinearLayout implements View.OnClickListener {

    public interface OnAttendanceGroupSelectListener {

        void onAttendanceGroupSelected(int gId, String gName);
    }

    /**
     * -1 is the id held until a group is set.
     */
    public int groupId = -1;
    public String groupName = "";
    public List<AttendanceRules> rules = new ArrayList<>();
    public OnAttendanceGroupSelectListener listener;

    public TextView groupNameView;

    public AttendanceGroupSelectLayout(Context context) {
        this(context, null);
    }

    public AttendanceGroupSelectLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttendanceGroupSelectLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        inflate(getContext(), R.layout.item_attendance_group_select, this);
        setOrientation(VERTICAL);
        groupNameView = findViewById(R.id.chooseAttendanceGroupTv);
        groupNameView.setOnClickListener(this);
    }

    /**
     * An empty name leaves the previous text in place, while the id and the rule list are replaced
     * as given.
     */
    public void setAttendanceGroup(int gId, String gName, List<AttendanceRules> rules) {
        this.groupId = gId;
        if (!StringUtils3.isEmpty(gName)) {
            groupNameView.setText(gName);
        }
        this.rules = rules;
    }

    public void setAttendanceGroupName(String gName) {
        if (!StringUtils3.isEmpty(gName)) {
            groupNameView.setText(gName);
        }
    }

    public void setAttendanceGroupID(int gId) {
        this.groupId = gId;
    }

    public int getAttendanceGroupID() {
        return groupId;
    }

    @Override
    public void onClick(View view) {
        // The instrumentation enter and exit calls bracket the click handling, so any code added
        // here belongs between them.
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view == groupNameView) {
            openGroupSelector();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void openGroupSelector() {
        // Values are read at click time, so later setter calls or listener registration affect the
        // next dialog that opens.
        ToastUtils.getInstance().showAttendanceGroupDialog(getContext(), rules, groupId, listener);
    }

    public void setOnAttendanceGroupSelectListener(OnAttendanceGroupSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike setAttendanceGroupName, this writes the text even when it is empty.
     */
    public void setText(String text){
        groupNameView.setText(text);
    }
}
