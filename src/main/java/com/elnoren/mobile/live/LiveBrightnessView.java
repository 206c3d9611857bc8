/*
 * Shows a brightness level on a progress bar inflated from its own layout. Every constructor
 * inflates at once, so setBrightness can be used straight after construction.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

/**
 * 直播亮度显示视图<br>
 * <br>
 */
public class LiveBrightnessView extends RelativeLayout {
    public LiveBrightnessView(Context context) {
        super(context);
        initView();
    }

    public LiveBrightnessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveBrightnessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ProgressBar progressBar;

    public final void initView() {
        inflate(getContext(), R.layout.view_video_brightness, this);
        progressBar = findViewById(R.id.video_brightness_progressbar);
    }

    /**
     * The value is passed through unchanged, and ProgressBar.setProgress clamps it to the bar's
     * range.
     */
    public void setBrightness(int brightness) {
        progressBar.setProgress(brightness);
    }
}
