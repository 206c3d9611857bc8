/*
 * Header view for a job count: the constructor inflates job_count_header into itself and keeps its
 * content view and count text, showContent and hideContent toggle that content, and setJobCount
 * writes the number.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * 课程任务数量头部
 */
public class JobCountHeader extends RelativeLayout {
    public View contentView;
    public TextView jobCountText;

    public JobCountHeader(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.job_count_header, this, true);
        contentView = view.findViewById(R.id.content_view);
        jobCountText = (TextView) view.findViewById(R.id.tv_job_count);
    }

    public void hideContent() {
        contentView.setVisibility(GONE);
    }

    public void showContent() {
        contentView.setVisibility(VISIBLE);
    }

    public void setJobCount(int jobCount) {
        // Joining with "" turns the int into text, so 7 shows "7". A bare int would be taken by
        // setText as a string resource id.
        jobCountText.setText("" + jobCount);
    }
}
