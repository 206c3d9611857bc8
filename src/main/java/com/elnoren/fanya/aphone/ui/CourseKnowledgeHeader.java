/*
 * Provides a header that shows how many job points are finished out of the total, with a circular
 * progress bar, and hides its content when the total is negative. Views are looked up once in the
 * constructor and updated through updateProgress; hide and show only change content_view.
 */
package com.elnoren.fanya.aphone.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.fanya.aphone.view.CircleProgressBar;
import com.elnoren.mobile.R;

public class CourseKnowledgeHeader extends RelativeLayout {
    public View contentView;
    public TextView unfinishCountView;
    public TextView totalCountView;
    public CircleProgressBar progressBar;

    public CourseKnowledgeHeader(Context context) {
        this(context,null);

    }
    public CourseKnowledgeHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CourseKnowledgeHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.course_knowledge_header,this);
        contentView = findViewById(R.id.content_view);
        unfinishCountView = findViewById(R.id.tv_job_unfinish_count);
        totalCountView = findViewById(R.id.tv_job_total_count);
        progressBar = findViewById(R.id.progress_bar);
    }

    public void hide(){
        if (contentView.getVisibility() != GONE){
            contentView.setVisibility(GONE);
        }
    }

    public void show(){
        if (contentView.getVisibility() != VISIBLE){
            contentView.setVisibility(VISIBLE);
        }
    }

    /**
     * A negative total hides the content and skips every other update, and nothing here shows it
     * again, so show must be called before a later valid update becomes visible.
     */
    public void updateProgress(int finishedJobCount,int totalJobCount){
        if (totalJobCount >= 0){
            contentView.setContentDescription("已完成任务点数"+finishedJobCount+""+totalJobCount);
            unfinishCountView.setText(finishedJobCount + "");
            totalCountView.setText(" / " + totalJobCount);
            progressBar.setMaxProgress(100);
            // Integer percentage rounded down, with a zero total giving 0 to avoid division by
            // zero: 3 of 8 gives 300 / 8 = 37. Results outside 0..100, such as 9 of 8 giving 900 /
            // 8 = 112, are clamped below.
            int progress = totalJobCount > 0 ? finishedJobCount * 100/totalJobCount : 0;
            if (progress > 100){
                progress = 100;
            }
            if (progress < 0){
                progress = 0;
            }
            progressBar.setProgress(progress);
            progressBar.setBgColor(Color.parseColor(""));
            progressBar.setProgressColor(Color.parseColor(""));
        }else{
            hide();
        }

    }
}
