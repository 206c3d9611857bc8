/*
 * Shows a list of ClassTask entries in a RecyclerView; each row has an icon, a name, a creation
 * time and a checkbox. The adapter keeps no selection state of its own: bindView asks the
 * OnItemSelectedListener whether a task is selected and reports each checkbox change back to it. A
 * listener must therefore be set before the first row is bound. Icons come from
 * CourseMissionItem.getMissionIcon, and in some cases from the task's logo through ImageLoader2,
 * with the mapped icon as placeholder.
 */
package com.elnoren.mobile.fanya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.CourseMissionItem;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class PersonalMissionAdapter extends RecyclerView.Adapter{
    /**
     * bindIcon passes this context to ImageLoader2 when it loads a logo.
     */
    public Context context;
    public LayoutInflater inflater;
    /**
     * The list is held by reference, and size and items are read from it on every call. Callers
     * that change it must notify the adapter, and it must not be null, because getItemCount reads
     * its size directly.
     */
    public List<ClassTask> tasks;
    public OnItemSelectedListener itemSelectedListener;

    public PersonalMissionAdapter(Context context, List<ClassTask> attachmentList) {
        this.context = context;
        this.tasks = attachmentList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    @Override
    public long getItemId(int position) {
        // The id of each row is simply its position.
        return position;
    }

    public ClassTask getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates a MissionViewHolder for every
        // viewType.
        bindView(getItem(position), (MissionViewHolder) holder);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_mission, parent, false);
        return new MissionViewHolder(view);
    }

    /**
     * getMissionIcon is called with a fixed first argument of 1 and the task's activeType. When
     * activeType is 44, or the mapped icon is one of the two default task drawables, a non-empty
     * logo is loaded with the mapped icon as both placeholder and error image, and an empty logo
     * shows the mapped icon directly. Any other mapped icon is shown as is and the logo is
     * ignored. Example: activeType 44 with an empty logo shows fileIcon through setImageResource.
     */
    public final void bindIcon(ClassTask task, MissionViewHolder holder) {

        int fileIcon = CourseMissionItem.getMissionIcon(1, task.getActiveType());
        if (task.getActiveType() == 44) {
            if (StringUtils3.isEmpty(task.getLogo())) {
                holder.iconView.setImageResource(fileIcon);
            } else {
                ImageLoader2.loadImage(context, task.getLogo(), holder.iconView, fileIcon, fileIcon);
            }
        } else {
            if (fileIcon == R.drawable.course_task_default_gray) {
                if (StringUtils3.isEmpty(task.getLogo())) {
                    holder.iconView.setImageResource(fileIcon);
                } else {
                    ImageLoader2.loadImage(context, task.getLogo(), holder.iconView, fileIcon, fileIcon);
                }
            } else if (fileIcon == R.drawable.course_task_default_normal) {
                if (StringUtils3.isEmpty(task.getLogo())) {
                    holder.iconView.setImageResource(fileIcon);
                } else {
                    ImageLoader2.loadImage(context, task.getLogo(), holder.iconView, fileIcon, fileIcon);
                }
            } else {
                // A specific mapped icon takes precedence over any logo the task has.
                holder.iconView.setImageResource(fileIcon);
            }

        }
    }

    /**
     * Fills one row from its task. Text and icon come from the task, and the checkbox state comes
     * from the listener.
     */
    public final void bindView(final ClassTask task, MissionViewHolder holder) {
        holder.tagView.setVisibility(View.VISIBLE);

        holder.nameView.setText(task.getTypeTitle());
        holder.timeView.setText(task.getCreatetime());
        bindIcon(task, holder);
        // A recycled holder still carries the previous row's listener, so it is cleared before
        // setChecked. Otherwise setChecked would report a change for the earlier task.
        holder.checkBox.setOnCheckedChangeListener(null);
        // Because the state is asked for on every bind, a row scrolled back into view shows the
        // listener's current selection.
        boolean checked = itemSelectedListener.isTaskSelected(task);
        holder.checkBox.setChecked(checked);
        holder.checkBox.setEnabled(true);
        holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
        // The new listener captures this row's final task, so each toggle is reported for the task
        // that is actually shown.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                itemSelectedListener.onTaskCheckedChanged(isChecked, task);
            }
        });
        holder.checkBox.setVisibility(View.VISIBLE);
    }

    /**
     * Caches the child views of a row, so findViewById runs once per created row rather than on
     * every bind.
     */
    public static class MissionViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public RoundedImageView iconView;
        public TextView nameView;
        public TextView timeView;
        public TextView fromView;
        public TextView tagView;

        public MissionViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.cb_selector);
            iconView = (RoundedImageView) view.findViewById(R.id.iv_icon);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            fromView = (TextView) view.findViewById(R.id.tv_from);
            tagView = (TextView) view.findViewById(R.id.tv_tag);
        }
    }
    /**
     * Implemented by whoever owns the selection set; the adapter only queries and notifies it.
     */
    public interface OnItemSelectedListener {
        /**
         * 判断是否选中
         */
        boolean isTaskSelected(ClassTask task);

        /**
         * 选中、反选
         */
        void onTaskCheckedChanged(boolean on, ClassTask task);
    }

    /**
     * Must be called before any row is bound, because bindView calls the listener without a null
     * check.
     */
    public void setItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }
}
