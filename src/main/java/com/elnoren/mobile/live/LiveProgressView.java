/*
 * Shows a seek indicator made of an icon plus current-time and total-time texts, inflated from
 * view_video_progress into this LinearLayout by every constructor before any setter can run.
 * Callers supply preformatted text and a drawable id, and no times are computed here.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;

/**
 *  点播上方中间的小得进度展示ui
 */
public class LiveProgressView extends LinearLayout {

    public ImageView durationImage; // 快进或快退图标
    public TextView currentTimeView; // 当前时间
    public TextView totalTimeView; // 总时间

    public LiveProgressView(Context context) {
        super(context);
        initViews();
    }

    public LiveProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Must run before the setters, which use the fields it assigns; calling it again would inflate
     * a second copy of the layout.
     */
    public final void initViews() {
        inflate(getContext(), R.layout.view_video_progress, this);
        durationImage = findViewById(R.id.duration_image_tip);
        currentTimeView = findViewById(R.id.tv_current);
        totalTimeView = findViewById(R.id.tv_duration);
    }

    public void setCurrentTime(CharSequence time) {
        currentTimeView.setText(time);
    }

    public void setProgressImage(int imageId) {
        // Applies the id as the background rather than the image source, so the drawable is scaled
        // to the view's bounds.
        durationImage.setBackgroundResource(imageId);
    }

    public void setTotalTime(CharSequence time) {
        totalTimeView.setText(time);
    }
}
