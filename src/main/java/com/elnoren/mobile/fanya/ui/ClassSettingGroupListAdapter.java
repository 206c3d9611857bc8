/*
 * Binds a list of TaskGroup objects to rows that show the group name and a checkbox. The owning
 * screen decides through ClickListener whether each row is checked, and it also receives row taps.
 * setTaskGroups replaces the data and addTaskGroup appends to it, but neither one notifies the
 * RecyclerView, so the caller has to trigger a refresh afterwards. setSelectedPosition does call
 * notifyDataSetChanged.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.TaskGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class ClassSettingGroupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * This is an owned list that setTaskGroups clears and refills in place, so the reference
     * returned by getTaskGroups stays the same across refreshes.
     */
    private List<TaskGroup> taskGroups = new ArrayList<>();
    private ClickListener clickListener;
    private int selectedPosition;

    public ClassSettingGroupListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return taskGroups == null ? 0 : taskGroups.size();
    }

    public void addTaskGroup(TaskGroup taskGroup) {
        taskGroups.add(taskGroup);
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ClassGroupHolder groupHolder = (ClassGroupHolder) holder;
        final TaskGroup taskGroup = taskGroups.get(position);
        groupHolder.nameView.setText(taskGroup.getName());
        // Clearing the listener before any setChecked call keeps a listener left on a recycled
        // checkbox from running while this row's state is restored.
        groupHolder.checkBox.setOnCheckedChangeListener(null);
        if (clickListener != null) {
            clickListener.isGroupChecked(taskGroup);
        }
        groupHolder.checkBox.setOnCheckedChangeListener(null);
        if (clickListener != null) {
            // Without a ClickListener this block is skipped, so the checkbox keeps whatever state
            // the recycled view last had.
            boolean isOwnerClassroom = clickListener.isGroupChecked(taskGroup);
            if (isOwnerClassroom) {
                groupHolder.checkBox.setChecked(true);
            } else {
                groupHolder.checkBox.setChecked(false);
            }
        }
        // The click hands back the position captured at bind time together with the group bound to
        // this row.
        groupHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (clickListener != null) {
                    clickListener.onGroupClick(position, taskGroup);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row RecyclerView layout
        // params without adding it to the parent yet.
        View v = LayoutInflater.from(context).inflate(R.layout.item_activity_setting_group_list, parent, false);
        return new ClassGroupHolder(v);
    }

    public class ClassGroupHolder extends RecyclerView.ViewHolder {


        private TextView nameView;
        public CheckBox checkBox;

        public ClassGroupHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvGroupName);
            checkBox = itemView.findViewById(R.id.cb_selector);
        }
    }

    public List<TaskGroup> getTaskGroups() {
        return taskGroups;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * The adapter holds no selection state of its own: the implementer answers isGroupChecked on
     * every bind and handles taps in onGroupClick.
     */
    public interface ClickListener {

        void onGroupClick(int position, TaskGroup taskGroup);
        /**组件根据自己的需要实现是否选中的判断*/
        boolean isGroupChecked(TaskGroup taskGroup);
    }

    public void setTaskGroups(List<TaskGroup> taskGroups) {
        this.taskGroups.clear(); //数据刷新先清空前面的旧数据
        // A null argument therefore leaves the adapter empty instead of keeping the previous
        // groups.
        if (taskGroups != null) {
            this.taskGroups.addAll(taskGroups);
        }
    }
}
