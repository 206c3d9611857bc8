/*
 * Renders a teacher's course page as a two-level expandable list on top of ExpandableAdapter. Each
 * UnitCourseItem in items is a group, drawn as a course header (type 257), a unit row (type 153)
 * or a class row (type 256). Only unit rows have children: one option card per HeaderItem in the
 * unit's child list. The library sizes the list with the count and view-type methods, builds
 * holders with the create methods and fills them with the bind methods, which all read the shared
 * items list, mode and courseAuthority. Taps are forwarded to the optional ItemOperationListener.
 */
package com.elnoren.mobile.course.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.UnitCourseItem;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.HeaderItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.yanzhenjie.recyclerview.ExpandableAdapter;

import java.util.List;

public class TeacherUnitCourseExpandableAdapter extends ExpandableAdapter<ExpandableAdapter.ViewHolder> {
    public Context context;
    /**
     * Must be non-null once rows are bound: only parentItemCount() tolerates null, while the other
     * methods index or iterate the list directly.
     */
    public List<UnitCourseItem> items;
    /**
     * Receives every user action from the rows; it may stay null, and each click handler checks it
     * before calling.
     */
    public ItemOperationListener itemOperationListener;
    public int mode; //为 1 时隐藏添加按钮
    /**
     * Read only for the course header: a courseset value of 0 hides its add button whatever mode
     * is, and a null authority leaves that decision to mode alone.
     */
    public CourseAuthority courseAuthority;

    public TeacherUnitCourseExpandableAdapter(Context context,
                                              List<UnitCourseItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int parentItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Group view types come straight from the item type: 153 and 257 use the unit layout, 256 the
     * class layout. Any other type maps to 0, for which createParentHolder() creates no holder.
     */
    @Override
    public int parentItemViewType(int position) {
        UnitCourseItem item = items.get(position);
        if (item.getType() == 153) return 153;
        if (item.getType() == 257) {
            return 257;
        }
        if (item.getType() == 256) {
            return 256;
        }
        return 0;
    }

    @Override
    public int childItemCount(int groupPosition) {
        // Guards positions past the end of items; for example, with 3 items group 3 reports no
        // children instead of throwing.
        if (groupPosition > items.size() - 1) {
            return 0;
        }
        // Only unit rows expand. A unit with five HeaderItems yields five children, while course
        // headers and class rows yield none.
        if (items.get(groupPosition).getType() == 153) {
            return items.get(groupPosition).getUnit().getChildList().size();
        }
        return 0;
    }

    @Override
    public int childItemViewType(int groupPosition, int childPosition) {
        // Every child is an option card, so createChildHolder() only has to handle this single
        // type.
        return 258;
    }

    @Override
    public ViewHolder createParentHolder(@NonNull ViewGroup parent, int viewType) {
        // Class rows get their own layout, while course headers and units share the unit layout
        // and are told apart later in bindUnitHolder().
        if (viewType == 256) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_course_clazz_item, parent, false);
            return new ClazzViewHolder(view, this);
        }

        if (viewType == 153 || viewType == 257) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_course_unit_item, parent, false);
            return new UnitViewHolder(view, this);
        }
        return null;
    }

    @Override
    public ViewHolder createChildHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 258) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_unit_options, parent, false);
            return new OptionsViewHolder(view, this);
        }
        return null;
    }

    @Override
    public void bindParentHolder(@NonNull ViewHolder holder, int position) {
        UnitCourseItem item = items.get(position);
        // Dispatch follows the holder class chosen in createParentHolder(), so both 153 and 257
        // items end up in bindUnitHolder().
        if (holder instanceof UnitViewHolder) {
            bindUnitHolder((UnitViewHolder) holder, item, position);

        } else if (holder instanceof ClazzViewHolder) {
            bindClazzHolder((ClazzViewHolder) holder, item);
        }
    }

    @Override
    public void bindChildHolder(@NonNull ViewHolder holder, int groupPosition, int childPosition) {
        // The group's item is passed along because its unit's child list holds the HeaderItem for
        // childPosition.
        UnitCourseItem item = items.get(groupPosition);
        if (holder instanceof OptionsViewHolder) {
            bindOptionsHolder((OptionsViewHolder) holder, item, groupPosition, childPosition);
        }
    }

    public final void bindClazzHolder(ClazzViewHolder holder, UnitCourseItem item) {
        final Clazz clazz = item.getClazz();
        String clazzName = clazz.name;

        // The label is the resource string followed directly by the student count; no separator is
        // added here.
        holder.memberCountView.setText(context.getResources().getString(R.string.course_teacher_tag_student) + clazz.studentcount);
        holder.memberCountView.setVisibility(View.VISIBLE);
        holder.nameView.setText(clazzName);
        // Only the invite-code view is clickable, and it forwards the whole Clazz to the listener.
        holder.inviteCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (itemOperationListener != null) {
                    itemOperationListener.onClazzClick(clazz);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Takes effect on the next bind of the course header; rows already drawn are not refreshed by
     * this setter.
     */
    public void setCourseAuthority(CourseAuthority courseAuthority) {
        this.courseAuthority = courseAuthority;
    }

    public final void bindOptionsHolder(OptionsViewHolder holder, UnitCourseItem item,
                                        final int groupPosition, final int childPosition) {
        // childPosition indexes the same child list whose size childItemCount() reported for this
        // group.
        final HeaderItem header = item.getUnit().getChildList().get(childPosition);
        holder.titleView.setText(header.getTitle());
        // The HeaderItem icon is a drawable resource id, placed above the title.
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, header.getIcon(), 0, 0);

        // The handler is installed only when a listener exists at bind time, and it checks again
        // on click, so a listener cleared later is not called.
        if (itemOperationListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (itemOperationListener != null) {
                        itemOperationListener.onUnitItemClick(item.getUnit(), header.getTitle());
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }


        // With two or more units the cards sit on a tinted background. For a unit of 6 cards,
        // positions 0-3 hide the bottom line and positions 4-5 show it. A unit of 3 cards shows
        // the bottom line on all three.
        if (hasMultipleUnits()) {
            holder.rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f9fafc));
            if (item.getUnit().getChildList().size() > 4) {//超过四个卡片时，从第五个起才显示底部分割线
                if (childPosition < 4) {
                    holder.topView.setVisibility(View.GONE);
                    holder.bottomView.setVisibility(View.GONE);
                } else if (childPosition >= 4) {
                    holder.topView.setVisibility(View.GONE);
                    holder.bottomView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.topView.setVisibility(View.GONE);
                holder.bottomView.setVisibility(View.VISIBLE);
            }

        } else {
            // For a single unit only the top line is hidden and the background turns white;
            // bottomView's visibility is not changed in this branch.
            holder.topView.setVisibility(View.GONE);
            holder.rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

    }

    public final void bindUnitHolder(UnitViewHolder holder, UnitCourseItem item, int groupPosition) {
        // Course headers and units share this holder type, so both branches set the padding, the
        // index visibility, both dividers and the add button, since a recycled holder may last
        // have shown the other kind.
        final CourseUnit courseUnit = item.getUnit();

        // Reset to white first; for units, bindUnitState() may repaint it.
        holder.labelLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        //课程
        if (item.getType() == 257) {
            // The course header uses 10dp bottom padding, against 14dp for unit rows.
            holder.labelLayout.setPadding((int) DimensionUtils.dpToPx(context, 15), (int) DimensionUtils.dpToPx(context, 14), (int) DimensionUtils.dpToPx(context, 8), (int) DimensionUtils.dpToPx(context, 10));
            holder.indexView.setVisibility(View.GONE);
            holder.labelView.setText(courseUnit.getUnitName());
            holder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (itemOperationListener != null) {
                        itemOperationListener.onCourseAddClick();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.dividerView.setVisibility(View.VISIBLE);

            // Authority wins over mode: a courseset of 0 hides the button even when mode is not 1.
            // With no authority set, only mode 1 hides it.
            if (courseAuthority != null && courseAuthority.getCourseset() == 0) {
                holder.addView.setVisibility(View.GONE);
            } else if (mode != 1) {
                holder.addView.setVisibility(View.VISIBLE);
            } else {
                holder.addView.setVisibility(View.GONE);
            }
            holder.dividerView2.setVisibility(View.GONE);
        }

        //单元
        else {
            holder.labelLayout.setPadding((int) DimensionUtils.dpToPx(context, 15), (int) DimensionUtils.dpToPx(context, 14), (int) DimensionUtils.dpToPx(context, 8), (int) DimensionUtils.dpToPx(context, 14));
            holder.labelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // Fires only while the unit is folded, and then passes !isFold(), which is
                    // false, so a tap on the label can only unfold. groupPosition lets the
                    // listener locate the row.
                    if (itemOperationListener != null && item.getUnit().isFold()) {
                        itemOperationListener.onUnitFoldToggle(courseUnit, !courseUnit.isFold(), groupPosition);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.labelView.setText(courseUnit.getUnitName());
            // Index numbers appear only with two or more units. The number is groupPosition + 1,
            // so group 0 shows "1", and any course or class rows placed before a unit are counted
            // too.
            if (hasMultipleUnits()) {
                holder.indexView.setVisibility(View.VISIBLE);
                holder.indexView.setText("" + (groupPosition + 1));
            } else {
                holder.indexView.setVisibility(View.GONE);
            }
            holder.dividerView.setVisibility(View.GONE);
            // The unit's fold state decides the rest of the styling and the add button.
            bindUnitState(holder, item);
        }

    }

    public final void bindUnitState(UnitViewHolder holder, UnitCourseItem item) {
        final CourseUnit unit = item.getUnit();
        // A folded unit gets a gray label and index, a white background, the second divider and no
        // add button. An unfolded unit gets blue styling when there are several units, and gray
        // text on white otherwise.
        if (unit.isFold()) {
            holder.dividerView2.setVisibility(View.VISIBLE);
            holder.addView.setVisibility(View.GONE);
            holder.labelView.setTextColor(ContextCompat.getColor(context, R.color.color_34455e));
            holder.indexView.setBackgroundResource(R.drawable.ic_course_unit_label_gray);
            holder.indexView.setTextColor(ContextCompat.getColor(context, R.color.color_34455e));
            holder.labelLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            if (hasMultipleUnits()) {
                holder.labelView.setTextColor(ContextCompat.getColor(context, R.color.elnoren_blue));
                holder.labelLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f9fafc));
                holder.indexView.setBackgroundResource(R.drawable.ic_course_unit_label_blue);
                holder.indexView.setTextColor(ContextCompat.getColor(context, R.color.color_33adff));
            } else {
                holder.labelView.setTextColor(ContextCompat.getColor(context, R.color.color_ff8a9099));
                holder.indexView.setTextColor(ContextCompat.getColor(context, R.color.color_ff8a9099));
                holder.labelLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }

            if (mode != 1) {
                holder.addView.setVisibility(View.VISIBLE);
            } else {
                holder.addView.setVisibility(View.GONE);
            }
            // Set on each bind so that the handler captures the unit of the item now shown in this
            // holder.
            holder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (itemOperationListener != null) {
                        itemOperationListener.onUnitAddClick(unit);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.dividerView2.setVisibility(View.GONE);
        }

    }

    /**
     * Counts only unit items (153), ignoring course headers and class rows. Types 257, 153, 153
     * give 2 and return true; types 257, 153, 256 give 1 and return false. The whole list is
     * scanned on every call, and this runs for each bound unit and option row.
     */
    public final boolean hasMultipleUnits() {
        boolean result = false;
        int count = 0;
        for (UnitCourseItem item : items) {
            if (item.getType() == 153) {
                count++;
            }
        }
        if (count > 1) {
            result = true;
        }
        return result;
    }

    /**
     * Holds the views of both course headers and unit rows, looked up once when the holder is
     * created.
     */
    public class UnitViewHolder extends ExpandableAdapter.ViewHolder {
        public TextView indexView;
        public TextView labelView;
        public TextView addView;
        public View dividerView;
        public View dividerView2;
        public View labelLayout;

        public UnitViewHolder(View view, ExpandableAdapter adapter) {
            super(view, adapter);
            indexView = view.findViewById(R.id.tv_part_index);
            labelView = view.findViewById(R.id.tv_label);
            addView = view.findViewById(R.id.tv_add);
            dividerView = view.findViewById(R.id.divider);
            dividerView2 = view.findViewById(R.id.divider2);
            labelLayout = view.findViewById(R.id.rl_label);
        }
    }

    public class ClazzViewHolder extends ExpandableAdapter.ViewHolder {
        public TextView nameView;
        public TextView inviteCodeView;
        public TextView memberCountView;

        public ClazzViewHolder(View view, ExpandableAdapter adapter) {
            super(view, adapter);
            nameView = itemView.findViewById(R.id.tv_name);
            memberCountView = itemView.findViewById(R.id.tv_member_count);
            inviteCodeView = itemView.findViewById(R.id.invite_code);
        }
    }


    public class OptionsViewHolder extends ExpandableAdapter.ViewHolder {
        public TextView titleView;
        public View topView;
        public View bottomView;
        public View rootView;

        public OptionsViewHolder(View view, ExpandableAdapter adapter) {
            super(view, adapter);
            // The option title view carries both the text and the icon.
            titleView = view.findViewById(R.id.item);
            topView = view.findViewById(R.id.top);
            bottomView = view.findViewById(R.id.bottom);
            rootView = view.findViewById(R.id.rootView);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setItemOperationListener(ItemOperationListener listener) {
        this.itemOperationListener = listener;
    }

    /**
     * Receives every user action in the list. Each callback gets model objects rather than view
     * positions, except onUnitFoldToggle, which also gets the group position.
     */
    public interface ItemOperationListener {
        void onUnitAddClick(CourseUnit unit);

        void onUnitFoldToggle(CourseUnit unit, boolean isFold, int groupPosition);

        void onUnitItemClick(CourseUnit unit, String tabType);

        void onCourseAddClick();

        void onClazzClick(Clazz clazz);
    }
}
