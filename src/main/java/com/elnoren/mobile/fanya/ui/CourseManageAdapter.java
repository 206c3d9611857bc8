/*
 * Turns a list of CourseManageItem into the rows of a course management screen. getItemViewType
 * maps each item's integer type code to an ItemType ordinal, and onCreateViewHolder picks a layout
 * and holder from that ordinal. onBindViewHolder then switches on the raw type code again to
 * choose a bind method, so all three mappings must stay in step or a cast will fail. The course,
 * authority and hideDivider fields are set through setters and only read while rows bind, so
 * changing them needs a notify call to show on screen. Taps on the add links and changes of the
 * serial number switch go out through OnItemOperationListener.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.CourseTeacher;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.ImageUrlUtils;

import java.util.List;

/**
 * 课程管理 Adapter
 */
public class CourseManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for inflating layouts, reading strings and colours, and converting dp to pixels in the
     * bind methods.
     */
    public Context context;
    /**
     * The ordinals of these constants are the view type ints that RecyclerView receives. Both
     * getItemViewType and onCreateViewHolder compare against ordinal(), so reordering the
     * constants keeps them consistent.
     */
    public enum ItemType {
        ITEM_TYPE_COURSE_DETAIL,
        ITEM_TYPE_COURSE_INTRODUCTION,
        ITEM_TYPE_COURSE_TEAM_TEACHER,
        ITEM_TYPE_COURSE_TEAM_ASSISTANT,
        ITEM_TYPE_COURSE_TEACHER,
        ITEM_TYPE_COURSE_CREATOR,
        ITEM_TYPE_COURSE_DELETE,
        ITEM_TYPE_COURSE_SERIAL_NUMBER,
        ITEM_TYPE_COURSE_CLONE,
    }

    /**
     * onItemClicked receives the bound item when its add teacher or add assistant link is tapped.
     * onSwitchChanged receives the new state of the serial number switch.
     */
    public interface OnItemOperationListener {
        void onItemClicked(CourseManageItem item);
        void onSwitchChanged(boolean isChecked);
    }

    public OnItemOperationListener listener;

    /**
     * Stored by reference from the constructor. Changes the caller makes to this list show up only
     * when the matching rows are bound again.
     */
    public List<CourseManageItem> items;

    /**
     * When null, every binder takes its permissive branch: the add links and the clone row are
     * shown.
     */
    public CourseAuthority authority;
    /**
     * Read only by bindTeamTeacherHolder, and only when the authority does not report both examine
     * and statistics as 0.
     */
    public boolean hideDivider;

    /**
     * May be null. The detail and introduction binders skip the course fields and the delete
     * binder leaves visibility untouched, but bindSerialNumberHolder reads the course
     * unconditionally.
     */
    public Course course;

    public CourseManageAdapter(List<CourseManageItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setListener(OnItemOperationListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, type code 17926 returns SERIAL_NUMBER's ordinal 7. 17924 and any other
        // unlisted code fall through to DELETE, ordinal 6.
        CourseManageItem courseManageItem = items.get(position);
        if (courseManageItem.getType() == 17920) {
            return ItemType.ITEM_TYPE_COURSE_DETAIL.ordinal();
        } else if (courseManageItem.getType() == 17921) {
            return ItemType.ITEM_TYPE_COURSE_INTRODUCTION.ordinal();
        } else if (courseManageItem.getType() == 17922) {
            return ItemType.ITEM_TYPE_COURSE_TEAM_TEACHER.ordinal();
        } else if (courseManageItem.getType() == 17923) {
            return ItemType.ITEM_TYPE_COURSE_TEAM_ASSISTANT.ordinal();
        } else if (courseManageItem.getType() == 17925) {
            return ItemType.ITEM_TYPE_COURSE_TEACHER.ordinal();
        } else if (courseManageItem.getType() == 17926){
            return ItemType.ITEM_TYPE_COURSE_SERIAL_NUMBER.ordinal();
        } else if(courseManageItem.getType() == 17927){
            return ItemType.ITEM_TYPE_COURSE_CLONE.ordinal();
        } else {
            return ItemType.ITEM_TYPE_COURSE_DELETE.ordinal();
        }
    }

    public CourseManageItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        // Teacher and assistant team rows share one layout and TeamViewHolder, and team member and
        // creator rows share another, so the bind step must do all the restyling.
        if (viewType == ItemType.ITEM_TYPE_COURSE_DETAIL.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.course_detail, container, false);
            return new DetailViewHolder(view);
        } else if (viewType == ItemType.ITEM_TYPE_COURSE_INTRODUCTION.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.course_introduction, container, false);
            return new IntroductionViewHolder(view);
        } else if (viewType == ItemType.ITEM_TYPE_COURSE_TEAM_TEACHER.ordinal() || viewType == ItemType.ITEM_TYPE_COURSE_TEAM_ASSISTANT.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.course_teacher_team, container, false);
            return new TeamViewHolder(view);
        } else if (viewType == ItemType.ITEM_TYPE_COURSE_TEACHER.ordinal() || viewType == ItemType.ITEM_TYPE_COURSE_CREATOR.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.course_teacher, container, false);
            return new TeacherViewHolder(view);
        } else if (viewType == ItemType.ITEM_TYPE_COURSE_SERIAL_NUMBER.ordinal()){
            View view = LayoutInflater.from(context).inflate(R.layout.course_serial_number, container, false);
            return new SerialNumberViewHolder(view);
        }else if(viewType == ItemType.ITEM_TYPE_COURSE_CLONE.ordinal()){
            final View cloneView = LayoutInflater.from(context).inflate(R.layout.course_manager_clone, container, false);
            return new CloneViewHolder(cloneView);
        }else {
            View view = LayoutInflater.from(context).inflate(R.layout.course_delete, container, false);
            return new DeleteViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 17924 binds the delete row. Any other unlisted code gets a DeleteViewHolder through the
        // fallback view type but no bind call here.
        CourseManageItem item = items.get(position);

        if (item.getType() == 17920) {
            bindDetailHolder(item, (DetailViewHolder) holder);
        } else if (item.getType() == 17921) {
            bindIntroductionHolder(item, (IntroductionViewHolder) holder);
        } else if (item.getType() == 17922) {
            bindTeamTeacherHolder(item, position, (TeamViewHolder) holder);
        } else if (item.getType() == 17923) {
            bindAssistantHolder(item, position, (TeamViewHolder) holder);
        } else if (item.getType() == 17925) {
            bindTeacherHolder(item, (TeacherViewHolder) holder);
        } else if (item.getType() == 17926){
            bindSerialNumberHolder(item, (SerialNumberViewHolder) holder);
        }  else if(item.getType() == 17927){
            bindCloneHolder(item, (CloneViewHolder) holder);
        }else if(item.getType() == 17924){
            bindDeleteHolder(item, (DeleteViewHolder) holder);
        }
    }

    /**
     * The clone row is hidden only when the authority reports courseset 0. It is shown otherwise,
     * including when authority is null. The label shows the name of the item's course teacher.
     */
    public final void bindCloneHolder(CourseManageItem item, CloneViewHolder holder) {
        if(authority != null && authority.getCourseset() == 0){
            holder.rootView.setVisibility(View.GONE);
        }else{
            holder.rootView.setVisibility(View.VISIBLE);
        }
        CourseTeacher courseTeacher = item.getCourseTeacher();
        holder.labelView.setText(courseTeacher.getPersonName());
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    /**
     * Because holders are recycled, the divider, background and visibility are reset at the start
     * or in both branches, since a previous bind may have hidden them.
     */
    public final void bindAssistantHolder(final CourseManageItem item, int position, TeamViewHolder holder) {
        holder.addTeacherView.setText(context.getString(R.string.course_add_assistant));
        holder.teacherTeamView.setText(context.getString(R.string.course_assistant_team));
        holder.dividerView.setVisibility(View.VISIBLE);
        holder.teamLayout.setBackgroundResource(R.color.white);
        // The last row gets 12dp bottom padding and the other rows get 4dp. For example, with 5
        // items, position 4 gets 12dp.
        if(items.size() == position+1){
            holder.teamLayout.setPadding((int)DimensionUtils.dpToPx(context, 15),(int)DimensionUtils.dpToPx(context, 12),(int)DimensionUtils.dpToPx(context, 15),(int)DimensionUtils.dpToPx(context, 12));
        }else{
            holder.teamLayout.setPadding((int)DimensionUtils.dpToPx(context, 15),(int)DimensionUtils.dpToPx(context, 12),(int)DimensionUtils.dpToPx(context, 15),(int)DimensionUtils.dpToPx(context, 4));
        }
        holder.teacherTeamView.setTextColor(context.getResources().getColor(R.color.color_333333));
        holder.teacherTeamView.setTextSize(17);
        holder.teacherTeamView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        holder.addTeacherView.setTextSize(15);
        holder.addTeacherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onItemClicked(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // This branch runs when an authority is set and its courseset is not 1. The add link is
        // hidden; an empty item hides the whole row, otherwise only the divider goes.
        if(authority != null && (authority == null || authority.getCourseset() != 1)) {
            holder.addTeacherView.setVisibility(View.GONE);
            if(item.isEmpty()){
                holder.rootView.setVisibility(View.GONE);
            }else {
                holder.dividerView.setVisibility(View.GONE);
            }
        }else{
            // Restores the root view, which an earlier bind of this recycled holder may have
            // hidden.
            holder.rootView.setVisibility(View.VISIBLE);
            holder.addTeacherView.setVisibility(View.VISIBLE);
        }
    }

    public void setAuthority(CourseAuthority authority) {
        this.authority = authority;
    }

    /**
     * The delete link is shown only when course.role is 1. With no course, the link keeps whatever
     * visibility the layout or the last bind gave it.
     */
    public final void bindDeleteHolder(CourseManageItem item, final DeleteViewHolder holder) {
        if(course != null) {
            if (course.role == 1) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
        }
    }

    public final void bindDetailHolder(CourseManageItem item, DetailViewHolder holder) {
        if(course == null){
            return;
        }
        holder.nameView.setText(course.name);
        String picurl = ImageUrlUtils.squareUrl(course.imageurl, 120);
        ImageLoader2.loadImage(context, picurl,
                holder.logoView, R.drawable.ic_default_image);
    }

    public final void bindIntroductionHolder(CourseManageItem item, IntroductionViewHolder holder) {
        // The empty and non-empty views are switched before the null course check, so the row
        // reflects the item's emptiness even when no course is set.
        if(item.isEmpty()){
            holder.emptyView.setVisibility(View.VISIBLE);
            holder.contentView.setVisibility(View.GONE);
            holder.noEmptyView.setVisibility(View.GONE);
        }else{
            holder.noEmptyView.setVisibility(View.VISIBLE);
            holder.emptyView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
        }
        if(course==null) {
            return;
        }
        holder.contentView.setText(course.infocontent);
    }

    public final void bindSerialNumberHolder(CourseManageItem item, SerialNumberViewHolder holder) {
        // A blank value or "Number" checks the switch, and "Dot" unchecks it. Any other value
        // leaves the switch as the recycled holder had it.
        if(StringUtils3.isBlank(course.bulletformat) || StringUtils3.isEqual("Number",course.bulletformat)){
            holder.switchButton.setChecked(true);
        }else if(StringUtils3.isEqual("Dot",course.bulletformat)){
            holder.switchButton.setChecked(false);
        }

        // A new listener replaces the old one on each bind. It only reports the boolean;
        // course.bulletformat is not updated here.
        holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onSwitchChanged(isChecked);
                }
            }
        });
    }

    public final void bindTeacherHolder(final CourseManageItem item, final TeacherViewHolder holder) {
        // The name comes from the item's CourseTeacher, and the role label is hidden for every
        // teacher row.
        holder.nameView.setText(item.getCourseTeacher().getPersonName());
        holder.roleView.setVisibility(View.GONE);
    }

    public final void bindTeamTeacherHolder(final CourseManageItem item, int position, TeamViewHolder holder) {
        holder.addTeacherView.setText(context.getString(R.string.course_add_teacher));
        holder.teacherTeamView.setText(context.getString(R.string.course_teacher_team));
        holder.teacherTeamView.setTextColor(context.getResources().getColor(R.color.color_333333));
        holder.teacherTeamView.setTextSize(17);
        holder.teacherTeamView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        holder.addTeacherView.setTextSize(15);
        // Mirrors the assistant padding: 4dp bottom while more rows follow, and 12dp on the last
        // row.
        if(items.size() > position+1){
            holder.teamLayout.setPadding((int)DimensionUtils.dpToPx(context, 15),(int)DimensionUtils.dpToPx(context, 12),(int)DimensionUtils.dpToPx(context, 15),(int)DimensionUtils.dpToPx(context, 4));
        }else{
            holder.teamLayout.setPadding((int)DimensionUtils.dpToPx(context, 15),(int)DimensionUtils.dpToPx(context, 12),(int)DimensionUtils.dpToPx(context, 15),(int)DimensionUtils.dpToPx(context, 12));
        }
        holder.addTeacherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onItemClicked(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Same permission test as the assistant row. Without courseset 1 from a non-null
        // authority, the add teacher link is hidden.
        if(authority != null && (authority == null || authority.getCourseset() != 1)) {
            holder.addTeacherView.setVisibility(View.GONE);
        }else{
            holder.addTeacherView.setVisibility(View.VISIBLE);
        }

        // When examine and statistics are both 0, the divider is hidden whatever hideDivider says,
        // and the background is left as the last bind set it. Otherwise hideDivider chooses
        // between a white background with no divider and an f9f9f9 background with a divider.
        if(authority != null && authority.getExamine() == 0 && authority.getStatistics() == 0){
            holder.dividerView.setVisibility(View.GONE);
        }else{
            if(hideDivider){
                holder.dividerView.setVisibility(View.GONE);
                holder.teamLayout.setBackgroundResource(R.color.white);
            }else{
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.teamLayout.setBackgroundResource(R.color.bg_color_f9f9f9);
            }
        }
    }

    public void setHideDivider(boolean hideDivider) {
        this.hideDivider = hideDivider;
    }

    /**
     * rootView is the whole item view, so hiding it removes the clone row's content.
     */
    public class CloneViewHolder extends RecyclerView.ViewHolder{
        public TextView labelView;
        public View rootView;
        public CloneViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            labelView = itemView.findViewById(R.id.tvLabel);
        }
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView logoView;
        public TextView nameView;
        public View rootView;

        public DetailViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            logoView = itemView.findViewById(R.id.logo);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }

    public class IntroductionViewHolder extends RecyclerView.ViewHolder {
        public TextView emptyView;
        public TextView noEmptyView;
        public TextView contentView;
        public View rootView;

        public IntroductionViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            emptyView = itemView.findViewById(R.id.tv_introduction_empty);
            noEmptyView = itemView.findViewById(R.id.tv_introduction_no_empty);
            contentView = itemView.findViewById(R.id.tv_introduction_content);
        }
    }

    /**
     * Shared by the teacher and assistant team rows, so each binder sets the texts, sizes,
     * typeface and padding itself instead of relying on the layout.
     */
    public class TeamViewHolder extends RecyclerView.ViewHolder {
        public TextView addTeacherView;
        public TextView teacherTeamView;
        public View dividerView;
        public View teamLayout;
        public View rootView;

        public TeamViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            addTeacherView = itemView.findViewById(R.id.tv_add_teacher);
            teacherTeamView = itemView.findViewById(R.id.tv_teacher_team);
            dividerView = itemView.findViewById(R.id.divider_view1);
            teamLayout = itemView.findViewById(R.id.rl_team);
        }
    }

    /**
     * Only deleteView is toggled. rootView is stored but not changed by bindDeleteHolder.
     */
    public class DeleteViewHolder extends RecyclerView.ViewHolder {
        public TextView deleteView;
        public View rootView;

        public DeleteViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            deleteView = itemView.findViewById(R.id.tv_delete);
        }
    }

    public class TeacherViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView roleView;
        public View rootView;

        public TeacherViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = itemView.findViewById(R.id.tv_name);
            roleView = itemView.findViewById(R.id.tv_role);
        }
    }

    /**
     * The switch keeps its last checked state and listener across recycling until
     * bindSerialNumberHolder resets them.
     */
    public class SerialNumberViewHolder extends RecyclerView.ViewHolder {
        public SwitchButton switchButton;
        public View rootView;

        public SerialNumberViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            switchButton = itemView.findViewById(R.id.switch_button);
        }
    }
}
