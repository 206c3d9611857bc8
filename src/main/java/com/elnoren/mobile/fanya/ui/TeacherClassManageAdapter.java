/*
 * Feeds a RecyclerView for a class-management screen from one flat list: all group entries first,
 * then all student entries, where any entry whose type is 1 is drawn as a section header.
 * getItemViewType turns a position into an ITEM_TYPE ordinal from the entry's type, the mode held
 * in optionType and the student's role. onCreateViewHolder maps that ordinal to one of three
 * holders, and onBindViewHolder routes to bindGroupItem, bindSectionItem or bindStudentItem. The
 * bind methods ask the listener for class data and send clicks back to it. They also set
 * visibility, colors and click handlers on every bind, so a recycled holder does not keep a
 * previous row's state. Values passed to setOptionType, setCurrentGroup and setListener are read
 * at bind time, so they only show on rows bound afterwards.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.ui.SwipeLeftDeleteItem;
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

public class TeacherClassManageAdapter extends RecyclerView.Adapter {
    /**
     * Modes for optionType. getItemViewType uses them to pick which student row type applies.
     */
    public static final int TYPE_UNSET = 0x00;
    public static final int TYPE_SET_A = 0x01;
    public static final int TYPE_SET_B = 0x02;

    public final LayoutInflater inflater;
    public final Context context;

    /**
     * Rows are indexed groups first, then students. Position p is groups[p] when p <
     * groups.size(), otherwise students[p - groups.size()]. Both lists are kept by reference, so
     * outside changes appear once the adapter is notified.
     */
    public List<ClassManageGroup> groups;
    public List<ClassManageStudent> students;

    /**
     * Only read by bindStudentItem. The leader tag is shown only when this group is set and its id
     * is above 0.
     */
    public ClassManageGroup currentGroup;

    public int optionType = TYPE_UNSET;//0:未进入设置状态 1:移动到其它组 2:删除

    public ClassManageListener listener;

    public TeacherClassManageAdapter(Context context, List<ClassManageGroup> groups,
                                     List<ClassManageStudent> students) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.students = students;

        // Null lists are replaced with empty ones, so getItemCount and the position arithmetic
        // never touch null.
        if (this.groups == null) {
            this.groups = new ArrayList<>();
        }

        if (this.students == null) {
            this.students = new ArrayList<>();
        }
    }

    /**
     * Uses the same group-then-student indexing as binding. With 2 groups and 3 students, position
     * 1 gives the second group and position 3 gives students.get(1). Returns null when the
     * position is past the groups and there are no students.
     */
    public Object getItem(int position) {
        if (position < groups.size()) {
            return groups.get(position);
        } else {
            if (students.isEmpty()) {
                return null;
            } else {
                return students.get(position - groups.size());
            }
        }
    }

    @Override
    public int getItemCount() {
        return groups.size() + students.size();
    }


    /**
     * The result is an ITEM_TYPE ordinal. An entry with type 1 becomes the matching section header
     * in either list; groups otherwise always get TYPE_GROUP.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < groups.size()) {
            if (groups.get(position).getType() == 1) {
                return ITEM_TYPE.TYPE_GROUP_SAPAR.ordinal();
            }

            return ITEM_TYPE.TYPE_GROUP.ordinal();
        } else {
            ClassManageStudent student = students.get(position - groups.size());
            if (student.getType() == 1) {
                return ITEM_TYPE.TYPE_STUDENT_SAPAR.ordinal();
            } else {
                // For a non-header student the mode decides. Unset gives SLIDE_DELETE, SET_A gives
                // SLIDE_MOVE, and SET_B goes on to check the role.
                if (optionType == TYPE_UNSET) {
                    return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_DELETE.ordinal();
                } else if (optionType == TYPE_SET_A) {
                    return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_MOVE.ordinal();
                } else if (optionType == TYPE_SET_B) {
                    // In SET_B, role 3 gives CANCEL_DELETE, role 4 gives SETTING_DELETE and role 1
                    // gives SLIDE_DELETE.
                    if (student.getRole() == 3) {
                        return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_CANCEL_DELETE.ordinal();
                    } else if (student.getRole() == 4) {
                        return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_SETTING_DELETE.ordinal();
                    } else if (student.getRole() == 1) {
                        return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_DELETE.ordinal();
                    }
                }
            }
        }
        // Reached by a SET_B student with any other role, or when optionType holds a value outside
        // the three constants.
        return ITEM_TYPE.ITEM_TYPE_STUDENT_NO_SLIDE.ordinal();
    }

    /**
     * Colors the text from the first occurrence of num's digits to the end of value in #0099ff.
     * For example, value "Total 12 students" with num 12 gives index 6, so "12 students" is
     * colored. num must appear in value for the span start to be valid.
     */
    public final void highlightCount(TextView textview, String value, int num) {
        int index = value.indexOf("" + num);
        SpannableString sp = new SpannableString(value);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0099ff"));
        sp.setSpan(colorSpan, index, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textview.setText(sp);
    }

    /**
     * Recomputes the view type for the position and dispatches on it. The two section types and
     * the group type each have their own branch. All five student types share bindStudentItem, so
     * the mode changes the type id but not what gets bound.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == ITEM_TYPE.TYPE_GROUP_SAPAR.ordinal()) {
            // The group header passes an empty tag. bindSectionItem therefore hides its right tag,
            // and with it any sort icon.
            bindSectionItem(holder, context.getString(R.string.class_manager_class_group), "");
        } else if (getItemViewType(position) == ITEM_TYPE.TYPE_GROUP.ordinal()) {
            ClassManageGroup group = groups.get(position);
            bindGroupItem(holder, group);
        } else if (getItemViewType(position) == ITEM_TYPE.TYPE_STUDENT_SAPAR.ordinal()) {
            // With class info, the student header title includes the class student count, e.g.
            // "(42)"; without it, only the plain title is shown. Both cases carry the bonus label
            // as the right tag.
            ClassManageInfo classInfo = listener != null ? listener.getClassInfo() : null;
            if (classInfo != null) {
                bindSectionItem(holder, context.getString(R.string.class_manager_all_student) + "(" + classInfo.getStudentCount() + ")", context.getString(R.string.class_manager_class_bonus));
            } else {
                bindSectionItem(holder, context.getString(R.string.class_manager_all_student), context.getString(R.string.class_manager_class_bonus));
            }
        } else if (getItemViewType(position) == ITEM_TYPE.ITEM_TYPE_STUDENT_NO_SLIDE.ordinal() ||
                getItemViewType(position) == ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_DELETE.ordinal() ||
                getItemViewType(position) == ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_MOVE.ordinal() ||
                getItemViewType(position) == ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_SETTING_DELETE.ordinal() ||
                getItemViewType(position) == ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_CANCEL_DELETE.ordinal()) {
            // Subtracting groups.size() is valid because student types are only returned for
            // positions past the groups.
            ClassManageStudent student = students.get(position - groups.size());
            bindStudentItem(holder, student);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both section types share one layout and holder. Every type not matched here is a student
        // type and gets the student holder. Views are inflated without a parent, so the layout
        // params on the XML root are not applied.
        if (viewType == ITEM_TYPE.TYPE_GROUP.ordinal()) {
            final View groupItem = inflater.inflate(R.layout.item_class_manage_group, null);
            return new GroupViewHolder(groupItem);
        } else if (viewType == ITEM_TYPE.TYPE_GROUP_SAPAR.ordinal() ||
                viewType == ITEM_TYPE.TYPE_STUDENT_SAPAR.ordinal()) {
            final View sectionItem = inflater.inflate(R.layout.item_class_manager_group_sapar, null);
            return new SectionViewHolder(sectionItem);
        } else {
            final View studentItem = inflater.inflate(R.layout.item_class_manage_student, null);
            return new StudentViewHolder(studentItem);
        }
    }

    public void setCurrentGroup(ClassManageGroup group) {
        this.currentGroup = group;
    }

    /**
     * Returns without doing anything for a null holder, a holder of another class, or a null
     * group.
     */
    public final void bindGroupItem(RecyclerView.ViewHolder holder, final ClassManageGroup group) {
        if (holder == null || !(holder instanceof GroupViewHolder) || group == null) {
            return;
        }

        final GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
        // The group delete icon is hidden on every bind.
        groupViewHolder.getDeleteIcon(groupViewHolder).setVisibility(View.GONE);
        groupViewHolder.groupNameView.setText(group.getGroupName());
        groupViewHolder.studentCountView.setText(group.getGroupStudentCount() + "");
        // Sliding is turned back on first because the holder may come from a row where it was
        // turned off. It is then turned off for the group with id 0, and for every group when
        // class info reports groupPower 0.
        groupViewHolder.swipeItem.setCanSlide(true);
        if (group.getGroupId() == 0) {
            groupViewHolder.swipeItem.setCanSlide(false);
        }

        if (listener != null) {
            ClassManageInfo classInfo = listener.getClassInfo();
            if (classInfo != null) {
                if (classInfo.getGroupPower() == 0) {
                    groupViewHolder.swipeItem.setCanSlide(false);
                }
            }
        }

        // All three handlers close the swipe item before notifying the listener, so the row does
        // not stay open after an action. With no listener, a click only closes the row.
        groupViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                groupViewHolder.swipeItem.close(true);
                if (listener != null) {
                    listener.onGroupClick(group);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        groupViewHolder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                groupViewHolder.swipeItem.close(true);
                if (listener != null) {
                    listener.onGroupEditClick(group);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        groupViewHolder.dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                groupViewHolder.swipeItem.close(true);
                if (listener != null) {
                    listener.onGroupDismissClick(group);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }

    public void setListener(ClassManageListener listener) {
        this.listener = listener;
    }

    public final void bindSectionItem(RecyclerView.ViewHolder holder, String title, String tag) {
        if (holder == null || !(holder instanceof SectionViewHolder)) {
            return;
        }
        final SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
        sectionViewHolder.titleView.setText(title);
        // Class info is read once to decide on the sort icon below. A header with an empty tag has
        // its right tag hidden, so it shows no icon even when the count is under 500.
        ClassManageInfo classInfo = listener != null ? listener.getClassInfo() : null;
        if (StringUtils3.isEmpty(tag)) {
            sectionViewHolder.rightTagView.setVisibility(View.GONE);
        } else {
            sectionViewHolder.rightTagView.setVisibility(View.VISIBLE);
            sectionViewHolder.rightTagView.setText(tag);
        }

        // The sort icon and click handler are shown only for classes under 500 students. In the
        // else branch the old listener is removed, so a recycled view cannot trigger sorting.
        if (classInfo != null && classInfo.getStudentCount() < 500) {
            sectionViewHolder.rightTagView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_class_student_sort, 0, 0, 0);
            sectionViewHolder.rightTagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onSortClick();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            sectionViewHolder.rightTagView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            sectionViewHolder.rightTagView.setOnClickListener(null);
        }
    }

    /**
     * Returns without doing anything for a null holder, a holder of another class, or a null
     * student.
     */
    public final void bindStudentItem(RecyclerView.ViewHolder holder, final ClassManageStudent student) {
        if (holder == null || !(holder instanceof StudentViewHolder) || student == null) {
            return;
        }
        final StudentViewHolder studentViewHolder = (StudentViewHolder) holder;
        ImageLoader2.loadImage(context, student.getImg(), studentViewHolder.logo);
        studentViewHolder.nameView.setText(student.getName());
        String loginName = student.getLoginName();
        if (!StringUtils3.isEmpty(loginName)) {
            studentViewHolder.loginNameView.setText(loginName);
            studentViewHolder.loginNameView.setVisibility(View.VISIBLE);
        } else {
            studentViewHolder.loginNameView.setVisibility(View.GONE);
        }

        // Role 3 shows the first tag. This is the same role that gets CANCEL_DELETE in mode SET_B.
        if (student.getRole() == 3) {
            studentViewHolder.tagView.setVisibility(View.VISIBLE);
        } else {
            studentViewHolder.tagView.setVisibility(View.GONE);
        }

        // The leader tag needs a current group with a positive id. With no current group, or the
        // group with id 0, no leader is marked.
        if (currentGroup != null && currentGroup.getGroupId() > 0 && student.isGroupLeader()) {
            studentViewHolder.secondTagView.setVisibility(View.VISIBLE);
        } else {
            studentViewHolder.secondTagView.setVisibility(View.GONE);
        }
        // The score first gets a neutral state: gray #999999, no drawable and no click handler,
        // which resets a recycled view. With a listener set, it is then switched to blue with a
        // down arrow and made clickable.
        String integralTip = student.getIntegral() + "分";
        studentViewHolder.integralView.setText(integralTip);
        studentViewHolder.integralView.setTextColor(Color.parseColor("#999999"));
        studentViewHolder.integralView.setVisibility(View.VISIBLE);
        setRightDrawable(studentViewHolder.integralView, 0);
        studentViewHolder.integralView.setOnClickListener(null);


        if (listener != null) {
            listener.getClassInfo();
            setRightDrawable(studentViewHolder.integralView, R.drawable.blue_ic_down);
            studentViewHolder.integralView.setTextColor(Color.parseColor("#0099FF"));
            studentViewHolder.integralView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onStudentIntegralClick(student);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // Tapping the row body reports onStudentDeleteClick whatever the current mode. The avatar
        // has its own callback below.
        studentViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onStudentDeleteClick(student);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        studentViewHolder.logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onStudentLogoClick(student);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The checkbox is hidden and its change listener cleared on every bind, so a recycled
        // checkbox cannot fire a previous row's handler.
        studentViewHolder.selectorBox.setVisibility(View.GONE);
        studentViewHolder.selectorBox.setOnCheckedChangeListener(null);
    }

    /**
     * A res of 0 removes all four compound drawables, not only the right one. Otherwise the
     * drawable gets bounds of its minimum size, which setCompoundDrawables needs because it uses
     * existing bounds, and is placed on the right.
     */
    public final void setRightDrawable(TextView textview, int res) {
        if (res == 0) {
            textview.setCompoundDrawables(null, null, null, null);
            return;
        }

        Resources res1 = context.getResources();
        Drawable rightIcon = res1.getDrawable(res);
        if (rightIcon == null) {
            return;
        }
        rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(), rightIcon
                .getMinimumHeight());
        textview.setCompoundDrawables(null, null, rightIcon, null);
    }

    /**
     * The ordinals serve as view-type ids. getItemViewType returns them, and onCreateViewHolder
     * and onBindViewHolder compare against them.
     */
    public enum ITEM_TYPE {
        TYPE_GROUP_SAPAR,
        TYPE_GROUP,
        TYPE_STUDENT_SAPAR,
        ITEM_TYPE_STUDENT_NO_SLIDE,
        ITEM_TYPE_STUDENT_SLIDE_MOVE,
        ITEM_TYPE_STUDENT_SLIDE_SETTING_DELETE,
        ITEM_TYPE_STUDENT_SLIDE_CANCEL_DELETE,
        ITEM_TYPE_STUDENT_SLIDE_DELETE,
    }

    /**
     * Receives the row callbacks. getClassInfo is queried on binds of groups and sections and may
     * return null, which every caller here allows for.
     */
    public static interface ClassManageListener {
        public ClassManageInfo getClassInfo();

        public void onSortClick();

        public void onGroupClick(ClassManageGroup group);

        public void onStudentDeleteClick(ClassManageStudent student);

        public void onGroupEditClick(ClassManageGroup group);

        public void onGroupDismissClick(ClassManageGroup group);

        public void onStudentIntegralClick(ClassManageStudent student);

        public UserFlower getStudentFlower(ClassManageStudent student);

        public void onStudentLogoClick(ClassManageStudent student);
    }

    /**
     * Holds the views of a group row. swipeItem is the row's root view cast to
     * SwipeLeftDeleteItem, and bindGroupItem switches its sliding on and off.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView editView;
        public TextView dismissView;
        public TextView groupNameView;
        public TextView studentCountView;
        public View container;
        public View spacerView;
        public SwipeLeftDeleteItem swipeItem;
        public View deleteIcon;

        public GroupViewHolder(View itemView) {
            super(itemView);
            editView = (TextView) itemView.findViewById(R.id.tvEdit);
            dismissView = (TextView) itemView.findViewById(R.id.tvDismiss);
            groupNameView = (TextView) itemView.findViewById(R.id.tvGroupName);
            studentCountView = (TextView) itemView.findViewById(R.id.tvStudentCount);
            spacerView = itemView.findViewById(R.id.viewSp);
            container = itemView.findViewById(R.id.rlContainer);
            swipeItem = (SwipeLeftDeleteItem) itemView.findViewById(R.id.rootView);
            deleteIcon = itemView.findViewById(R.id.ivDelteGroup);
        }

        public View getDeleteIcon(GroupViewHolder holder) {
            return deleteIcon;
        }
    }

    /**
     * Holds the title and the right-hand tag of a section header. The tag doubles as the sort
     * button.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView rightTagView;

        public SectionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvName);
            rightTagView = (TextView) itemView.findViewById(R.id.tvRightTag);
        }
    }

    /**
     * Holds the views of a student row, looked up once per inflated layout and reused on each
     * bind.
     */
    public class StudentViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView logo;
        public TextView nameView;
        public TextView loginNameView;
        public TextView integralView;
        public View deliverView;
        public View container;
        public CheckBox selectorBox;
        public StatisUserDataView flowerView;
        public TextView tagView;
        public TextView secondTagView;

        public StudentViewHolder(View itemView) {
            super(itemView);
            logo = (RoundedImageView) itemView.findViewById(R.id.ivLogo);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            loginNameView = (TextView) itemView.findViewById(R.id.tvNum);
            integralView = (TextView) itemView.findViewById(R.id.tvIntegralNum);
            deliverView = itemView.findViewById(R.id.view_deliver);
            container = itemView.findViewById(R.id.rlContainer);
            selectorBox = (CheckBox) itemView.findViewById(R.id.cb_selector);
            flowerView = (StatisUserDataView) itemView.findViewById(R.id.flower);
            tagView = (TextView) itemView.findViewById(R.id.tv_tag);
            secondTagView = (TextView) itemView.findViewById(R.id.tv_tag_1);
        }
    }
}
