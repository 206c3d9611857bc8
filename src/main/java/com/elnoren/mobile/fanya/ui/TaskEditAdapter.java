/*
 * Feeds a RecyclerView from one flat list of ClassTaskItem entries in which group headers and
 * tasks are mixed and told apart by item type, mapped to an ItemType ordinal. onCreateViewHolder
 * inflates a header or an editable task row for that ordinal, and onBindViewHolder casts the
 * holder to match. Task rows hand their checked state and checkbox changes to a
 * TaskActionListener, and pressing a row's sort handle passes that row's holder to it. setListener
 * must be called before any task row is bound, because binding calls the listener directly.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.CourseMissionItem;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.TaskGroup;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class TaskEditAdapter extends RecyclerView.Adapter {

    public enum ItemType {
        GROUP,
        TASK
    }

    public Context context;
    public List<ClassTaskItem> items = new ArrayList<>();

    /**
     * The given list is kept by reference, so the caller's later changes to it show up here once
     * the adapter is notified.
     */
    public TaskEditAdapter(Context context, List<ClassTaskItem> dataList) {
        this.context = context;
        this.items = dataList;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ClassTaskItem item = getItem(position);
        // Any item type other than the task-group constant, including unknown ones, becomes a TASK
        // row.
        if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
            return ItemType.GROUP.ordinal();
        } else {
            return ItemType.TASK.ordinal();
        }
    }

    /**
     * Positions outside 0 to size minus one make List.get throw IndexOutOfBoundsException.
     */
    public ClassTaskItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ClassTaskItem item = getItem(position);
        // This cast relies on onCreateViewHolder having used the same view type: a group item gets
        // a GroupHolder, and every other item is treated as a TaskHolder.
        if (holder instanceof GroupHolder) {
            bindGroupHolder((GroupHolder) holder, item.getTaskGroup());
        } else {
            bindTaskHolder((TaskHolder) holder, item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (ItemType.GROUP.ordinal() == viewType) {
            // Inflating with a null parent means the root's layout attributes are not turned into
            // RecyclerView layout params.
            View root = LayoutInflater.from(context).inflate(R.layout.mission_item_group, null);
            return new GroupHolder(root);
        }
        View root = LayoutInflater.from(context).inflate(R.layout.mission_edit_item,
                null);
        return new TaskHolder(root);
    }

    public final void bindGroupHolder(GroupHolder holder, TaskGroup group) {
        holder.groupNameView.setText(group.getName());
    }

    /**
     * Only the two default icons can be replaced by the task's logo. When a logo is set, the
     * default serves as both placeholder and error image, and an empty logo keeps the default. Any
     * other icon is shown as returned.
     */
    public final void loadTaskIcon(ClassTask task, TaskHolder holder) {
        int iconRes = CourseMissionItem.getMissionIcon(task.getStatus(),
                task.getActiveType());
        if (iconRes == R.drawable.course_task_default_gray) {
            if (StringUtils3.isEmpty(task.getLogo())) {
                holder.iconView.setImageResource(iconRes);
            } else {
                ImageLoader2.loadImage(context, task.getLogo(),
                        holder.iconView, iconRes, iconRes);
            }
        } else if (iconRes == R.drawable.course_task_default_normal) {
            if (StringUtils3.isEmpty(task.getLogo())) {
                holder.iconView.setImageResource(iconRes);
            } else {
                ImageLoader2.loadImage(context, task.getLogo(),
                        holder.iconView, iconRes, iconRes);
            }
        } else {
            holder.iconView.setImageResource(iconRes);
        }
    }

    /**
     * Shared by every task row; bindTaskHolder calls it without a null check, while the sort touch
     * handler checks for null first.
     */
    public TaskActionListener listener;

    public interface TaskActionListener {
        void onItemChecked(boolean isChecked, ClassTaskItem item);
        void onSortTouched(TaskHolder holder);
        boolean isItemChecked(ClassTaskItem item);
    }

    public void setListener(TaskActionListener listener) {
        this.listener = listener;
    }

    public final void bindTaskHolder(TaskHolder holder, final ClassTaskItem item) {
        // The edit row always hides content and time, whatever the task holds.
        holder.contentView.setVisibility(View.GONE);
        holder.timeView.setVisibility(View.GONE);
        ClassTask task = item.getClassTask();
        holder.nameView.setText(task.getTypeTitle());
        loadTaskIcon(task, holder);
        holder.sortView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sort_36dp));
        // The old listener is removed before setChecked, so restoring the state of a recycled row
        // does not report a change, for the item it showed before, to the listener.
        holder.selectorBox.setOnCheckedChangeListener(null);
        boolean isChecked = listener.isItemChecked(item);
        holder.selectorBox.setChecked(isChecked);
        // Enabled state and drawable are set on every bind, so a recycled row carries nothing over
        // from its earlier item.
        holder.selectorBox.setEnabled(true);
        holder.selectorBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
        holder.selectorBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onItemChecked(isChecked, item);
            }
        });
        // Pressing the sort handle hands the holder to the listener, e.g. to start a drag
        holder.sortView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getActionMasked();
                // Only ACTION_DOWN is consumed, and returning true claims the gesture; move and up
                // events return false and fall through.
                if (action == MotionEvent.ACTION_DOWN && listener != null) {
                    listener.onSortTouched(holder);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Static, so it holds no adapter reference; it caches the row's views once per holder instead
     * of looking them up on each bind.
     */
    public static class TaskHolder extends RecyclerView.ViewHolder {

        public ImageView sortView;
        public RoundedImageView iconView;
        public CheckBox selectorBox;
        public TextView nameView;
        public TextView contentView;
        public TextView timeView;

        public TaskHolder(View convertView) {
            super(convertView);
            contentView = (TextView) convertView.findViewById(R.id.tv_mission_content);
            nameView = (TextView) convertView.findViewById(R.id.tv_mission_name);
            timeView = (TextView) convertView.findViewById(R.id.tv_mission_time);
            iconView = (RoundedImageView) convertView.findViewById(R.id.iv_mission);
            sortView = (ImageView) convertView.findViewById(R.id.iv_sort);
            selectorBox = (CheckBox) convertView.findViewById(R.id.cb_selector);
        }

    }

    /**
     * Non-static inner class, so each group holder keeps a reference to this adapter.
     */
    public class GroupHolder extends RecyclerView.ViewHolder {
        public TextView groupNameView;
        public TextView arrowView;

        public GroupHolder(View convertView) {
            super(convertView);
            groupNameView = (TextView) convertView.findViewById(R.id.tv_group);
            arrowView = (TextView) convertView.findViewById(R.id.tv_right_arrow);
        }
    }
}
