/*
 * Binds a list of TeacherAssignClazz entries to rows showing each entry's name and student count,
 * using one layout and one holder type.
 */
package com.elnoren.mobile.course.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.TeacherAssignClazz;

import java.util.List;

public class GroupsListAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<TeacherAssignClazz> clazzList;

    public GroupsListAdapter(Context context, List<TeacherAssignClazz> clazzList) {
        this.context = context;
        this.clazzList = clazzList;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as an empty one, showing no rows.
        return clazzList == null ? 0 : clazzList.size();
    }

    public final void bindItem(GroupViewHolder holder, TeacherAssignClazz teacherAssignClazz) {
        holder.tvName.setText(teacherAssignClazz.getName());
        // Appending "" turns the int count into a string; passing the int directly to setText
        // would make TextView look it up as a string resource id.
        holder.tvMemberCount.setText(teacherAssignClazz.getStudentCount() + "");
        // Visibility is set on every bind, so each row shows its count whatever the layout's
        // default is.
        holder.tvMemberCount.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only GroupViewHolder is ever created, so every holder passes this check.
        if (holder instanceof GroupViewHolder) {
            TeacherAssignClazz teacherAssignClazz = clazzList.get(position);
            bindItem((GroupViewHolder) holder, teacherAssignClazz);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_groups_list, null);
        return new GroupViewHolder(view);
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvMemberCount;

        public GroupViewHolder(View convertView) {
            super(convertView);
            tvName = convertView.findViewById(R.id.tv_name);
            tvMemberCount = convertView.findViewById(R.id.tv_member_count);
        }
    }
}
