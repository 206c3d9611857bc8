/*
 * Lists course units and classes for a teacher, choosing each row's layout from the type stored in
 * its UnitCourseItem. Unit rows and the single add row share one layout. bindUnitItem styles them,
 * and for normal units bindUnitContent switches between a folded header and an expanded header
 * with a 4-column grid of feature entries from buildHeaderItems. The CourseAuthority and editMode
 * set through the setters are read at bind time, so they decide which buttons and features show
 * only for rows bound after they are set. All user actions go to one OnUnitOperationListener.
 */
package com.elnoren.mobile.course.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.UnitCourseItem;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.HeaderItem;
import com.elnoren.mobile.fanya.view.TeacherHeaderAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class TeacherUnitCourseAdapter extends RecyclerView.Adapter {

    /**
     * getItemViewType returns UnitCourseItem.getType() unchanged, so item types must use these
     * exact constants for onCreateViewHolder to build a holder.
     */
    private static final int VIEW_TYPE_UNIT = 0x99;
    private static final int VIEW_TYPE_UNIT_ADD = 0x101;
    private static final int VIEW_TYPE_CLAZZ = 0x100;

    public Context context;
    public List<UnitCourseItem> items;
    public OnUnitOperationListener listener;
    /**
     * When null, no permission limits apply: the add button follows editMode alone, and the
     * feature grid lists only the slides and chapter entries.
     */
    public CourseAuthority authority;

    // When 1, the add buttons are hidden
    public int editMode;


    public TeacherUnitCourseAdapter(Context context, List<UnitCourseItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item type doubles as the view type, so unit and add rows keep separate holder pools
        // even though both use UnitViewHolder.
        return getItem(position).getType();
    }

    public UnitCourseItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UnitCourseItem item = getItem(position);
        // Unit and add rows both arrive as UnitViewHolder; bindUnitItem tells them apart by item
        // type.
        if (holder instanceof UnitViewHolder) {
            bindUnitItem((UnitViewHolder) (holder), item, position);
        } else if (holder instanceof ClazzViewHolder) {
            bindClazzItem((ClazzViewHolder) (holder), item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_UNIT || viewType == VIEW_TYPE_UNIT_ADD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_course_unit_item, parent, false);
            viewHolder = new UnitViewHolder(view);
        } else if (viewType == VIEW_TYPE_CLAZZ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_course_clazz_item, parent, false);
            viewHolder = new ClazzViewHolder(view);
        }
        return viewHolder;
    }

    public final void bindUnitItem(final UnitViewHolder holder, final UnitCourseItem item, final int position) {
        final CourseUnit unit = item.getUnit();
        // The add row hides the index and feature grid, uses 10dp bottom padding instead of the
        // 14dp used for units, shows the upper divider, and sets its label to 14sp.
        if (item.getType() == VIEW_TYPE_UNIT_ADD) {
            holder.labelContainer.setPadding((int) DimensionUtils.dpToPx(context, 15), (int) DimensionUtils.dpToPx(context, 14), (int) DimensionUtils.dpToPx(context, 8), (int) DimensionUtils.dpToPx(context, 10));
            holder.index.setVisibility(View.GONE);
            holder.features.setVisibility(View.GONE);
            holder.label.setText(unit.getUnitName());
            holder.label.setTextSize(14);
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onAddClick();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.divider.setVisibility(View.VISIBLE);
            // A courseset value of 0 hides the add button regardless of editMode; otherwise, or
            // with no authority, it shows unless editMode is 1.
            if (authority != null && authority.getCourseset() == 0) {
                holder.addButton.setVisibility(View.GONE);
            } else {
                if (editMode != 1) {
                    holder.addButton.setVisibility(View.VISIBLE);
                } else {
                    holder.addButton.setVisibility(View.GONE);
                }
            }
            holder.divider2.setVisibility(View.GONE);
        } else {
            holder.labelContainer.setPadding((int) DimensionUtils.dpToPx(context, 15), (int) DimensionUtils.dpToPx(context, 14), (int) DimensionUtils.dpToPx(context, 8), (int) DimensionUtils.dpToPx(context, 14));
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // The callback fires only while the unit is folded, and then passes
                    // !unit.isFold(), which is false, asking the listener to expand it. Tapping an
                    // expanded unit's label sends nothing, and the row never changes the fold
                    // state itself.
                    if (listener != null && item.getUnit().isFold()) {
                        listener.onUnitFoldChanged(unit, !unit.isFold(), position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.label.setText(unit.getUnitName());
            // The index is the adapter position plus one, so it counts every row above, not only
            // units: a unit at position 2 shows "3". It appears only when more than one unit row
            // exists.
            if (hasMultipleUnits()) {
                holder.index.setVisibility(View.VISIBLE);
                holder.index.setText(position + 1 + "");
            } else {
                holder.index.setVisibility(View.GONE);
            }
            holder.divider.setVisibility(View.GONE);
            bindUnitContent(holder, item);
        }
    }

    public final void bindClazzItem(ClazzViewHolder holder, UnitCourseItem item) {
        // The member count is the localized prefix followed by clazz.studentcount, so 25 students
        // append "25". Tapping the invite-code view passes the Clazz to onClazzClick.
        final Clazz clazz = item.getClazz();
        String name = clazz.name;
        holder.memberCount.setText(context.getResources().getString(R.string.course_teacher_tag_student) + clazz.studentcount);
        holder.memberCount.setVisibility(View.VISIBLE);
        holder.name.setText(name);
        holder.inviteCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onClazzClick(clazz);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    // 加载展开内容
    public final void bindUnitContent(UnitViewHolder holder, final UnitCourseItem item) {
        // A folded unit hides the grid and add button, shows the lower divider, and uses gray text
        // with 16sp on white. An expanded unit uses blue highlights on a light background when
        // several units exist, or gray 14sp text on white for a single unit.
        final CourseUnit unit = item.getUnit();
        if (unit.isFold()) {
            holder.features.setVisibility(View.GONE);
            holder.divider2.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
            holder.label.setTextColor(ContextCompat.getColor(context, R.color.color_34455e));
            holder.index.setBackgroundResource(R.drawable.ic_course_unit_label_gray);
            holder.index.setTextColor(ContextCompat.getColor(context, R.color.color_ff8a9099));
            holder.features.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            holder.labelContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            holder.label.setTextSize(16);
        } else {
            if (hasMultipleUnits()) {
                holder.label.setTextColor(ContextCompat.getColor(context, R.color.elnoren_blue));
                holder.features.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f9fafc));
                holder.labelContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f9fafc));
                holder.index.setBackgroundResource(R.drawable.ic_course_unit_label_blue);
                holder.index.setTextColor(ContextCompat.getColor(context, R.color.color_33adff));
                holder.label.setTextSize(16);
            } else {
                holder.label.setTextColor(ContextCompat.getColor(context, R.color.color_ff8a9099));
                holder.label.setTextSize(14);
                holder.index.setTextColor(ContextCompat.getColor(context, R.color.color_ff8a9099));
                holder.features.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                holder.labelContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }
            if (editMode != 1) {
                holder.addButton.setVisibility(View.VISIBLE);
            } else {
                holder.addButton.setVisibility(View.GONE);
            }
            // The listener is re-created on each bind so it captures the unit bound now, not one
            // from an earlier use of this holder.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onUnitClick(unit);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.divider2.setVisibility(View.GONE);
            holder.features.setVisibility(View.VISIBLE);
            // Each expanded bind builds a fresh 4-column layout manager and header adapter from
            // buildHeaderItems, so authority changes appear on the next bind. The grid's clicks
            // report the tapped title together with this row's unit.
            holder.features.setLayoutManager(new GridLayoutManager(context, 4));
            TeacherHeaderAdapter headerAdapter = new TeacherHeaderAdapter(context, buildHeaderItems(), 1);
            headerAdapter.setItemClickListener(new TeacherHeaderAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(String title) {
                    if (listener != null) {
                        listener.onUnitTitleSelected(item.getUnit(), title);
                    }
                }
            });
            holder.features.setAdapter(headerAdapter);
        }
    }

    /**
     * Counts only VIEW_TYPE_UNIT rows, skipping the add row and classes, by walking the whole list
     * on each call. For example, two units plus an add row give a count of 2 and return true,
     * while a single unit returns false.
     */
    public final boolean hasMultipleUnits() {
        int count = 0;
        for (UnitCourseItem item : items) {
            if (item.getType() == VIEW_TYPE_UNIT) {
                count++;
            }
        }
        return count > 1;
    }

    /**
     * Slides and chapter entries are always added. Teaching resources need getInformation() == 1
     * and homework needs getHomework() == 1, so with no authority the list holds just the first
     * two entries.
     */
    public final List<HeaderItem> buildHeaderItems() {
        List<HeaderItem> headerItems = new ArrayList<>();
        HeaderItem pptItem = new HeaderItem(context.getResources().getString(R.string.course_ppt), R.drawable.course_teacher_ppt);// 课件
        HeaderItem chapterItem = new HeaderItem(context.getResources().getString(R.string.course_chapter), R.drawable.course_chapter_teacher);// 章节
        HeaderItem resourceItem = new HeaderItem(context.getResources().getString(R.string.course_teacher_resource), R.drawable.course_resources_teacher); // 教学资源
        HeaderItem homeworkItem = new HeaderItem(context.getResources().getString(R.string.course_homework), R.drawable.course_homework_teacher); // 作业

        headerItems.add(pptItem);
        headerItems.add(chapterItem);
        if (authority != null) {
            if (authority.getInformation() == 1) {
                headerItems.add(resourceItem);
            }
            if (authority.getHomework() == 1) {
                headerItems.add(homeworkItem);
            }
        }
        return headerItems;
    }

    public void setListener(OnUnitOperationListener listener) {
        this.listener = listener;
    }

    public void setAuthority(CourseAuthority authority) {
        this.authority = authority;
    }

    /**
     * Read during binding, so rows already on screen keep their add-button state until they are
     * bound again.
     */
    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    /**
     * Holds the views of both unit rows and the add row; features is a nested RecyclerView for the
     * feature grid.
     */
    public class UnitViewHolder extends RecyclerView.ViewHolder {
        public TextView index;
        public TextView label;
        public TextView addButton;
        public RecyclerView features;
        public View divider;
        public View divider2;
        public View labelContainer;

        public UnitViewHolder(View itemView) {
            super(itemView);
            index = (TextView) itemView.findViewById(R.id.tv_part_index);
            label = (TextView) itemView.findViewById(R.id.tv_label);
            addButton = (TextView) itemView.findViewById(R.id.tv_add);
            features = (RecyclerView) itemView.findViewById(R.id.rv_features);
            divider = itemView.findViewById(R.id.divider);
            divider2 = itemView.findViewById(R.id.divider2);
            labelContainer = itemView.findViewById(R.id.rl_label);
        }
    }

    public class ClazzViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView memberCount;
        public TextView inviteCode;

        public ClazzViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            memberCount = (TextView) itemView.findViewById(R.id.tv_member_count);
            inviteCode = (TextView) itemView.findViewById(R.id.invite_code);
        }
    }

    /**
     * onUnitFoldChanged carries the requested fold state and the adapter position. onUnitClick
     * comes from a unit's add button, and onAddClick comes from the add row's button.
     */
    public interface OnUnitOperationListener {

        void onUnitTitleSelected(CourseUnit unit, String key);

        void onUnitFoldChanged(CourseUnit unit, boolean isFold, int position);

        void onUnitClick(CourseUnit unit);

        void onAddClick();

        void onClazzClick(Clazz clazz);
    }
}
