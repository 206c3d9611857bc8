/*
 * Binds ClassPPT entries to editable rows, each with a type icon, a selection checkbox and a drag
 * handle, using one layout and one holder. Selection state and drag start go through the
 * ItemOperationListener. isSelected seeds each checkbox, onSelectionChanged reports user toggles,
 * and onDragStart fires when the handle is pressed. The listener field is read when each event
 * happens, so a listener set after binding still receives those events.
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

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util4.CommonUtils2;
import app.util4.ImageLoader2;

import java.util.List;

public class ClassPPTEditAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<ClassPPT> tasks;
    public ItemOperationListener listener;

    public ClassPPTEditAdapter(Context context, List<ClassPPT> classPPTs) {
        this.context = context;
        this.tasks = classPPTs;
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    public ClassPPT getItem(int position) {
        return tasks == null ? null : tasks.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ClassPPT task = tasks.get(position);
        if (holder instanceof ClassTaskHolder) {
            bindHolder((ClassTaskHolder) holder, task);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Inflated against parent without attaching, so the root's layout params are resolved for
        // the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.class_task_edit_item, parent, false);
        holder = new ClassTaskHolder(view);
        return holder;
    }

    public final void bindHolder(ClassTaskHolder holder, ClassPPT task) {
        String title = task.getTitle();
        if (StringUtils3.isEmpty(title)) {
            title = "[" + task.getTypeTitle() + "]";
        }
        holder.titleView.setText(title);
        holder.contentLayout.setVisibility(View.GONE);
        holder.contentView.setText(task.getTjTitle());
        bindIcon(holder, task);
        bindCheckBox(holder, task);
        // A touch listener rather than a click listener lets the drag begin as soon as the finger
        // goes down on the handle.
        holder.sortView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN with a listener present is consumed. Other actions, and the
                // case with no listener, return false and pass the event on.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
                    listener.onDragStart(holder);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public final void bindIcon(ClassTaskHolder holder, ClassPPT task) {
        int imgResId = R.drawable.course_task_pptactive_normal;
        switch (task.getType()) {
            case 1:
                imgResId = R.drawable.course_task_pptactive_normal;
                break;
            case 5:
                imgResId = R.drawable.course_task_teach_plan_normal;
                break;
            // This adapter has no separate folder row, so folder types 4 and 7 get their icon from
            // the share type here: shareType 2 gives the private folder, any other value the
            // shared one.
            case 4:
            case 7:
                if (task.getShareType() == 2) {
                    imgResId = com.gartetor.R.drawable.ic_folder_private;
                } else {
                    imgResId = com.gartetor.R.drawable.ic_cloud_share_folder;
                }
                break;
            case 8:
                imgResId = R.drawable.ic_pdf_file;
                break;
            case 9:
                imgResId = R.drawable.ic_word_file;
                break;
            default:
                imgResId = R.drawable.course_task_default_normal;
                break;
        }

        // A non-blank logo URL is loaded with imgResId for both resource arguments; otherwise the
        // type icon is set directly.
        if (CommonUtils2.isNotBlank(task.getLogo())) {
            ImageLoader2.loadError(context, task.getLogo(), holder.logoView, imgResId, imgResId);
        } else {
            holder.logoView.setImageResource(imgResId);
        }
    }

    public final void bindCheckBox(ClassTaskHolder holder, ClassPPT task) {
        holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
        // Clearing the listener before setChecked stops a recycled row's restored state from being
        // reported as a change for the previously bound task.
        holder.checkBox.setOnCheckedChangeListener(null);

        // With no listener, every row shows unchecked.
        boolean hasSelected = false;
        if (null != listener) {
            hasSelected = listener.isSelected(task);
        }
        holder.checkBox.setChecked(hasSelected);

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (null != listener) {
                    listener.onSelectionChanged(task, isChecked);
                }
            }
        });
    }

    public void setListener(ItemOperationListener listener) {
        this.listener = listener;
    }

    public static class ClassTaskHolder extends RecyclerView.ViewHolder {
        public View contentLayout;
        public RoundedImageView logoView;
        public TextView titleView;
        public TextView contentView;
        public TextView timeView;
        public ImageView sortView;
        public CheckBox checkBox;

        public ClassTaskHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.iv_task);
            titleView = itemView.findViewById(R.id.tv_task_title);
            contentView = itemView.findViewById(R.id.tv_task_content);
            timeView = itemView.findViewById(R.id.tv_task_time);
            sortView = itemView.findViewById(R.id.iv_sort);
            checkBox = itemView.findViewById(R.id.cb_select);
            contentLayout = itemView.findViewById(R.id.rl_content);
        }
    }

    public interface ItemOperationListener {
        /**
         * isAdd is true when the box became checked and false when it was cleared; the argument
         * order differs from ClassPPTAdapter's onSelectionChanged.
         */
        void onSelectionChanged(ClassPPT task, boolean isAdd);
        boolean isSelected(ClassPPT task);
        /**
         * Receives the holder whose sort handle was pressed.
         */
        void onDragStart(RecyclerView.ViewHolder holder);
    }

}
