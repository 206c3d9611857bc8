/*
 * Renders a list of study statistics as study-record rows in a RecyclerView and reports row taps
 * by list position. onCreateViewHolder inflates the same row layout for every view type, and
 * StudyRecordViewHolder looks up the row's child views once. onBindViewHolder fills the texts,
 * loads the icon with Glide from the entry at that position and sets the connector lines by where
 * the row sits in the list. Each row layout is tagged with its position so that the one shared
 * click listener can read it back and pass it to the registered OnItemClickListener. The
 * constructor keeps the caller's list itself, so the caller must notify the adapter after changing
 * it.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.StudyStatistics;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class StudentCourseDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final static int TYPE_NONE = -1;

    public final static int TYPE_DEFAULT = 0;

    private Context context;
    private StudentCourseDetailAdapter.OnItemClickListener itemClickListener;
    /**
     * The constructor replaces this empty list with its argument, so a null argument makes
     * getItemCount throw.
     */
    private List<StudyStatistics> statistics = new ArrayList<>();
    private Clazz clazz;


    public StudentCourseDetailAdapter(Context context, List<StudyStatistics> statistics,Clazz clazz) {
        this.context = context;
        this.statistics = statistics;
        this.clazz = clazz;
    }

    @Override
    public int getItemCount() {
        return statistics.size();
    }

    /**
     * The listener may stay unset, and viewClickListener then ignores taps.
     */
    public void setItemClickListener(StudentCourseDetailAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StudyRecordViewHolder) {
            StudyRecordViewHolder studyRecordViewHolder = (StudyRecordViewHolder) holder;
            StudyStatistics studyStatistics = statistics.get(position);

            // Each value is applied only when it is non-empty, so an empty value leaves what the
            // recycled holder showed for its earlier position.
            if (!StringUtils3.isEmpty(studyStatistics.getLeft())) {
                studyRecordViewHolder.ratioTextView.setText(studyStatistics.getLeft());
            }
            if (!StringUtils3.isEmpty(studyStatistics.getRight())) {
                studyRecordViewHolder.percentTextView.setText(studyStatistics.getRight());
            }
            if (!StringUtils3.isEmpty(studyStatistics.getType())) {
                studyRecordViewHolder.categoryTextView.setText(studyStatistics.type);
            }
            if (!StringUtils3.isEmpty(studyStatistics.getImage())) {
                Glide.with(context).load(studyStatistics.getImage()).into(studyRecordViewHolder.categoryIconView);
            }
            // The first row hides the line above it, and later rows show both the upper line and
            // divider. With three rows, position 0 hides the upper line, positions 1 and 2 show
            // it, and position 2 also hides its bottom line and divider.
            if (position == 0) {
                studyRecordViewHolder.upLineView.setVisibility(View.GONE);
            } else if (position > 0) {
                studyRecordViewHolder.upLineView.setVisibility(View.VISIBLE);
                studyRecordViewHolder.upDividerView.setVisibility(View.VISIBLE);
            }
            if (position == statistics.size() - 1) {
                studyRecordViewHolder.bottomLineView.setVisibility(View.GONE);
                studyRecordViewHolder.bottomDividerView.setVisibility(View.GONE);
            }

            // The tag holds the position at bind time, and viewClickListener casts it back to an
            // int.
            studyRecordViewHolder.recordLayout.setTag(position);
            studyRecordViewHolder.recordLayout.setOnClickListener(viewClickListener);
        }

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One layout serves every viewType. With attachToRoot false, the parent only supplies
        // layout params and RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_student_course_study_record, parent, false);
        return new StudyRecordViewHolder(view);

    }

    /**
     * One listener instance is shared by every row and tells rows apart by their tag. The
     * instrumentation enter and exit calls bracket the handling.
     */
    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // The tag is set in onBindViewHolder, and a view without an Integer tag would fail
            // this cast.
            int position = (int) v.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
            NBSActionInstrumentation.onClickEventExit();
        }

    };


    /**
     * Receives the position that was bound to the tapped row when it was last bound.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

    }

    /**
     * Holds the row's child views, found once per inflated row so that rebinding does no lookups.
     */
    public class StudyRecordViewHolder extends RecyclerView.ViewHolder {
        TextView categoryTextView;
        TextView ratioTextView;
        TextView percentTextView;
        ImageView bottomLineView;
        ImageView upLineView;
        ImageView categoryIconView;
        View bottomDividerView;
        View upDividerView;
        RelativeLayout recordLayout;

        public StudyRecordViewHolder(@NonNull View itemView) {
            super(itemView);
            categoryTextView = itemView.findViewById(R.id.categoryTv);
            ratioTextView = itemView.findViewById(R.id.ratioTv);
            percentTextView = itemView.findViewById(R.id.percentTv);
            bottomLineView = itemView.findViewById(R.id.iv_bottomLine);
            upLineView = itemView.findViewById(R.id.iv_upLine);
            categoryIconView = itemView.findViewById(R.id.categoryIcon);
            bottomDividerView = itemView.findViewById(R.id.divider_bottom);
            upDividerView = itemView.findViewById(R.id.divider_up);
            recordLayout = itemView.findViewById(R.id.recordLayout);
        }

    }


}
