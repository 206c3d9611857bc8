/*
 * Backs a RecyclerView list for managing a class: group rows come first, then student entries,
 * where a student entry with type 1 is drawn as an "ungrouped" section header instead of a
 * student. The base adapter maps content positions to view types through getContentItemViewType
 * and binds them through bindContentViewHolder. Binding dispatches to bindGroup, bindHeader or
 * bindStudent. Class-wide data such as student count and group permission is pulled from the
 * listener's getInfo on every bind, and user taps are reported back through the same listener.
 */
package com.elnoren.mobile.fanya.ui;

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

/**
 * 分组、学生 管理 adapter
 */
public class TeacherClassGroupManageAdapter extends BaseArrayRecyclerViewAdapter {

    /**
     * Used for image loading, string lookups and drawables.
     */
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * The constructor replaces null lists with empty ones, so position arithmetic can rely on
     * size() unless these public fields are later reassigned.
     */
    public List<ClassManageGroup> groups;
    public List<ClassManageStudent> students;

    /**
     * May be null; every use is guarded, and without it no class info is available and taps are
     * not reported.
     */
    public TeacherClassManagerItemListener listener;

    public void setListener(TeacherClassManagerItemListener listener) {
        this.listener = listener;
    }

    /**
     * Sums the per-group student counts, then subtracts that sum from the class total when the
     * total is positive. For example, 30 students with groups of 10 and 8 gives 12. When the total
     * is zero or less, the grouped sum itself is returned.
     */
    public final int countUngroupedStudents(ClassManageInfo info) {
        if (info == null) {
            return 0;
        }
        int inGroupCount = 0;
        for (ClassManageGroup g : groups) {
            inGroupCount += g.getGroupStudentCount();
        }
        if (info.getStudentCount() > 0) {
            return info.getStudentCount() - inGroupCount;
        }
        return inGroupCount;
    }

    /**
     * Ordinals of these constants serve as the RecyclerView view type ids, so creation and binding
     * must both compare against ordinal().
     */
    public enum ITEM_TYPE {TYPE_GROUP_SLIDE, TYPE_GROUP_NO_SLIDE, TYPE_STUDENT_SAPAR, ITEM_TYPE_STUDENT_SLIDE_MOVE}

    public TeacherClassGroupManageAdapter(Context context, List<ClassManageGroup> groups, List<ClassManageStudent> students) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.students = students;
        if (groups == null) {
            this.groups = new ArrayList<>();
        }
        if (students == null) {
            this.students = new ArrayList<>();
        }
    }

    /**
     * Shows the sort icon and its click handler only when class info is present and reports fewer
     * than 500 students. Otherwise the left drawable is cleared.
     */
    public final void bindHeader(RecyclerView.ViewHolder holder, String title, String more) {
        if (holder != null && holder instanceof HeaderViewHolder) {
            HeaderViewHolder vh = (HeaderViewHolder) holder;
            vh.nameText.setText(title);
            ClassManageInfo info = null;
            if (listener != null) {
                info = listener.getInfo();
            }

            // An empty or null label hides the right tag text but not its drawable handling below.
            if (StringUtils3.isEmpty(more)) {
                vh.rightTagText.setVisibility(View.GONE);
            } else {
                vh.rightTagText.setVisibility(View.VISIBLE);
                vh.rightTagText.setText(more);
            }
            if (info != null && info.getStudentCount() < 500) {
                vh.rightTagText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_class_student_sort, 0, 0, 0);
                vh.rightTagText.setOnClickListener(v -> {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onSortClick();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                });
            } else {
                vh.rightTagText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Every visual property is set on both branches because holders are recycled and would
     * otherwise keep values from a previous student.
     */
    public final void bindStudent(RecyclerView.ViewHolder holder, final ClassManageStudent student) {
        if (holder != null && holder instanceof StudentViewHolder && student != null) {
            StudentViewHolder vh = (StudentViewHolder) holder;

            ImageLoader2.loadImage(context, student.getImg(), vh.logoImage);
            vh.nameText.setText(student.getName());
            String num = student.getLoginName();
            if (!StringUtils3.isEmpty(num)) {
                vh.numText.setText(num);
                vh.numText.setVisibility(View.VISIBLE);
            } else {
                vh.numText.setVisibility(View.GONE);
            }
            // Role 3 is the only role that shows the tag view.
            if (student.getRole() == 3) {
                vh.tagText.setVisibility(View.VISIBLE);
            } else {
                vh.tagText.setVisibility(View.GONE);
            }


            // Integral text is first reset to grey with no drawable and no click handler. It
            // becomes blue with a down arrow and clickable only when a listener exists.
            String integralStr = student.getIntegral() + "分";
            vh.integralText.setText(integralStr);
            vh.integralText.setTextColor(Color.parseColor("#999999"));
            vh.integralText.setVisibility(View.VISIBLE);
            setRightDrawable(vh.integralText, 0);
            vh.integralText.setOnClickListener(null);
            if (listener != null) {
                listener.getInfo();
                setRightDrawable(vh.integralText, R.drawable.blue_ic_down);
                vh.integralText.setTextColor(Color.parseColor("#0099FF"));
                vh.integralText.setOnClickListener(v -> {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onIntegralClick(student);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                });
            }

            vh.logoImage.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onItemClick(student);
                }
                NBSActionInstrumentation.onClickEventExit();
            });

            // The checkbox listener is cleared so that a recycled holder's old callback cannot
            // fire for this student.
            vh.selectorBox.setVisibility(View.GONE);
            vh.selectorBox.setOnCheckedChangeListener(null);
        }
    }

    /**
     * A resource of 0 removes all four compound drawables, not just the right one.
     */
    public final void setRightDrawable(TextView textView, int res) {
        if (res == 0) {
            textView.setCompoundDrawables(null, null, null, null);
            return;
        }
        Drawable drawable1 = context.getResources().getDrawable(res);
        if (drawable1 == null) {
            return;
        }
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first; without this the drawable would not appear.
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable1, null);
    }

    /**
     * The delete icon is always hidden here, whichever group view type was chosen.
     */
    public final void bindGroup(RecyclerView.ViewHolder holder, final ClassManageGroup group) {
        if (holder != null && holder instanceof GroupViewHolder && group != null) {
            GroupViewHolder vh = (GroupViewHolder) holder;
            vh.deleteIcon.setVisibility(View.GONE);

            vh.groupNameText.setText(group.getGroupName());
            vh.studentCountText.setText(group.getGroupStudentCount() + "");
        }
    }

    /**
     * Positions below the group count return a group. Other positions index students after
     * subtracting both the group count and the base adapter's header count.
     */
    public Object getItem(int position) {
        if (position < groups.size()) {
            return groups.get(position);
        }
        return students.get(position - groups.size() - getHeaderCount());
    }

    @Override
    public int getContentCount() {
        // Separator entries live inside the students list, so they are counted here too.
        return groups.size() + students.size();
    }

    @Override
    public int getContentItemViewType(int position) {
        // A group is non-slidable when the class info reports groupPower 0 or when its own id is
        // 0. Only a group with a nonzero id and permission slides.
        if (position < groups.size()) {
            ClassManageGroup item = (ClassManageGroup) getItem(position);
            ClassManageInfo info = null;
            if (listener != null) {
                info = listener.getInfo();
            }
            if (info != null && info.getGroupPower() == 0) {
                // 无分组权限
                return ITEM_TYPE.TYPE_GROUP_NO_SLIDE.ordinal();
            }
            if (item.getGroupId() == 0) {
                return ITEM_TYPE.TYPE_GROUP_NO_SLIDE.ordinal();
            }
            return ITEM_TYPE.TYPE_GROUP_SLIDE.ordinal();
        }
        // Student positions are offset by the group count, so with 3 groups content position 5
        // maps to students[2].
        ClassManageStudent s = students.get(position - groups.size());

        if (s.getType() == 1) {
            return ITEM_TYPE.TYPE_STUDENT_SAPAR.ordinal();
        }
        return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_MOVE.ordinal();
    }

    @Override
    public void bindContentViewHolder(@NonNull RecyclerView.ViewHolder holder, int contentPosition) {
        // The view type is recomputed per comparison, which calls getInfo again each time.
        if (getContentItemViewType(contentPosition) == ITEM_TYPE.TYPE_GROUP_NO_SLIDE.ordinal()
                || getContentItemViewType(contentPosition) == ITEM_TYPE.TYPE_GROUP_SLIDE.ordinal()) {
            bindGroup(holder, groups.get(contentPosition));
        } else if (getContentItemViewType(contentPosition) == ITEM_TYPE.TYPE_STUDENT_SAPAR.ordinal()) {
            ClassManageInfo info = null;
            if (listener != null) {
                info = listener.getInfo();
            }
            // The ungrouped count is appended in parentheses only when class info is available,
            // for example "(12)".
            if (info != null) {
                bindHeader(holder, context.getString(R.string.class_manager_no_group) + "(" + countUngroupedStudents(info) + ")", "");
            } else {
                bindHeader(holder, context.getString(R.string.class_manager_no_group), "");
            }
        } else if (getContentItemViewType(contentPosition) == ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_MOVE.ordinal()) {
            bindStudent(holder, students.get(contentPosition - groups.size()));
        }
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both group types share one layout and holder; they differ only by view type id.
        if (viewType == ITEM_TYPE.TYPE_GROUP_NO_SLIDE.ordinal() || viewType == ITEM_TYPE.TYPE_GROUP_SLIDE.ordinal()) {
            // Inflated with a null parent, so layout params from the XML root are not applied
            // against the RecyclerView.
            View view = inflater.inflate(R.layout.item_class_manage_group_new, null);
            return new GroupViewHolder(view);
        } else if (viewType == ITEM_TYPE.TYPE_STUDENT_SAPAR.ordinal()) {
            View view = inflater.inflate(R.layout.item_class_manager_group_sapar, null);
            return new HeaderViewHolder(view);
        }
        // Any view type that is neither group nor separator falls back to the student layout.
        View view = inflater.inflate(R.layout.item_class_manage_student, null);
        return new StudentViewHolder(view);
    }

    /**
     * Holds the separator row's title and the right-hand tag used for sorting.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView rightTagText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvName);
            rightTagText = itemView.findViewById(R.id.tvRightTag);
        }
    }

    /**
     * Caches the student row's views. Only some of them (logo, name, number, integral, tag,
     * checkbox) are touched by bindStudent.
     */
    public class StudentViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView logoImage;
        public TextView nameText;
        public TextView numText;
        public TextView integralText;
        public View deliverView;
        public View containerView;
        public CheckBox selectorBox;
        public StatisUserDataView flowerView;
        public TextView tagText;


        public StudentViewHolder(View itemView) {
            super(itemView);
            logoImage = (RoundedImageView) itemView.findViewById(R.id.ivLogo);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            numText = (TextView) itemView.findViewById(R.id.tvNum);
            integralText = (TextView) itemView.findViewById(R.id.tvIntegralNum);
            deliverView = itemView.findViewById(R.id.view_deliver);
            containerView = itemView.findViewById(R.id.rlContainer);
            selectorBox = (CheckBox) itemView.findViewById(R.id.cb_selector);
            flowerView = (StatisUserDataView) itemView.findViewById(R.id.flower);
            tagText = itemView.findViewById(R.id.tv_tag);
        }
    }

    /**
     * Caches the group row's views; bindGroup sets name and count and hides the delete icon.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView groupNameText;
        public TextView studentCountText;
        public View dividerView;
        public View containerView;
        public View deleteIcon;


        public GroupViewHolder(View itemView) {
            super(itemView);
            groupNameText = (TextView) itemView.findViewById(R.id.tvGroupName);
            studentCountText = (TextView) itemView.findViewById(R.id.tvStudentCount);
            dividerView = itemView.findViewById(R.id.viewSp);
            containerView = itemView.findViewById(R.id.rlContainer);
            deleteIcon = itemView.findViewById(R.id.ivDelteGroup);
        }

    }

    /**
     * Supplies class info on demand and receives row taps. getInfo may be called several times per
     * bind, so it should be cheap.
     */
    public interface TeacherClassManagerItemListener {
        void onIntegralClick(ClassManageStudent student);

        void onSortClick();

        void onItemClick(ClassManageStudent student);

        ClassManageInfo getInfo();

        UserFlower getFlower(ClassManageStudent student);
    }
}
