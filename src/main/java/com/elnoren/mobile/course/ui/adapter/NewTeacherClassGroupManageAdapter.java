/*
 * Feeds a RecyclerView that shows a class's groups followed by its students, on top of a base
 * adapter that adds headers and calls back into the content methods. Content positions run through
 * groupList first and then studentList, so a position below groupList.size() is a group and any
 * later position p maps to studentList[p - groupList.size()]. getContentItemViewType picks an
 * ITEM_TYPE ordinal per position, createContentViewHolder inflates a matching holder, and
 * bindContentViewHolder routes to the group, separator or student binder. Class data such as group
 * permission and total student count come from the listener's getClassInfo(), so sort icons,
 * tappable integrals and ungrouped counts appear only once a listener is set.
 */
package com.elnoren.mobile.course.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.BaseArrayRecyclerViewAdapter;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class NewTeacherClassGroupManageAdapter extends BaseArrayRecyclerViewAdapter {

    public final Context context;
    public final LayoutInflater layoutInflater;
    /**
     * Both lists are read by index on every type lookup and bind, so replacing or mutating them
     * needs a matching adapter notify; the constructor guarantees they start non-null.
     */
    public List<ClassManageGroup> groupList;
    public List<ClassManageStudent> studentList;

    /**
     * View types are these constants' ordinal() values, so reordering the constants changes the
     * ints handed to RecyclerView; TYPE_STUDENT_SAPAR marks a type-1 student entry drawn as the
     * ungrouped section header rather than as a student row.
     */
    public enum ITEM_TYPE {
        TYPE_GROUP_SLIDE,           // 有侧划菜单的分组
        TYPE_GROUP_NO_SLIDE,        // 无侧划菜单的分组
        TYPE_STUDENT_SAPAR,         // 未分组学生的分隔
        ITEM_TYPE_STUDENT_SLIDE_MOVE,   // 有侧划菜单的学生
    }

    /**
     * Optional; every use checks for null, and its getClassInfo() drives the permission, count and
     * sort-icon decisions at bind time.
     */
    public OnTeacherClassManagerItemListener listener;

    public NewTeacherClassGroupManageAdapter(Context context, List<ClassManageGroup> groupList, List<ClassManageStudent> studentList) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.groupList = groupList;
        this.studentList = studentList;
        // Null lists become empty ones so getContentCount and the index checks can call size()
        // without guarding.
        if (this.groupList == null) this.groupList = new ArrayList<>();
        if (this.studentList == null) this.studentList = new ArrayList<>();
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        public TextView groupNameText;
        public TextView studentCountText;
        public View containerView;
        public View deleteButton;
        public View separatorView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            groupNameText = itemView.findViewById(R.id.tvGroupName);
            studentCountText = itemView.findViewById(R.id.tvStudentCount);
            separatorView = itemView.findViewById(R.id.viewSp);
            containerView = itemView.findViewById(R.id.rlContainer);
            deleteButton = itemView.findViewById(R.id.ivDelteGroup);
        }
    }

    public class SeparatorViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView rightTagText;

        public SeparatorViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvName);
            rightTagText = itemView.findViewById(R.id.tvRightTag);
        }
    }

    public class StudentViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView avatar;
        public TextView nameText;
        public TextView loginNameText;
        public TextView integralText;
        public StatisUserDataView flowerView;
        public TextView tagText;
        public CheckBox checkBox;
        public View containerView;
        public View deliverView;

        public StudentViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.ivLogo);
            nameText = itemView.findViewById(R.id.tvName);
            loginNameText = itemView.findViewById(R.id.tvNum);
            integralText = itemView.findViewById(R.id.tvIntegralNum);
            deliverView = itemView.findViewById(R.id.view_deliver);
            containerView = itemView.findViewById(R.id.rlContainer);
            checkBox = itemView.findViewById(R.id.cb_selector);
            flowerView = itemView.findViewById(R.id.flower);
            tagText = itemView.findViewById(R.id.tv_tag);
        }
    }

    /**
     * Returns a ClassManageGroup for positions inside groupList and otherwise a
     * ClassManageStudent, so callers must check the type before casting.
     */
    public Object getItem(int position) {
        if (position < groupList.size()) {
            return groupList.get(position);
        }
        int studentPos = position - groupList.size() - getHeaderCount();
        return studentList.get(studentPos);
    }

    @Override
    public int getContentCount() {
        // Counts only this adapter's own rows; a separator entry counts as one student entry.
        return groupList.size() + studentList.size();
    }

    @Override
    public int getContentItemViewType(int position) {
        // With 3 groups and 5 students, positions 0-2 resolve to groups and 3-7 to students;
        // position 4 reads studentList[1].
        if (position < groupList.size()) {
            // 分组项
            ClassManageGroup group = (ClassManageGroup) getItem(position);
            // A missing listener or missing class info skips the permission check, so groups fall
            // through to the groupId test.
            ClassManageInfo classInfo = (listener != null) ? listener.getClassInfo() : null;
            // Group power 0 turns off the slide menu for every group, whatever its id.
            if (classInfo != null && classInfo.getGroupPower() == 0) {
                // 没有分组权限，不允许侧滑
                return ITEM_TYPE.TYPE_GROUP_NO_SLIDE.ordinal();
            }
            // Group id 0 is the ungrouped bucket, which gets no slide menu.
            if (group.getGroupId() == 0) {
                // 未分组，不允许侧滑
                return ITEM_TYPE.TYPE_GROUP_NO_SLIDE.ordinal();
            }
            return ITEM_TYPE.TYPE_GROUP_SLIDE.ordinal();
        }
        // 学生项
        int studentPos = position - groupList.size();
        ClassManageStudent student = studentList.get(studentPos);
        // A type-1 entry is rendered as the ungrouped section header instead of a student row.
        if (student.getType() == 1) {
            return ITEM_TYPE.TYPE_STUDENT_SAPAR.ordinal();
        }
        return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_MOVE.ordinal();
    }

    @Override
    public void bindContentViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Each comparison re-evaluates the type, which for group positions calls
        // listener.getClassInfo() again; both group types share one binder because they differ
        // only in slide behaviour.
        if (getContentItemViewType(position) == ITEM_TYPE.TYPE_GROUP_NO_SLIDE.ordinal()
                || getContentItemViewType(position) == ITEM_TYPE.TYPE_GROUP_SLIDE.ordinal()) {
            // position indexes groupList directly because group positions start at 0.
            bindGroupItem(viewHolder, groupList.get(position));
        } else if (getContentItemViewType(position) == ITEM_TYPE.TYPE_STUDENT_SAPAR.ordinal()) {
            ClassManageInfo info = (listener != null) ? listener.getClassInfo() : null;
            if (info != null) {
                // The header reads the no-group label plus the count in brackets, e.g. (13);
                // without class info only the label shows.
                int ungroupedCount = countUngroupedStudents(info);
                bindSeparatorItem(viewHolder, context.getString(R.string.class_manager_no_group) + "(" + ungroupedCount + ")", "");
            } else {
                bindSeparatorItem(viewHolder, context.getString(R.string.class_manager_no_group), "");
            }
        } else if (getContentItemViewType(position) == ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_MOVE.ordinal()) {
            int studentPos = position - groupList.size();
            ClassManageStudent student = studentList.get(studentPos);
            bindStudentItem(viewHolder, student);
        }
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE.TYPE_GROUP_NO_SLIDE.ordinal()
                || viewType == ITEM_TYPE.TYPE_GROUP_SLIDE.ordinal()) {
            // Inflating with a null parent means the item root's layout_ attributes are not
            // applied.
            View groupView = layoutInflater.inflate(R.layout.item_class_manage_group_new, null);
            return new GroupViewHolder(groupView);
        } else if (viewType == ITEM_TYPE.TYPE_STUDENT_SAPAR.ordinal()) {
            View sapar = layoutInflater.inflate(R.layout.item_class_manager_group_sapar, null);
            return new SeparatorViewHolder(sapar);
        }
        // Any other type, including ITEM_TYPE_STUDENT_SLIDE_MOVE, falls through to the student
        // row.
        View studentView = layoutInflater.inflate(R.layout.item_class_manage_student, null);
        return new StudentViewHolder(studentView);
    }

    /**
     * Sums groupStudentCount over every entry in groupList, including a groupId 0 entry if
     * present, and subtracts that sum from the class total. Example: class total 40 with groups of
     * 12 and 15 gives 13. When the class total is 0 or less the subtraction is skipped and the raw
     * sum is returned.
     */
    public final int countUngroupedStudents(ClassManageInfo info) {
        if (info == null) {
            return 0;
        }
        int count = 0;
        for (ClassManageGroup group : groupList) {
            count += group.getGroupStudentCount();
        }
        if (info.getStudentCount() > 0) {
            count = info.getStudentCount() - count;
        }
        return count;
    }

    public final void bindGroupItem(RecyclerView.ViewHolder viewHolder, ClassManageGroup item) {
        if (viewHolder == null || !(viewHolder instanceof GroupViewHolder) || item == null) {
            return;
        }
        GroupViewHolder vh = (GroupViewHolder) viewHolder;
        // The delete button is hidden on every bind, so no group row in this adapter shows it.
        vh.deleteButton.setVisibility(View.GONE);
        vh.groupNameText.setText(item.getGroupName());
        // Concatenating to a String avoids setText(int), which would treat the count as a resource
        // id.
        vh.studentCountText.setText(item.getGroupStudentCount() + "");
    }

    public final void bindSeparatorItem(RecyclerView.ViewHolder viewHolder, String name, String rightTag) {
        if (viewHolder == null || !(viewHolder instanceof SeparatorViewHolder)) {
            return;
        }
        SeparatorViewHolder vh = (SeparatorViewHolder) viewHolder;
        vh.nameText.setText(name);
        ClassManageInfo classInfo = (listener != null) ? listener.getClassInfo() : null;
        // An empty tag hides the view; both callers in this adapter pass an empty string, so the
        // tag stays hidden while its drawable and click handler are still configured below.
        if (StringUtils3.isEmpty(rightTag)) {
            vh.rightTagText.setVisibility(View.GONE);
        } else {
            vh.rightTagText.setVisibility(View.VISIBLE);
            vh.rightTagText.setText(rightTag);
        }
        // 设置右侧标签图标（学生排序）
        if (classInfo != null && classInfo.getStudentCount() < 500) {
            vh.rightTagText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_class_student_sort, 0, 0, 0);
            vh.rightTagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // The adapter's listener is read at click time, so a listener swapped in
                    // through setListener after binding still receives the click.
                    if (NewTeacherClassGroupManageAdapter.this.listener != null) {
                        NewTeacherClassGroupManageAdapter.this.listener.onSortClick();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            vh.rightTagText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * A drawableId of 0 removes all compound drawables; any other id is placed at the right end.
     * setCompoundDrawables draws nothing without bounds, so the bounds are first set to the
     * drawable's minimum size.
     */
    public final void setTextDrawable(TextView textView, int drawableId) {
        if (drawableId == 0) {
            textView.setCompoundDrawables(null, null, null, null);
            return;
        }
        Drawable d = context.getResources().getDrawable(drawableId);
        if (d == null) return;
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        textView.setCompoundDrawables(null, null, d, null);
    }

    public final void bindStudentItem(RecyclerView.ViewHolder viewHolder, ClassManageStudent item) {
        if (viewHolder == null || !(viewHolder instanceof StudentViewHolder) || item == null) {
            return;
        }
        StudentViewHolder vh = (StudentViewHolder) viewHolder;
        ImageLoader2.loadImage(context, item.getImg(), vh.avatar);
        vh.nameText.setText(item.getName());

        // 显示登录名
        String loginName = item.getLoginName();
        // Rows are recycled, so each optional field is explicitly shown or hidden rather than only
        // set when a value is present.
        if (!StringUtils3.isEmpty(loginName)) {
            vh.loginNameText.setText(loginName);
            vh.loginNameText.setVisibility(View.VISIBLE);
        } else {
            vh.loginNameText.setVisibility(View.GONE);
        }

        // 角色为 3 时显示标签
        if (item.getRole() == 3) {
            vh.tagText.setVisibility(View.VISIBLE);
        } else {
            vh.tagText.setVisibility(View.GONE);
        }

        // 积分
        String integral = item.getIntegral() + "分";
        vh.integralText.setText(integral);
        // The integral is reset to grey, with no icon and no click handler, before the listener
        // branch, so a recycled row bound earlier with a listener does not keep the blue styling
        // or a stale handler.
        vh.integralText.setTextColor(Color.parseColor("#999999"));
        vh.integralText.setVisibility(View.VISIBLE);
        setTextDrawable(vh.integralText, 0);
        vh.integralText.setOnClickListener(null);

        if (listener != null) {
            listener.getClassInfo();
            // With a listener the integral turns blue with a down-arrow icon on its right, and
            // tapping it reports this row's student through onIntegralClick.
            setTextDrawable(vh.integralText, R.drawable.blue_ic_down);
            vh.integralText.setTextColor(Color.parseColor("#0099FF"));
            vh.integralText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (NewTeacherClassGroupManageAdapter.this.listener != null) {
                        NewTeacherClassGroupManageAdapter.this.listener.onIntegralClick(item);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // 头像点击
        vh.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (NewTeacherClassGroupManageAdapter.this.listener != null) {
                    NewTeacherClassGroupManageAdapter.this.listener.onStudentClick(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 隐藏多选框
        vh.checkBox.setVisibility(View.GONE);
        vh.checkBox.setOnCheckedChangeListener(null);
    }

    /**
     * Affects view types and styling only for rows bound afterwards, while existing click handlers
     * read the field when clicked.
     */
    public void setListener(OnTeacherClassManagerItemListener listener) {
        this.listener = listener;
    }

    /**
     * Host callbacks; getClassInfo() is called repeatedly while binding, once per type lookup and
     * again by the separator and student binders.
     */
    public interface OnTeacherClassManagerItemListener {
        /**
         * 获取班级对象
         */
        ClassManageInfo getClassInfo();

        /**
         * 点击了学生头像
         * @param student 学生对象
         */
        void onStudentClick(ClassManageStudent student);

        /**
         * 点击了积分
         * @param student 学生对象
         */
        void onIntegralClick(ClassManageStudent student);

        /**
         * 获取花朵数据
         */
        UserFlower getUserFlower(ClassManageStudent student);

        /**
         * 点击了学生排序
         */
        void onSortClick();
    }
}
