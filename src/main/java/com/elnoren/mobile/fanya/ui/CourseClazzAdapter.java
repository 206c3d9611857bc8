/*
 * Adapts a list of teacher-assigned classes mixed with label rows, using an id of "-1000" to mark
 * a label and treating every other row as a class. getItemViewType turns that test into an enum
 * ordinal, and onCreateViewHolder maps the ordinal back to a layout and holder. onBindViewHolder
 * then dispatches on the holder's class. Label rows show a fold arrow read from foldStates, which
 * is keyed by adapter position. A tap on a label reports the bound state to the FoldClickListener
 * and stores its opposite, and setFolded lets the owner set a state directly.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.TeacherAssignClazz;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class CourseClazzAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Kept by reference as passed in; a null list gives zero rows.
     */
    public List<TeacherAssignClazz> clazzes;
    public List<TeacherAssignClazz> clazzCache = new ArrayList<>();
    /**
     * Keyed by position, not by item, so states stay with positions if the list changes. Unset
     * positions read false, so labels start unfolded with the up arrow.
     */
    public SparseBooleanArray foldStates = new SparseBooleanArray();

    /**
     * isFold is the state at bind time, before the click flips the stored value.
     */
    public interface FoldClickListener {
        /**
         * 折叠按钮点击回调
         * @param isFold 当前折叠状态
         * @param position 所点击的位置
         */
        void onFoldClick(boolean isFold, int position);
    }

    public FoldClickListener foldListener;

    public enum ItemType {
        ITEM_CLAZZ, ITEM_LABEL
    }

    public CourseClazzAdapter(Context context, List<TeacherAssignClazz> clazzes) {
        this.context = context;
        this.clazzes = clazzes;
    }

    @Override
    public int getItemCount() {
        return clazzes == null ? 0 : clazzes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // "-1000" marks a label row
        if ("-1000".equals(clazzes.get(position).getId())) {
            // Ordinals serve as view types (ITEM_CLAZZ 0, ITEM_LABEL 1), and onCreateViewHolder
            // compares against the same ordinal.
            return ItemType.ITEM_LABEL.ordinal();
        } else {
            return ItemType.ITEM_CLAZZ.ordinal();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TeacherAssignClazz item = clazzes.get(position);
        if (holder instanceof ClazzViewHolder) {
            bindClazz((ClazzViewHolder) holder, item);
        } else if (holder instanceof LabelViewHolder) {
            bindLabel((LabelViewHolder) holder, item, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ItemType.ITEM_LABEL.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_file_clazz_label, null);
            return new LabelViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_course_clazz, null);
            return new ClazzViewHolder(view);
        }

    }

    /**
     * Produces the student tag resource followed by the count, then, if anyone is assigned, "
     * 分配给:" with each user name preceded by a space. With 30 students and assignees X and Y, the
     * result is "<tag>30 分配给: X Y".
     */
    public final String buildSubtitle(TeacherAssignClazz clazzInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.course_teacher_tag_student)).append(clazzInfo.getStudentCount());
        if (clazzInfo.getClazzAssign() != null && !clazzInfo.getClazzAssign().isEmpty()) {
            sb.append(" 分配给:");
            for (TeacherAssignClazz.TeacherDetail assgin : clazzInfo.getClazzAssign()) {
                sb.append(" ").append(assgin.getUserName());
            }
        }
        return sb.toString();
    }

    public TeacherAssignClazz getItem(int position) {
        // Only a null list is guarded; an out-of-range position still fails inside get.
        return clazzes == null ? null : clazzes.get(position);
    }

    /**
     * Every visibility is set on each bind, so a recycled holder never keeps a previous row's
     * state.
     */
    public final void bindClazz(ClazzViewHolder holder, TeacherAssignClazz clazz) {
        holder.nameView.setText(clazz.getName());
        holder.memberCountView.setText(buildSubtitle(clazz));
        holder.memberCountView.setVisibility(View.VISIBLE);

        holder.inviteCodeView.setVisibility(View.VISIBLE);
        // When getIsFiled() returns 1, the trailing arrow is removed; any other value shows the
        // right arrow.
        if (clazz.getIsFiled() == 1) {
            holder.inviteCodeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            holder.inviteCodeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
        }

        holder.discussView.setVisibility(View.GONE);
        holder.chatView.setVisibility(View.GONE);
        holder.statisticView.setVisibility(View.GONE);
    }

    public final void bindLabel(LabelViewHolder holder, TeacherAssignClazz clazz, final int position) {
        // Shows name and count together, for example "Group(12)".
        holder.labelView.setText(clazz.getName() + "(" + clazz.getStudentCount() + ")");

        // true means folded, which shows the down arrow; false shows the up arrow.
        final boolean isFold = foldStates.get(position);
        if (isFold) {
            holder.labelView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.group_unexpand_arrow_down, 0);
        } else {
            holder.labelView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.group_expand_arrow_up, 0);
        }

        holder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (foldListener != null) {
                    // The listener gets the state captured at bind time. The arrow is not redrawn
                    // here, so it changes only when the row is bound again.
                    foldListener.onFoldClick(isFold, position);
                }
                foldStates.put(position, !isFold);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setFoldListener(FoldClickListener onItemOperationClickListener) {
        foldListener = onItemOperationClickListener;
    }

    /**
     * Lets the owner record a fold state for a position, which the next bind of that label row
     * reads.
     */
    public void setFolded(int position, boolean isFolded) {
        foldStates.put(position, isFolded);
    }

    /**
     * optionView and option2View are looked up but never set by this adapter.
     */
    public static class ClazzViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView memberCountView;
        public TextView optionView;
        public TextView option2View;
        public TextView inviteCodeView;
        public ImageView chatView;
        public ImageView discussView;
        public ImageView statisticView;

        public ClazzViewHolder(View convertView) {
            super(convertView);
            nameView = convertView.findViewById(R.id.tv_name);
            memberCountView = convertView.findViewById(R.id.tv_member_count);
            optionView = convertView.findViewById(R.id.tv_option);
            option2View = convertView.findViewById(R.id.tv_option2);
            inviteCodeView = convertView.findViewById(R.id.invite_code);
            chatView = convertView.findViewById(R.id.iv_chat);
            discussView = convertView.findViewById(R.id.iv_discuss);
            statisticView = convertView.findViewById(R.id.iv_statistic);
        }
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView labelView;
        public LabelViewHolder(View convertView) {
            super(convertView);
            labelView = convertView.findViewById(R.id.tv_label);
        }
    }
}
