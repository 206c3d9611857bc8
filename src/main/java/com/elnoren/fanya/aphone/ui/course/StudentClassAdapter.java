/*
 * Feeds a RecyclerView with a class roster built from three lists laid end to end: teachers, then
 * assistants, then students. A position is mapped by subtracting the sizes of the earlier lists,
 * and any member whose getType() is 1 is drawn as a section header with a count rather than as a
 * person. Header rows use the tag layout. Teacher, assistant and student rows share the person
 * layout: staff rows show only avatar and name, while student rows also handle taps on the row
 * itself. User actions and the student total go out through an optional OptionListener.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.study.contacts.coursebean.StudentClassMember;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.BaseArrayRecyclerViewAdapter;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class StudentClassAdapter extends BaseArrayRecyclerViewAdapter {

    /**
     * View-type ids: odd values are section headers and even values are person rows, one pair per
     * section.
     */
    public static final int TYPE_TEACHER_TAG = 1;
    public static final int TYPE_TEACHER_ITEM = 2;

    public static final int TYPE_ASSISTANT_TAG = 3;
    public static final int TYPE_ASSISTANT_ITEM = 4;

    public static final int TYPE_STUDENT_TAG = 5;
    public static final int TYPE_STUDENT_ITEM = 6;

    /**
     * The student header attaches its sort handler only while the student count is below this.
     */
    public static final int SORT_LIMIT = 500;

    public Context context;
    public List<StudentClassMember> teachers;
    public List<StudentClassMember> assistants;
    public List<StudentClassMember> students;

    public StudentClassAdapter(Context context, List<StudentClassMember> teachers, List<StudentClassMember> assistants, List<StudentClassMember> students) {
        this.context = context;
        this.teachers = teachers;
        this.assistants = assistants;
        this.students = students;
    }

    public void setOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    public interface OptionListener {
        void onItemClick(StudentClassMember member);

        void onAvatarClick(StudentClassMember member, int isStudent);

        int getStudentCount();

        void onSortClick();

        UserFlower getFlower(StudentClassMember member);
    }

    /**
     * Null lists count as empty here, e.g. 3 teachers, no assistant list and 10 students give 13
     * rows.
     */
    @Override
    public int getContentCount() {
        int teacherCount = teachers == null ? 0 : teachers.size();
        int assistantCount = assistants == null ? 0 : assistants.size();
        int studentCount = students == null ? 0 : students.size();
        return teacherCount + assistantCount + studentCount;
    }

    /**
     * Walks the sections in order: with 3 teachers, 2 assistants and 10 students, position 4 maps
     * to assistants.get(1), position 5 to students.get(0), and position 15 or beyond returns null.
     */
    public Object getItem(int position) {
        if (position < teachers.size()) {
            return teachers.get(position);
        } else if (position < (teachers.size() + assistants.size())) {
            return assistants.get(position - teachers.size());
        } else if (position < (teachers.size() + assistants.size() + students.size())) {
            return students.get(position - teachers.size() - assistants.size());
        }
        return null;
    }

    @Override
    public int getContentItemViewType(int position) {
        if (position < teachers.size()) {
            return teachers.get(position).getType() == 1 ? TYPE_TEACHER_TAG : TYPE_TEACHER_ITEM;
        } else if (position < (teachers.size() + assistants.size())) {
            // assistant items share the teacher item layout
            return assistants.get(position - teachers.size()).getType() == 1 ?
                    TYPE_ASSISTANT_TAG : TYPE_TEACHER_ITEM;
        } else if (position < (teachers.size() + assistants.size() + students.size())) {
            return students.get(position - teachers.size() - assistants.size()).getType() == 1 ?
                    TYPE_STUDENT_TAG : TYPE_STUDENT_ITEM;
        }
        return 0;
    }

    @Override
    public void bindContentViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the type computed again for this position, so each cast matches the holder
        // created for that type.
        int type = getContentItemViewType(position);
        if (type == TYPE_TEACHER_TAG) {
            TagViewHolder tagViewHolder = (TagViewHolder) holder;
            // A header shows its section size minus one for the header entry itself, e.g. a header
            // plus 4 teachers shows 4; assistants are counted the same way.
            int teacherCount = teachers.size() - 1;
            bindTag(tagViewHolder, context.getString(R.string.team_teacher), teacherCount, false);
        } else if (type == TYPE_TEACHER_ITEM) {
            StudentViewHolder studentViewHolder = (StudentViewHolder) holder;
            StudentClassMember teacher = (StudentClassMember) getItem(position);
            bindStaff(studentViewHolder, teacher);
        } else if (type == TYPE_ASSISTANT_TAG) {
            TagViewHolder tagViewHolder = (TagViewHolder) holder;
            int assistantCount = assistants.size() - 1;
            bindTag(tagViewHolder, context.getString(R.string.team_assistant), assistantCount, false);
        } else if (type == TYPE_ASSISTANT_ITEM) {
            StudentViewHolder studentViewHolder = (StudentViewHolder) holder;
            StudentClassMember assistant = (StudentClassMember) getItem(position);
            bindStaff(studentViewHolder, assistant);
        } else if (type == TYPE_STUDENT_TAG) {
            TagViewHolder tagViewHolder = (TagViewHolder) holder;
            // The student header takes its total from the listener instead of the list, showing 0
            // when no listener is set.
            int studentCount = optionListener == null ? 0 : optionListener.getStudentCount();
            bindTag(tagViewHolder, context.getString(R.string.student), studentCount, true);
        } else if (type == TYPE_STUDENT_ITEM) {
            StudentViewHolder studentViewHolder = (StudentViewHolder) holder;
            StudentClassMember student = (StudentClassMember) getItem(position);
            bindStudent(studentViewHolder, student);
        }
    }

    /**
     * Writes the section name followed by the count and 人 in brackets, e.g. count 4 gives (4人).
     * The sort view is set to GONE, and the sort click handler is attached only when isShowSort is
     * true and count is below SORT_LIMIT, so a count of 499 gets it and 500 does not.
     */
    public final void bindTag(TagViewHolder holder, String tagText, int count, boolean isShowSort) {
        holder.tag.setText(tagText + "(" + count + "人" + ")");
        holder.sort.setVisibility(View.GONE);
        if (isShowSort && count < SORT_LIMIT) {
            holder.sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (optionListener != null) {
                        optionListener.onSortClick();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Staff rows hide the content, score and flower views and clear any row click left over from a
     * recycled student row; only the avatar reacts, reporting isStudent as 0.
     */
    public final void bindStaff(StudentViewHolder holder, final StudentClassMember member) {
        ImageLoader2.loadImage(context,
                member.getImg(), holder.avatar);
        holder.name.setText(member.getName());
        holder.content.setVisibility(View.GONE);
        holder.score.setVisibility(View.GONE);
        holder.flower.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(null);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (optionListener != null) {
                    optionListener.onAvatarClick(member, 0);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public final void bindStudent(StudentViewHolder holder, final StudentClassMember item) {
        // The secondary views are hidden first so nothing from a recycled row shows through.
        holder.score.setVisibility(View.GONE);
        holder.content.setVisibility(View.GONE);
        holder.flower.setVisibility(View.GONE);
        ImageLoader2.loadImage(context,
                item.getImg(), holder.avatar);
        holder.name.setText(item.getName());
        // Cleared before the login-name check so an empty login name does not leave the previous
        // row's text.
        holder.content.setText("");
        String loginName = item.getLoginName();
        if (!StringUtils3.isEmpty(loginName)) {
            holder.content.setText(loginName);
        } else {
            holder.content.setVisibility(View.GONE);
        }
        // The score text is the integral followed by 分, e.g. 12 gives 12分.
        String score = item.getIntegral() + "分";
        holder.score.setText(score);
        // Avatar taps report isStudent as 1, and taps elsewhere on the row go to onItemClick; both
        // check the listener at the moment of the tap.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (optionListener != null) {
                    optionListener.onAvatarClick(item, 1);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (optionListener != null) {
                    optionListener.onItemClick(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createContentViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The person layout serves the teacher and student item types, and getContentItemViewType
        // also returns the teacher item type for assistants. Header types get the tag layout, and
        // any other type gets null.
        if (viewType == TYPE_TEACHER_ITEM || viewType == TYPE_STUDENT_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_rv_student_class, parent, false);
            return new StudentViewHolder(view);
        } else if (viewType == TYPE_TEACHER_TAG || viewType == TYPE_ASSISTANT_TAG || viewType == TYPE_STUDENT_TAG) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_tag_rv_student_class, parent, false);
            return new TagViewHolder(view);
        }
        return null;
    }

    /**
     * Optional; every use checks it for null, so the adapter works without one.
     */
    public OptionListener optionListener;

    /**
     * Holds a header row's label and its sort control.
     */
    public class TagViewHolder extends RecyclerView.ViewHolder {

        public TextView tag;
        public TextView sort;

        public TagViewHolder(View itemView) {
            super(itemView);
            tag = itemView.findViewById(R.id.tvTag);
            sort = itemView.findViewById(R.id.tvSort);
        }
    }

    /**
     * Holds a person row's avatar, name, flower view, login-name text and score text.
     */
    public class StudentViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView avatar;
        public TextView name;
        public StatisUserDataView flower;
        public TextView content;
        public TextView score;

        public StudentViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.ivLogo);
            name = itemView.findViewById(R.id.tvName);
            flower = itemView.findViewById(R.id.flower);
            content = itemView.findViewById(R.id.tvContent);
            score = itemView.findViewById(R.id.tvScore);
        }
    }
}
