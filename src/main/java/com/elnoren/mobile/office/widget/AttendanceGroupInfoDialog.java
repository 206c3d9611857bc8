/*
 * Shows an attendance group's weekly schedule as grouped text lines in a dialog created through
 * the nested builder. loadSchedule expands the bean's schedule entries into seven day slots and
 * fills days without an entry with placeholder groups named EMPTY_OBJ_NAME. buildDescriptions then
 * repeatedly takes the first remaining slot, collects every slot equal to it, turns them into one
 * rest-day or working-hours line, and removes them until none remain. updateDescriptionViews adds
 * one TextView per line to a scrolling layout sized from the screen height. All of this runs from
 * onCreate through initViews, after the layout is set.
 */
package com.elnoren.mobile.office.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.apiresponse.AttendanceRulesBean;
import com.elnoren.mobile.office.bean.AttendanceScheduleGroup;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.util.CollectionUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AttendanceGroupInfoDialog extends Dialog implements View.OnClickListener {

    /**
     * Marks the placeholder slots for days that have no schedule entry; a first slot with this
     * name, in any letter case, is written as a rest day.
     */
    public static final String EMPTY_OBJ_NAME = "emptyObjName";
    public static final int DAYS_PER_WEEK = 7;

    private final List<String> timeDescriptions = new ArrayList<>();
    /**
     * Day slots indexed 0 to 6 by getIndex. buildDescriptions empties the list again as it
     * produces lines.
     */
    private final List<AttendanceScheduleGroup> scheduleGroups = new ArrayList<>(AttendanceGroupInfoDialog.DAYS_PER_WEEK);
    private final Context context;
    private final AttendanceRulesBean rulesBean;
    /**
     * Screen density rounded to a whole number in initViews, used to turn dp amounts into pixels.
     */
    private int density;

    private TextView knowButton;
    private ScrollView contentScrollView;
    private LinearLayout groupInfoLayout;
    private TextView workTimeLabel;

    /**
     * Private, so instances come only from AttendanceGroupDialogBuilder.build; only the rules bean
     * is taken from the builder.
     */
    private AttendanceGroupInfoDialog(@NonNull Context context, AttendanceGroupDialogBuilder attendanceGroupDialogBuilder) {
        super(context, R.style.wifipunch_dialog_style);

        this.context = context;
        this.rulesBean = attendanceGroupDialogBuilder.rulesBean;
    }

    /**
     * Recurses once per distinct group and reads the first slot, so scheduleGroups must be
     * non-empty on entry. For example, if slots 0 to 4 hold equal working days and slots 5 and 6
     * hold placeholders that compare equal, the first call writes one line for days 0 to 4 and
     * removes them. The second call then writes the rest-day line for 5 and 6.
     */
    private void buildDescriptions() {
        final List<AttendanceScheduleGroup> firstGroupAssociated = findGroupsMatchingFirst();
        // 若是休息日
        if (firstGroupAssociated.get(0).getName().equalsIgnoreCase(EMPTY_OBJ_NAME)) {
            timeDescriptions.add(formatRestDayText(firstGroupAssociated));
        } else {  // 若是上班日
            timeDescriptions.add(formatScheduleText(firstGroupAssociated));
        }
        // removeAll drops every slot equal to a matched one, so each pass shrinks the list and the
        // recursion ends.
        scheduleGroups.removeAll(firstGroupAssociated);
        if (!scheduleGroups.isEmpty()) {
            buildDescriptions();
        }
    }

    /**
     * 寻找与列表首个对象匹配的对象们(包括自己)
     *
     * @return 与列表首个对象匹配的对象们(包括自己)
     */
    private List<AttendanceScheduleGroup> findGroupsMatchingFirst() {
        final AttendanceScheduleGroup firstGroup = scheduleGroups.get(0);
        final List<AttendanceScheduleGroup> matchingGroups = new ArrayList<>();
        for (int i = 0; i < scheduleGroups.size(); ++i) {
            final AttendanceScheduleGroup itemGroup = scheduleGroups.get(i);
            // Matching relies on AttendanceScheduleGroup.equals, so that method decides what
            // counts as the same schedule; the first slot matches itself.
            if (firstGroup != null && firstGroup.equals(itemGroup)) {
                matchingGroups.add(itemGroup);
            }
        }
        return matchingGroups;
    }

    /**
     * Writes the week label followed by each matched day's title, joined by "、" in list order,
     * then a new line and the rest text.
     */
    private String formatRestDayText(List<AttendanceScheduleGroup> matchingGroups) {
        if (CollectionUtils.isEmpty(matchingGroups)) {
            return "";
        }
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < matchingGroups.size(); ++i) {
            final AttendanceScheduleGroup itemGroup = matchingGroups.get(i);
            final int itemIndex = itemGroup.getIndex();
            if (i == 0) {
                builder.append(getContext().getResources().getString(R.string.week))
                        .append(getWeekDayTitle(itemIndex));
            } else {
                builder.append("、").append(getWeekDayTitle(itemIndex));
            }
        }
        builder.append("\n").append(getContext().getResources().getString(R.string.rest));
        return builder.toString();
    }

    private String getWeekDayTitle(int day) {
        String[] week_day_title = getContext().getResources().getStringArray(R.array.week_day_title);
        // An index outside the string array gives an empty title instead of throwing.
        return day >= 0 && day <= week_day_title.length - 1 ? week_day_title[day] : "";
    }

    private String formatScheduleText(List<AttendanceScheduleGroup> matchingGroups) {
        if (CollectionUtils.isEmpty(matchingGroups)) {
            return "";
        }

        final StringBuilder builder = new StringBuilder();
        // Times are read from the first group only, which holds because every match is equal to
        // it.
        final AttendanceScheduleGroup firstSchedule = matchingGroups.get(0);
        for (int i = 0; i < matchingGroups.size(); ++i) {
            final AttendanceScheduleGroup itemGroup = matchingGroups.get(i);
            if (i == 0) {
                builder.append(getContext().getResources().getString(R.string.week))
                        .append(getWeekDayTitle(itemGroup.getIndex()));
            } else {
                builder.append("、").append(getWeekDayTitle(itemGroup.getIndex()));
            }
        }

        // 上班日
        if (firstSchedule.getScheduleNum() == 3) {
            builder.append("\n").append(DateTimeUtils.trimSeconds(firstSchedule.getStartTime()))
                    .append("—").append(DateTimeUtils.trimSeconds(firstSchedule.getEndTime()))
                    .append(" ")
                    .append(DateTimeUtils.trimSeconds(firstSchedule.getSecondStartTime()))
                    .append("—").append(DateTimeUtils.trimSeconds(firstSchedule.getSecondEndTime()))
                    .append(" ")
                    .append(DateTimeUtils.trimSeconds(firstSchedule.getThirdStartTime()))
                    .append("—").append(DateTimeUtils.trimSeconds(firstSchedule.getThirdEndTime()));
        } else if (firstSchedule.getScheduleNum() == 2) {
            builder.append("\n").append(DateTimeUtils.trimSeconds(firstSchedule.getStartTime()))
                    .append("—").append(DateTimeUtils.trimSeconds(firstSchedule.getEndTime()))
                    .append(" ")
                    .append(DateTimeUtils.trimSeconds(firstSchedule.getSecondStartTime()))
                    .append("—").append(DateTimeUtils.trimSeconds(firstSchedule.getSecondEndTime()));
        } else {
            builder.append("\n").append(DateTimeUtils.trimSeconds(firstSchedule.getStartTime()))
                    .append("—").append(DateTimeUtils.trimSeconds(firstSchedule.getEndTime()));
        }

        return builder.toString();
    }

    private void updateDescriptionViews() {
        // With no lines this returns early, and the info layout and work-time label keep the
        // visibility the layout gives them.
        if (CollectionUtils.isEmpty(timeDescriptions)) {
            return;
        }
        groupInfoLayout.setVisibility(View.VISIBLE);
        workTimeLabel.setVisibility(View.VISIBLE);
        // Cleared first so that a second call does not append duplicate lines.
        groupInfoLayout.removeAllViews();

        LinearLayout.LayoutParams groupParams = (LinearLayout.LayoutParams) contentScrollView.getLayoutParams();
        // Half the screen height minus 93dp and one pixel; for example, a 1920px screen at density
        // 3 gives 960 - 280 = 680px.
        groupParams.height =
                context.getResources().getDisplayMetrics().heightPixels / 2 - (93 * density + 1);
        contentScrollView.setLayoutParams(groupParams);
        for (int i = 0; i < timeDescriptions.size(); ++i) {
            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView descriptionText = new TextView(getContext());
            descriptionText.setTextSize(13);
            descriptionText.setTextColor(Color.parseColor("#666666"));
            descriptionText.setText(timeDescriptions.get(i));

            // Every line except the last gets a 20dp bottom margin; the last is added without
            // explicit params, so it has no margin.
            if (i != timeDescriptions.size() - 1) {
                marginLayoutParams.setMargins(0, 0, 0, density * 20);
                descriptionText.setLayoutParams(marginLayoutParams);
            }

            groupInfoLayout.addView(descriptionText);
        }
    }

    private void loadSchedule() {
        // A missing bean or empty schedule list leaves scheduleGroups and timeDescriptions
        // untouched, so no lines are shown.
        if (rulesBean == null || CollectionUtils.isEmpty(rulesBean.getAttendScheduleGroup())) {
            return;
        }

        // Placeholders are added first so every day has a slot even when the bean lists only some
        // days.
        for (int j = 0; j < DAYS_PER_WEEK; ++j) {
            final AttendanceScheduleGroup attendanceScheduleGroup = new AttendanceScheduleGroup();
            attendanceScheduleGroup.setIndex(j);
            attendanceScheduleGroup.setName(EMPTY_OBJ_NAME);
            scheduleGroups.add(attendanceScheduleGroup);
        }

        final List<AttendanceScheduleGroup> mAttendScheduleGroup = rulesBean.getAttendScheduleGroup();
        for (int i = 0; i < mAttendScheduleGroup.size(); ++i) {
            final AttendanceScheduleGroup attendanceScheduleGroup = mAttendScheduleGroup.get(i);
            // An index of -1 is skipped. Any other index must lie in 0 to 6, because List.set
            // replaces an existing slot and throws outside that range.
            if (attendanceScheduleGroup.getIndex() != -1) {
                scheduleGroups.set(attendanceScheduleGroup.getIndex(), attendanceScheduleGroup);
            }
        }

        buildDescriptions();
    }

    private void initViews() {
        // Adding 0.5 before the cast rounds to the nearest integer, e.g. 2.75 becomes 3.
        density = (int) (context.getResources().getDisplayMetrics().density + 0.5f);
        Window dialogWindow = getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            // timeDescriptions is filled by loadSchedule further down, so on first creation the
            // list is still empty at this point and the window wraps its content.
            if (!CollectionUtils.isEmpty(timeDescriptions)) {
                params.height = dm.heightPixels / 2;
            } else {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            dialogWindow.setAttributes(params);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        knowButton = findViewById(R.id.iKnowTv);
        workTimeLabel = findViewById(R.id.workTimeLabel);
        contentScrollView = findViewById(R.id.contentSV);
        groupInfoLayout = findViewById(R.id.attGroupInfoLayout);
        knowButton.setOnClickListener(this);

        TextView nameTv = findViewById(R.id.attNameTv);

        if (rulesBean != null && !CollectionUtils.isEmpty(rulesBean.getAttendScheduleGroup())) {
            // The title is the first schedule entry's group name.
            nameTv.setText(rulesBean.getAttendScheduleGroup().get(0).getGroupName());
        }

        // Must run before updateDescriptionViews, which renders the lines this produces.
        loadSchedule();

        updateDescriptionViews();
    }

    @Override
    public void onClick(View v) {
        // The click body sits between instrumentation enter and exit calls, so any new branch must
        // still reach the exit call.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == knowButton) {
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_group_dialog);

        initViews();
    }

    /**
     * Collects the context and an optional rules bean; a null bean yields a dialog with no
     * schedule lines.
     */
    public static class AttendanceGroupDialogBuilder {

        private final Context context;

        private AttendanceRulesBean rulesBean;

        public AttendanceGroupDialogBuilder(@NonNull Context context) {
            this.context = context;
        }

        public AttendanceGroupDialogBuilder setRulesBean(AttendanceRulesBean rulesBean) {
            this.rulesBean = rulesBean;
            return this;
        }

        public AttendanceGroupInfoDialog build() {
            return new AttendanceGroupInfoDialog(context, this);
        }
    }
}
