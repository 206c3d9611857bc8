/*
 * A RecyclerView adapter that shows class groups and students as one flat, scrollable list, with
 * all group rows first and then all student rows. Each entry's type value decides whether it draws
 * as a section header or as a normal row. Taps on rows, avatars and the delete control, and
 * checkbox toggles, are passed to a StudentEditListener. That listener also reports which students
 * are checked and whether class info exists, so it must be set before any student row is bound.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.ui.SwipeLeftDeleteItem;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter positions index the two lists joined end to end, so every lookup first compares the
 * position with groupList.size() and then subtracts that size for student rows.
 */
public class ClassManageChooseAndEditStudentAdapter extends RecyclerView.Adapter {

    /**
     * Holds positions 0 to size-1; an entry whose type is 1 is drawn as the group section header
     * instead of a group row.
     */
    public List<ClassManageGroup> groupList;
    /**
     * Holds the positions after the groups; an entry whose type is 1 is the no-group header, and
     * it counts toward this list's size.
     */
    public List<ClassManageStudent> studentList;
    public Context context;
    /**
     * Receives every row event and answers the check-state and class-info queries; it is read at
     * click time, not captured at bind time.
     */
    public StudentEditListener editListener;
    public final LayoutInflater inflater;
    /**
     * View types: 0 and 1 are normal group and student rows, 2 and 3 are the two kinds of section
     * header.
     */
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_STUDENT = 1;
    public static final int TYPE_GROUP_HEADER = 2;
    public static final int TYPE_NO_GROUP_HEADER = 3;

    /**
     * The lists are stored by reference, so later changes the caller makes to them show after a
     * notify call. A null list becomes an empty one, so size() calls never fail.
     */
    public ClassManageChooseAndEditStudentAdapter(Context context, List<ClassManageGroup> groupList, List<ClassManageStudent> studentList) {
        this.groupList = groupList;
        this.studentList = studentList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (null == this.groupList) {
            this.groupList = new ArrayList<ClassManageGroup>();
        }
        if (null == this.studentList) {
            this.studentList = new ArrayList<ClassManageStudent>();
        }
    }

    /**
     * Worked example: with 3 groups, position 5 returns studentList.get(2).
     */
    public Object getItem(int position) {
        if (groupList.size() > position) {
            return groupList.get(position);
        }
        return studentList.get(position-groupList.size());
    }

    /**
     * The id is just the position, so it changes when rows are inserted or removed above.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return groupList.size() + studentList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (groupList.size() > position) {
            return groupList.get(position).getType() == 1 ? TYPE_GROUP_HEADER : TYPE_GROUP;
        }
        return studentList.get(position-groupList.size()).getType() == 1 ? TYPE_NO_GROUP_HEADER : TYPE_STUDENT;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The view type is read again here so that one separator holder can show either header
        // text.
        int type = getItemViewType(position);
        if (holder instanceof SeparatorViewHolder) {
            if (type == TYPE_GROUP_HEADER) {
                bindHeader(((SeparatorViewHolder) holder), context.getString(R.string.class_manager_class_group));
            } else if (type == TYPE_NO_GROUP_HEADER) {
                // The count is shown only when the listener reports class info. For example, 6
                // student entries, one of them the header, show "(5)".
                ClassManageInfo classManageInfo = editListener != null ? editListener.getClassInfo() : null;
                if (classManageInfo != null) {
                    // the header row itself is an entry of the student list
                    bindHeader(((SeparatorViewHolder) holder), context.getString(R.string.class_manager_no_group_student)+"("+(studentList.size() - 1)+")");
                } else {
                    bindHeader(((SeparatorViewHolder) holder), context.getString(R.string.class_manager_no_group_student));
                }
            }
        } else if (holder instanceof GroupViewHolder) {
            // Groups come first, so the position indexes groupList directly.
            ClassManageGroup group = groupList.get(position);
            bindGroup(((GroupViewHolder) holder), group);
        } else if (holder instanceof StudentViewHolder) {
            // Subtracting the group count turns the adapter position into a studentList index.
            ClassManageStudent student = studentList.get(position - groupList.size());
            bindStudent((StudentViewHolder) holder, student);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both header types share one separator layout; only the bound text differs.
        if (viewType == TYPE_GROUP_HEADER || viewType == TYPE_NO_GROUP_HEADER) {
            View convertView;
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_manager_group_sapar, parent, false);
            return new SeparatorViewHolder(convertView);
        } else if (viewType == TYPE_GROUP) {
            View convertView;
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_manage_group, parent, false);
            return new GroupViewHolder(convertView);
        } else if (viewType == TYPE_STUDENT) {
            View convertView;
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_manage_student, parent, false);
            return new StudentViewHolder(convertView);
        }
        return null;
    }

    public void setEditListener(StudentEditListener editListener) {
        this.editListener = editListener;
    }

    /**
     * Click handlers read the listener through this accessor each time, so a listener set after
     * binding still receives events.
     */
    public static StudentEditListener getListener(ClassManageChooseAndEditStudentAdapter adapter) {
        return adapter.editListener;
    }

    /**
     * The right tag is hidden on every bind, so a header never shows a tag.
     */
    public final void bindHeader(SeparatorViewHolder holder, String headText) {
        holder.rightTagView.setVisibility(View.GONE);
        holder.titleView.setText(headText);
    }

    /**
     * Listeners are re-created on every bind and capture the group passed in, so a recycled holder
     * reports the group it now shows. The student count is hidden and sliding is turned off.
     */
    public final void bindGroup(final GroupViewHolder holder, final ClassManageGroup group) {
        if (null != holder && null != group) {
            GroupViewHolder.getDeleteView(holder).setVisibility(View.VISIBLE);
            holder.groupNameView.setText(group.getGroupName());
            holder.studentCountView.setVisibility(View.GONE);
            holder.swipeItem.setCanSlide(false);
            if (group.getGroupId() == 0) {
                holder.swipeItem.setCanSlide(false);
            }

            holder.containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    // Any swipe state on the row is closed before the edit callback runs.
                    holder.swipeItem.close(true);
                    if (getListener(ClassManageChooseAndEditStudentAdapter.this) != null) {
                        getListener(ClassManageChooseAndEditStudentAdapter.this).onGroupEdit(group);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // A tap on the delete control is reported as onGroupDismiss for the bound group.
            GroupViewHolder.getDeleteView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (getListener(ClassManageChooseAndEditStudentAdapter.this) != null) {
                        getListener(ClassManageChooseAndEditStudentAdapter.this).onGroupDismiss(group);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Every visible field is set in both branches so no state leaks from the student this recycled
     * holder showed before.
     */
    public final void bindStudent(StudentViewHolder studentHolder, final ClassManageStudent student) {
        if (null != studentHolder && null != student) {
            ImageLoader2.loadImage(context, student.getImg(), studentHolder.avatarView);
            studentHolder.nameView.setText(student.getName());
            // An empty login name hides the whole view rather than showing a blank line.
            if (StringUtils3.isEmpty(student.getLoginName())) {
                studentHolder.loginNameView.setVisibility(View.GONE);
            } else {
                studentHolder.loginNameView.setText(student.getLoginName());
                studentHolder.loginNameView.setVisibility(View.VISIBLE);
            }
            studentHolder.integralView.setVisibility(View.GONE);
            studentHolder.containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (getListener(ClassManageChooseAndEditStudentAdapter.this) != null) {
                        getListener(ClassManageChooseAndEditStudentAdapter.this).onStudentEdit(student);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // Only role value 3 shows the tag; every other value hides it.
            if (student.getRole() == 3) {
                studentHolder.tagView.setVisibility(View.VISIBLE);
            } else {
                studentHolder.tagView.setVisibility(View.GONE);
            }

            studentHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (getListener(ClassManageChooseAndEditStudentAdapter.this) != null) {
                        getListener(ClassManageChooseAndEditStudentAdapter.this).onStudentAvatarClick(student);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // The checked state comes from the listener, not from the student object, so the
            // listener owns the selection.
            studentHolder.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
            boolean check = editListener.isStudentChecked(student);
            // a recycled holder still carries the listener of the student it showed before
            studentHolder.checkBox.setOnCheckedChangeListener(null);
            studentHolder.checkBox.setChecked(check);
            // This listener is attached after setChecked, so the bind itself reports no change and
            // only user toggles reach onStudentCheckChanged.
            studentHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getListener(ClassManageChooseAndEditStudentAdapter.this)
                            .onStudentCheckChanged(student, isChecked);
                }
            });
        }
    }

    /**
     * Static, so it holds no reference to the adapter; delete-view access goes through
     * getDeleteView.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView editView;
        public TextView dismissView;
        public TextView groupNameView;
        public TextView studentCountView;
        public View spacerView;
        public View containerView;
        public SwipeLeftDeleteItem swipeItem;
        public View deleteView;

        public GroupViewHolder(View view) {
            super(view);
            editView = view.findViewById(R.id.tvEdit);
            dismissView = view.findViewById(R.id.tvDismiss);
            groupNameView = view.findViewById(R.id.tvGroupName);
            studentCountView = view.findViewById(R.id.tvStudentCount);
            spacerView = view.findViewById(R.id.viewSp);
            containerView = view.findViewById(R.id.rlContainer);
            // The swipe container is the row's root view, which is what setCanSlide and close act
            // on.
            swipeItem = view.findViewById(R.id.rootView);
            deleteView = view.findViewById(R.id.ivDelteGroup);
        }

        public static View getDeleteView(GroupViewHolder holder) {
            return holder.deleteView;
        }
    }

    /**
     * Inner, not static, so each holder keeps a reference to the adapter that created it.
     */
    public class StudentViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView avatarView;
        public TextView nameView;
        public TextView loginNameView;
        public TextView integralView;
        public View containerView;
        public View deliverView;
        public RelativeLayout rootView;
        public CheckBox checkBox;
        public TextView tagView;

        public StudentViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.ivLogo);
            nameView = view.findViewById(R.id.tvName);
            loginNameView = view.findViewById(R.id.tvNum);
            integralView = view.findViewById(R.id.tvIntegralNum);
            deliverView = view.findViewById(R.id.view_deliver);
            containerView = view.findViewById(R.id.rlContainer);
            rootView = view.findViewById(R.id.rootView);
            checkBox = view.findViewById(R.id.cb_selector);
            tagView = view.findViewById(R.id.tv_tag);
        }
    }

    /**
     * Used for both header types. Its title is looked up under the same tvName id that student
     * rows use, inside a different layout.
     */
    public class SeparatorViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView rightTagView;

        public SeparatorViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tvName);
            rightTagView = view.findViewById(R.id.tvRightTag);
        }
    }

    /**
     * Five callbacks for row actions, plus two queries made during binding: class info for the
     * header count and check state for each student.
     */
    public interface StudentEditListener {

        void onGroupEdit(ClassManageGroup group);

        void onGroupDismiss(ClassManageGroup group);

        void onStudentEdit(ClassManageStudent student);

        void onStudentAvatarClick(ClassManageStudent student);

        void onStudentCheckChanged(ClassManageStudent student, boolean checked);

        /**
         * Returning null makes the no-group header show without a student count.
         */
        ClassManageInfo getClassInfo();

        /**
         * Called on every student bind, so the answer must reflect the current selection after any
         * change.
         */
        boolean isStudentChecked(ClassManageStudent student);
    }

}
