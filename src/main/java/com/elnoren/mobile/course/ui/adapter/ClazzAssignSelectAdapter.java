/*
 * Lists teachers and assistants with check boxes and writes the user's picks straight into the
 * caller's selectedList. Adapter row 0 is a fixed top row, and each later row shows teacherList at
 * position minus one, either as a group title label or as a checkable name. A tap on a name row
 * adds or removes that item in selectedList, then passes the tapped adapter position to
 * OnItemClickListener. Check states are read back from selectedList on every bind.
 */
package com.elnoren.mobile.course.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.CourseTeacher;

import java.util.List;

public class ClazzAssignSelectAdapter extends RecyclerView.Adapter {

    /**
     * Row types: TYPE_HEADER is used only for row 0, TYPE_DIVIDER for group title rows, TYPE_ITEM
     * for teacher rows.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_DIVIDER = 2;

    private Context context;
    /**
     * The caller's lists are held, not copied; changes made here to selectedList are visible to
     * the caller.
     */
    private List<CourseManageItem> teacherList;
    private List<CourseManageItem> selectedList;
    private OnItemClickListener listener;

    public ClazzAssignSelectAdapter(Context context, List<CourseManageItem> teacherList, List<CourseManageItem> selectedList) {
        this.context = context;
        this.teacherList = teacherList;
        this.selectedList = selectedList;
    }

    @Override
    public int getItemCount() {  //整个Item的数目
        // A null list still yields the top row. With 5 entries the count is 6.
        if (teacherList == null) {
            return 1;
        }
        return teacherList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;  //代表第一个是section
        }
        // 17923为助教分组标题，17922为教师分组标题
        if (teacherList.get(position - 1).getType() == 17923 || teacherList.get(position - 1).getType() == 17922) {
            return TYPE_DIVIDER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // DividerViewHolder rows have nothing to bind. Title and teacher rows both read
        // teacherList at position minus one.
        if (holder instanceof HeaderViewHolder) {
            CourseManageItem item = teacherList.get(position - 1);
            bindAssistantLabel((HeaderViewHolder) holder, item);
        } else if (holder instanceof TeacherViewHolder) {
            CourseManageItem item = teacherList.get(position - 1);
            bindTeacherItem((TeacherViewHolder) holder, item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // TYPE_HEADER gets the plain DividerViewHolder without text, while TYPE_DIVIDER rows get
        // HeaderViewHolder, which carries the title text.
        if (viewType == TYPE_HEADER) {
            return new DividerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_clazz_assign_select_divider1, parent, false));
        } else if (viewType == TYPE_DIVIDER) {
            return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_clazz_assign_select_divider2, parent, false));
        }
        return new TeacherViewHolder(LayoutInflater.from(context).inflate(R.layout.item_clazz_assign_select, parent, false));
    }

    private void bindAssistantLabel(HeaderViewHolder holder, CourseManageItem item) {
        // Any title type other than 17923 is labelled with the teacher string.
        holder.titleView.setText(item.getType() == 17923
                ? context.getString(R.string.team_assistant) : context.getString(R.string.team_teacher));
    }

    private void bindTeacherItem(TeacherViewHolder holder, CourseManageItem item) {
        // Assumes every item of type TYPE_ITEM carries a CourseTeacher.
        CourseTeacher courseTeacher = item.getCourseTeacher();
        holder.nameView.setText(courseTeacher.getPersonName());
        // Checked state comes from selectedList on each bind, so a recycled check box shows the
        // current selection; contains relies on CourseManageItem equality.
        holder.checkBox.setChecked(selectedList.contains(item));
    }

    public class TeacherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RelativeLayout itemLayout;
        private CheckBox checkBox;
        private TextView nameView;
        private View divider;

        TeacherViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_item);
            checkBox = itemView.findViewById(R.id.cb);
            nameView = itemView.findViewById(R.id.tv_title);
            divider = itemView.findViewById(R.id.view_divider);
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rl_item) {
                //点击事件
                CourseManageItem item = teacherList.get(getAdapterPosition() - 1);
                boolean isSelected = selectedList.contains(item);
                if (isSelected) {
                    selectedList.remove(item);
                } else {
                    // New picks go to the front, so selectedList holds the newest pick first;
                    // remove takes out the first equal entry.
                    selectedList.add(0, item);
                }
                if (listener != null) {
                    // The check box is redrawn only when the row is bound again. The listener gets
                    // the adapter position, which includes the top row.
                    listener.onItemClick(view, getAdapterPosition());
                }
            }
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        private HeaderViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.tv_title);
        }
    }

    public class DividerViewHolder extends RecyclerView.ViewHolder {
        private DividerViewHolder(View v) {
            super(v);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
