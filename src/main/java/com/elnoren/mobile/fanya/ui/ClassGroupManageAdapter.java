/*
 * Binds the activity's group list to rows that show a group name and a student count. The row
 * count comes straight from the list. Each row's view type comes from the class's groupPower and
 * the group's id, and every type is shown with the same layout and holder. The activity keeps the
 * list and classInfo up to date and calls notifyDataSetChanged.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.BaseArrayRecyclerViewAdapter;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级成员管理 分组列表
 *
 */
public class ClassGroupManageAdapter extends BaseArrayRecyclerViewAdapter {
    public static final int TYPE_GROUP = 0;
    //未分配
    public static final int TYPE_NO_GROUP = 1;
    public final LayoutInflater inflater;
    public final Context context;
    public ClassManageInfo classInfo;

    public List<ClassManageGroup> groups;

    /**
     * Keeps the caller's list instance so that later changes show up. A null list is replaced by a
     * private empty list that the caller never sees.
     */
    public ClassGroupManageAdapter(Context context, List<ClassManageGroup> groups) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
        if (groups == null) {
            this.groups = new ArrayList<>();
        }
    }

    /**
     * The argument is a list position, not a group id.
     */
    public ClassManageGroup getGroup(int groupId) {
        return groups.get(groupId);
    }

    public void setClassInfo(ClassManageInfo info) {
        classInfo = info;
    }

    public final void bindGroup(RecyclerView.ViewHolder holder, ClassManageGroup group) {
        // Holders of any other class and null groups are skipped, so nothing is bound to them.
        if (holder == null || !(holder instanceof GroupViewHolder) || group == null) {
            return;
        }
        GroupViewHolder groupHolder = (GroupViewHolder) holder;
        groupHolder.deleteView.setVisibility(View.GONE);
        groupHolder.nameView.setText(group.getGroupName());
        // The count is turned into a String because setText(int) would treat the number as a
        // resource id.
        groupHolder.countView.setText("" + group.getGroupStudentCount());
    }

    @Override
    public int getContentCount() {
        int size = 0;
        size = groups.size();
        return size;
    }

    @Override
    public int getContentItemViewType(int position) {
        ClassManageGroup group = getGroup(position);
        int type = TYPE_GROUP;
        // Type 1 marks rows that cannot be renamed or dismissed. When groupPower is 0, every row
        // gets type 1. Otherwise only the id-0 unassigned placeholder does. The activity's swipe
        // menu creator adds menus only for type 0.
        if (classInfo != null && classInfo.getGroupPower() == 0) { //0不能修改分组信息
            type = TYPE_NO_GROUP;
        } else {
            if (group.getGroupId() == 0) {
                type = TYPE_NO_GROUP;
            } else {
                type = TYPE_GROUP;
            }
        }
        return type;
    }

    @Override
    public void bindContentViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ClassManageGroup group = groups.get(position);
        bindGroup(holder, group);
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Every view type uses the same layout. It is inflated without a parent, so the item
        // root's layout params are not resolved against the RecyclerView.
        View view = inflater.inflate(R.layout.item_class_manage_group_new, null);
        viewHolder = new GroupViewHolder(view);
        return viewHolder;
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView countView;
        public View dividerView;
        public View containerView;
        public View deleteView;
        public GroupViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tvGroupName);
            countView = (TextView) view.findViewById(R.id.tvStudentCount);
            dividerView = view.findViewById(R.id.viewSp);
            containerView = view.findViewById(R.id.rlContainer);

            deleteView  = view.findViewById(R.id.ivDelteGroup);
        }
    }
}
