/*
 * Renders a course's chapter tree as a flat list, where entries at layer 1 are chapter nodes and
 * all other entries are sub-chapters, each with its own layout and holder. bulletFormat decides
 * how labels are shown, editable shows an add button on nodes, and sortable together with sortMode
 * shows drag handles. Add taps and handle presses go to OnChapterOptionListener, which receives
 * either the chapter or the holder to drag. The adapter itself never reorders the chapters list.
 */
package com.elnoren.mobile.course.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;

import java.util.ArrayList;

/**
 * 课程章节列表
 */
public class CourseChapterListAdapter extends RecyclerView.Adapter {
    private Context context;

    private static final int TYPE_NODE = 0;
    private static final int TYPE_SUB = 1;

    /**
     * The caller's list is held, not copied.
     */
    private ArrayList<Knowledge> chapters;
    private OnChapterOptionListener listener;
    private String bulletFormat;    //项目符号
    private boolean sortable = false;  //是否可以排序
    /**
     * False by default, so nodes hide the add button until setEditable(true).
     */
    private boolean editable;

    private int sortMode = 0;  //为1时章节节点也可排序

    public CourseChapterListAdapter(Context mContext, ArrayList<Knowledge> chapters) {
        this.context = mContext;
        this.chapters = chapters;
    }

    @Override
    public int getItemCount() {
        if (chapters != null) {
            return chapters.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With a null list the count is 0, so this is never reached with a null chapter.
        Knowledge chapter = getKnowledge(position);
        if (chapter.layer == 1) {
            return TYPE_NODE;
        } else {
            return TYPE_SUB;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Knowledge knowledge = getKnowledge(position);
        if (knowledge.layer == 1) {
            bindNode(position, knowledge, (NodeViewHolder) holder);
        } else {
            bindSub(position, knowledge, (SubChapterViewHolder) holder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (i == TYPE_NODE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_chapter_node, viewGroup, false);
            return new NodeViewHolder(view);
        } else if (i == TYPE_SUB) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_chapter_sub, viewGroup, false);
            return new SubChapterViewHolder(view);
        }

        // Only the two types from getItemViewType reach this method, so no null holder is returned
        // in practice.
        return null;
    }

    /**
     * Returns null only when no list was given.
     */
    public Knowledge getKnowledge(int position) {
        if (chapters != null) {
            return chapters.get(position);
        }
        return null;
    }

    public class NodeViewHolder extends RecyclerView.ViewHolder {
        private TextView index;
        private TextView title;
        private AppCompatImageView addView;
        private AppCompatImageView sortView;

        public NodeViewHolder(View v) {
            super(v);
            index = (TextView) v.findViewById(R.id.tv_node_index);
            title = (TextView) v.findViewById(R.id.tv_node_title);
            addView = (AppCompatImageView) v.findViewById(R.id.iv_add);
            sortView = (AppCompatImageView) v.findViewById(R.id.iv_sort);
        }
    }

    public class SubChapterViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView icon;
        private AppCompatTextView index;
        private AppCompatTextView title;
        private AppCompatImageView sortView;

        public SubChapterViewHolder(View v) {
            super(v);
            icon = (AppCompatTextView) v.findViewById(R.id.tv_icon);
            index = (AppCompatTextView) v.findViewById(R.id.tv_index);
            title = (AppCompatTextView) v.findViewById(R.id.tv_title);
            sortView = (AppCompatImageView) v.findViewById(R.id.iv_sort);
        }
    }

    public String getBulletFormat() {
        return bulletFormat;
    }

    public void setBulletFormat(String bulletformat) {
        this.bulletFormat = bulletformat;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    //绑定数据
    private void bindNode(int position, final Knowledge knowledge, final NodeViewHolder holder) {
        holder.title.setText(knowledge.name);
        // Null, empty or "Number" show the label; "Dot" clears the index. Any other non-empty
        // value leaves the index view as it was last bound.
        if (!TextUtils.isEmpty(bulletFormat)) {
            if (TextUtils.equals("Number", bulletFormat)) {
                // Label must not be null. For example, label "3" is shown as " 3", while "12" is
                // shown unchanged.
                if (knowledge.label.length() == 1) {
                    holder.index.setText(" " + knowledge.label);
                } else {
                    holder.index.setText(knowledge.label);
                }
            } else if (TextUtils.equals("Dot", bulletFormat)) {
                holder.index.setText("");
            }
        } else {
            if (knowledge.label.length() == 1) {
                holder.index.setText(" " + knowledge.label);
            } else {
                holder.index.setText(knowledge.label);
            }
        }
        // The click listener is attached again on every bind, capturing this row's chapter, so a
        // recycled holder reports the chapter it now shows.
        if (editable) {
            holder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onChapterSelected(knowledge);
                    }
                }
            });
            holder.addView.setVisibility(View.VISIBLE);
        } else {
            holder.addView.setVisibility(View.GONE);
        }
        // Nodes need both sortable and sortMode 1, while sub-chapter rows below need only
        // sortable.
        if (sortable && sortMode == 1) {
            holder.sortView.setVisibility(View.VISIBLE);
            holder.sortView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (listener != null) {
                            listener.onSortStarted(holder);
                        }
                    }
                    // Returning true consumes every touch on the handle, not just the initial
                    // press.
                    return true;
                }
            });
        } else {
            holder.sortView.setVisibility(View.GONE);
        }

    }

    //绑定数据
    private void bindSub(int position, Knowledge chapter, final SubChapterViewHolder holder) {
        // For example, a job count of 5 shows " 5" and 12 shows "12"; a count of 0 or less gives a
        // blank white badge.
        if (chapter.jobcount > 0) {
            if (chapter.jobcount <= 9) {
                holder.icon.setText(" " + chapter.jobcount);
            } else {
                holder.icon.setText(chapter.jobcount + "");
            }
            holder.icon.setBackgroundResource(R.drawable.yellownode);
        } else {
            holder.icon.setBackgroundResource(R.drawable.whitenode);
            holder.icon.setText("");
        }

        holder.title.setText(chapter.name);
        // Unlike node labels, sub-chapter labels get no leading space.
        if (!TextUtils.isEmpty(bulletFormat)) {
            if (TextUtils.equals("Number", bulletFormat)) {
                holder.index.setText(chapter.label);
            } else if (TextUtils.equals("Dot", bulletFormat)) {
                holder.index.setText("");
            }
        } else {
            holder.index.setText(chapter.label);
        }
        // The touch listener is set again on each bind, so the listener receives the holder bound
        // here.
        if (sortable) {
            holder.sortView.setVisibility(View.VISIBLE);
            holder.sortView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (listener != null) {
                            listener.onSortStarted(holder);
                        }
                    }
                    return true;
                }
            });
        } else {
            holder.sortView.setVisibility(View.GONE);
        }
    }

    public interface OnChapterOptionListener {
        void onChapterSelected(Knowledge knowledge);

        void onSortStarted(RecyclerView.ViewHolder viewHolder);
    }

    public void setOnChapterOptionListener(OnChapterOptionListener listener) {
        this.listener = listener;
    }

    public void setSortMode(int sortMode) {
        // Does not refresh the list; node handles change when rows are next bound.
        this.sortMode = sortMode;
    }

    //设置是否可以排序
    public void setSortable(boolean sortable) {
        // Like setSortMode, the change shows only on rows bound after the call.
        this.sortable = sortable;
    }
}
