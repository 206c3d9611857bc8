/*
 * Shows a course's classes as a reorderable list under a fixed divider row at adapter position 0,
 * so the class at list index i sits at adapter position i+1. A touch on a row's drag handle calls
 * OnItemDragListener.onDragStarted with that row's holder. moveItem swaps two entries in the
 * shared clazzList, moves the row on screen and calls onOrderChanged, and getClazzList returns
 * that same list in its new order. sortMode decides how the student count is shown.
 */
package com.elnoren.mobile.course.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;

import java.util.Collections;
import java.util.List;

public class ClazzSortAdapter extends RecyclerView.Adapter {

    private static final int TYPE_DIVIDER = 1;
    private static final int TYPE_ITEM = 2;

    private Context context;
    private List<Clazz> clazzList;
    /**
     * A value of 1 shows the bare student count in the arrow view; any other value shows the
     * labelled count in the member count view.
     */
    private int sortMode;
    private OnItemDragListener dragListener;

    public ClazzSortAdapter(Context context, List<Clazz> clazzList, int sortMode) {
        this.context = context;
        this.clazzList = clazzList;
        this.sortMode = sortMode;
    }

    @Override
    public int getItemCount() {  //整个Item的数目
        // A null list still yields the divider row.
        if (clazzList == null) {
            return 1;
        }
        return clazzList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_DIVIDER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ClazzViewHolder) {
            ((ClazzViewHolder) holder).bindData(clazzList.get(position - 1));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_DIVIDER) {
            return new DividerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_common_sort_divider, parent, false));
        }
        return new ClazzViewHolder(LayoutInflater.from(context).inflate(R.layout.item_course_clazz2, parent, false));
    }

    public List<Clazz> getClazzList() {
        return clazzList;
    }

    // 更换元素的位置，从fromPosition到toPosition
    public void moveItem(int fromPosition, int toPosition) {
        // Positions are converted to list indices by subtracting the divider row: moveItem(2, 3)
        // swaps clazzList[1] and clazzList[2]. Passing position 0 gives index -1, and
        // Collections.swap throws IndexOutOfBoundsException. For positions that are not adjacent,
        // only those two entries change places.
        Collections.swap(clazzList, fromPosition - 1, toPosition - 1);
        notifyItemMoved(fromPosition, toPosition);
        if (dragListener != null) {
            dragListener.onOrderChanged();
        }
    }

    public class ClazzViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView memberCountView;
        private TextView arrowView;
        private ImageView optionView;

        public ClazzViewHolder(View itemView) {
            super(itemView);
            findViews();
            setupDragTouch();
        }

        //绑定数据
        private void bindData(Clazz clazz) {
            // Called with the list entry at position minus one, as mapped in onBindViewHolder.
            nameView.setText(clazz.name);
            if (sortMode == 1) {
                // Concatenating with an empty string turns the count into text without a resource
                // lookup.
                arrowView.setText(clazz.studentcount + "");
                arrowView.setVisibility(View.VISIBLE);
                memberCountView.setVisibility(View.GONE);
            } else {
                arrowView.setVisibility(View.GONE);
                memberCountView.setVisibility(View.VISIBLE);
                // The student label string is followed directly by the count, with no separator
                // added here.
                memberCountView.setText(context.getString(R.string.course_teacher_tag_student) + clazz.studentcount);
            }
        }

        // 触摸拖拽
        private void setupDragTouch() {
            optionView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the initial press starts a drag, and only when a drag listener is set.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && dragListener != null) {
                        dragListener.onDragStarted(ClazzViewHolder.this);
                    }
                    // Returning false leaves the touch event to the view's other handling.
                    return false;
                }
            });
        }

        private void findViews() {
            nameView = itemView.findViewById(R.id.tv_name);
            memberCountView = itemView.findViewById(R.id.tv_member_count);
            arrowView = itemView.findViewById(R.id.tv_arrow);
            optionView = itemView.findViewById(R.id.iv_option);
            // The drag handle icon is set once, when the holder is created.
            optionView.setImageResource(R.drawable.public_ic_list_drag);
        }

        public void raiseDragElevation() {
            // Lifts the row above its neighbours while it is dragged; clearDragElevation sets it
            // back to 0.
            itemView.setTranslationZ(10.0f);
        }

        public void clearDragElevation() {
            itemView.setTranslationZ(0.0f);
        }
    }

    public class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static interface OnItemDragListener {
        void onDragStarted(ClazzViewHolder itemViewHolder);

        void onOrderChanged();
    }

    public void setOnItemDragListener(OnItemDragListener listener) {
        this.dragListener = listener;
    }
}
