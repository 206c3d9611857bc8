/*
 * Binds the fragment's chapter list to two row layouts: layer-1 entries use the node row and every
 * other layer uses the sub-node row, which also shows the job count. Both binders read each row's
 * checked state from the selection listener and route checkbox changes back to it. The fragment
 * calls notifyDataSetChanged after changing editMode, bulletFormat, the list or the selection.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectAdapter;

import java.util.List;

public class CourseChapterListAdapter extends RecyclerView.Adapter {

    /**
     * The same list instance the fragment refills, so the adapter never copies or replaces it.
     */
    public List<Knowledge> chapters;
    public Context context;
    public int editMode = CourseChapterFragment.EDIT_MODE_NORMAL;
    /**
     * Must be set before any row binds, because both binders call it unconditionally.
     */
    public CourseChapterSelectAdapter.OnItemSelectedListener selectionListener;

    /**
     * Empty or "Number" shows each entry's label, and "Dot" blanks the index. Any other value
     * leaves the index text as it was.
     */
    public String bulletFormat = "";


    public CourseChapterListAdapter(Context context, List<Knowledge> chapters) {
        this.context = context;
        this.chapters = chapters;
    }


    @Override
    public int getItemCount() {
        return chapters.size();
    }

    /**
     * The ordinal becomes the view type: 0 for a layer-1 node and 1 for everything else.
     * onCreateViewHolder maps it back the same way.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItem(position).layer == 1) {
            return ITEM_TYPE.ITEM_TYPE_NODE.ordinal();
        }
        return ITEM_TYPE.ITEM_TYPE_SUB_NODE.ordinal();
    }

    public Knowledge getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof NodeHolder) {
            NodeHolder holder = (NodeHolder) viewHolder;
            bindNode(holder, getItem(position));
        } else if (viewHolder instanceof SubNodeHolder) {
            bindSubNode((SubNodeHolder) viewHolder, getItem(position));
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == ITEM_TYPE.ITEM_TYPE_NODE.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.course_chapter_node, viewGroup, false);
            return new NodeHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.course_chapter_sub_node, viewGroup, false);
            return new SubNodeHolder(view);
        }
    }

    public void setBulletFormat(String format) {
        this.bulletFormat = format;
    }

    /**
     * Does not refresh rows by itself. The fragment calls notifyDataSetChanged afterwards.
     */
    public void setEditMode(int mode) {
        this.editMode = mode;
    }

    /**
     * The old checked-change listener is cleared first, so setting the recycled checkbox's state
     * does not report a change for the knowledge it showed before. A new listener bound to this
     * row's knowledge is attached only after the state is set.
     */
    public final void bindNode(NodeHolder holder, final Knowledge knowledge) {
        holder.selectorBox.setOnCheckedChangeListener(null);
        if (TextUtils.isEmpty(bulletFormat) || TextUtils.equals("Number", bulletFormat)) {
            holder.indexView.setText(knowledge.label);
        } else if (TextUtils.equals("Dot", bulletFormat)) {
            holder.indexView.setText("");
        }
        holder.titleView.setText(knowledge.name);
        if (editMode == CourseChapterFragment.EDIT_MODE_NORMAL) {
            holder.selectorBox.setVisibility(View.GONE);
        } else {
            holder.selectorBox.setVisibility(View.VISIBLE);
        }
        boolean checked = selectionListener.isItemChecked(knowledge);
        holder.selectorBox.setChecked(checked);
        holder.selectorBox.setCompoundDrawablesRelativeWithIntrinsicBounds(com.gartetor.R.drawable.checkbox_group_member, 0, 0, 0);
        holder.selectorBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectionListener.onItemChecked(isChecked, knowledge);
            }
        });
    }


    public void setSelectionListener(CourseChapterSelectAdapter.OnItemSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Same checkbox handling as bindNode, plus a job badge. A jobcount of 2 shows "2" on the
     * yellow background, and 0 or less shows an empty white badge.
     */
    public final void bindSubNode(SubNodeHolder holder, final Knowledge knowledge) {
        holder.selectorBox.setOnCheckedChangeListener(null);
        if (TextUtils.isEmpty(bulletFormat) || TextUtils.equals("Number", bulletFormat)) {
            holder.indexView.setText(knowledge.label);
        } else if (TextUtils.equals("Dot", bulletFormat)) {
            holder.indexView.setText("");
        }
        holder.titleView.setText(knowledge.name);
        if (knowledge.jobcount > 0) {
            holder.iconView.setText("" + knowledge.jobcount);
            holder.iconView.setBackgroundResource(R.drawable.yellownode);

        } else {
            holder.iconView.setBackgroundResource(R.drawable.whitenode);
            holder.iconView.setText("");
        }
        if (editMode == CourseChapterFragment.EDIT_MODE_NORMAL) {
            holder.selectorBox.setVisibility(View.GONE);
        } else {
            holder.selectorBox.setVisibility(View.VISIBLE);
        }
        boolean checked = selectionListener.isItemChecked(knowledge);
        holder.selectorBox.setChecked(checked);
        holder.selectorBox.setCompoundDrawablesRelativeWithIntrinsicBounds(com.gartetor.R.drawable.checkbox_group_member, 0, 0, 0);
        holder.selectorBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectionListener.onItemChecked(isChecked, knowledge);
            }
        });
    }


    /**
     * Views of a layer-1 row, looked up once when the holder is created.
     */
    public class NodeHolder extends RecyclerView.ViewHolder {
        public TextView indexView;
        public TextView titleView;
        public CheckBox selectorBox;
        public ViewGroup nodeView;

        public NodeHolder(View itemView) {
            super(itemView);
            nodeView = itemView.findViewById(R.id.node_view);
            indexView = itemView.findViewById(R.id.tv_node_index);
            titleView = itemView.findViewById(R.id.tv_node_title);
            selectorBox = itemView.findViewById(R.id.cb_selector);
        }
    }

    /**
     * Views of a non-layer-1 row, including the job-count badge.
     */
    public class SubNodeHolder extends RecyclerView.ViewHolder {
        public TextView indexView;
        public TextView titleView;
        public TextView iconView;
        public CheckBox selectorBox;
        public ViewGroup subNodeView;

        public SubNodeHolder(View itemView) {
            super(itemView);
            subNodeView = itemView.findViewById(R.id.sub_node_view);
            indexView = itemView.findViewById(R.id.tv_index);
            titleView = itemView.findViewById(R.id.tv_title);
            iconView = itemView.findViewById(R.id.tv_icon);
            selectorBox = itemView.findViewById(R.id.cb_selector);
        }
    }


    public interface ChapterSelectionListener {
        public boolean isSelected(Knowledge knowledge);

        public void onSelectionChanged(boolean selected, Knowledge knowledge);
    }

    /**
     * Only the ordinals are used, as RecyclerView view types.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_NODE,
        ITEM_TYPE_SUB_NODE
    }

}
