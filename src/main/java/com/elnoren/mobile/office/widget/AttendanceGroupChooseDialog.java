/*
 * Shows a bottom-anchored, full-width dialog that lists a copy of the given attendance rules and
 * marks the row whose id equals groupId. Tapping a row changes groupId and selectedName and
 * redraws the list. Nothing is reported until the confirm view is clicked, which passes the
 * current id and name to the listener and dismisses. The views exist only after onCreate, so row
 * selection and confirm handling start there.
 */
package com.elnoren.mobile.office.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.attendance.statistics.DailyStatisticsChooseAttendanceGroupAdapter;
import com.elnoren.mobile.office.bean.AttendanceRules;
import com.elnoren.mobile.office.utils.DebouncedClickListener;
import com.elnoren.mobile.util.CollectionUtils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView2;

import java.util.ArrayList;
import java.util.List;

public class AttendanceGroupChooseDialog extends Dialog {

    /**
     * Copied in the constructor, so later changes to the caller's list do not reach the adapter.
     */
    private final List<AttendanceRules> rulesList;
    private DailyStatisticsChooseAttendanceGroupAdapter adapter;
    private AppCompatTextView confirmView;
    /**
     * Holds the current selection: it starts as the id passed in and is replaced on every row tap,
     * even before confirm.
     */
    private int groupId;
    private String selectedName;
    private AttendanceGroupSelectLayout.OnAttendanceGroupSelectListener selectListener;

    public AttendanceGroupChooseDialog(@NonNull Context context, List<AttendanceRules> rulesList, int groupId, AttendanceGroupSelectLayout.OnAttendanceGroupSelectListener selectListener) {
        super(context, R.style.abnormal_dialog_style);
        this.rulesList = new ArrayList<>(rulesList);
        this.groupId = groupId;
        // Needs rulesList and groupId to be assigned first. It yields an empty string when no rule
        // has that id, and that empty name is what confirm reports if the user never taps a row.
        this.selectedName = findSelectedName();
        this.selectListener = selectListener;
    }

    /**
     * Only the confirm view is wired to this listener. The select listener may be null, in which
     * case confirm just dismisses.
     */
    private final DebouncedClickListener confirmClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (v == confirmView) {
                if (selectListener != null) {
                    selectListener.onAttendanceGroupSelected(groupId, selectedName);
                }
                dismiss();
            }
        }
    };

    /**
     * Linear scan that returns the first rule whose id matches, so with duplicate ids the earliest
     * one wins. An empty list or no match gives "".
     */
    private String findSelectedName() {
        if(!CollectionUtils.isEmpty(rulesList)) {
            for (AttendanceRules item : rulesList) {
                if (item.getId() == groupId) {
                    return item.getName();
                }
            }
        }
        return "";
    }

    private void initViews() {
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(params);
        }
        setCanceledOnTouchOutside(true);

        // These lookups depend on the layout that onCreate sets before this method runs.
        SwipeRecyclerView2 recyclerView = findViewById(R.id.recyclerView);
        TextView title = findViewById(R.id.title);
        title.setText(getContext().getResources().getString(R.string.choose_attendance_group));
        confirmView = findViewById(R.id.confirmTv);
        confirmView.setOnClickListener(confirmClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DailyStatisticsChooseAttendanceGroupAdapter(rulesList, groupId);
        // Row taps arrive as adapter positions and are resolved to a rule in selectRule.
        adapter.setItemClickListener(position -> selectRule(position));
        recyclerView.setAdapter(adapter);
    }

    private void selectRule(int position) {
        AttendanceRules rules = adapter.getItem(position);
        groupId = rules.getId();
        selectedName = rules.getName();
        // The adapter's selected id has to change too, and notifyDataSetChanged rebinds every row
        // so the previously marked row is cleared as well.
        adapter.setSelectedGroupId(groupId);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, which finds its views in this layout.
        setContentView(R.layout.attendance_daily_stcts_filters_dialog);

        initViews();
    }
}
