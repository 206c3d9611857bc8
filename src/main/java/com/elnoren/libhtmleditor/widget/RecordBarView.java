/*
 * A horizontal recording bar that inflates its layout and looks up its text views and wave view
 * once, in the constructor. setRecordStatus shows the live state, with the recognize label
 * switching between recognizing and idle. showResult switches to the finished state: it hides the
 * live time and the recognize label and shows the last time in the second time view.
 */
package com.elnoren.libhtmleditor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.libhtmleditor.R;
import com.elnoren.record.view.RecordWaveView;

/**
 * 录音界面条
 */

public class RecordBarView extends LinearLayout {
    public TextView timeView;
    public TextView secondaryTimeView;
    public TextView noticeView;
    public TextView endView;
    public RecordWaveView waveView;
    public TextView recognizeView;

    public RecordBarView(Context context) {
        this(context, null);
    }

    public RecordBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_record_bar, this);
        setOrientation(HORIZONTAL);
        timeView = findViewById(R.id.tv_time);
        secondaryTimeView = findViewById(R.id.tv_time2);
        noticeView = findViewById(R.id.tv_notice);
        endView = findViewById(R.id.tv_end);
        waveView = findViewById(R.id.v_recording);
        recognizeView = findViewById(R.id.tv_recognize);
    }

    public void showResult() {
        recognizeView.setVisibility(GONE);
        timeView.setVisibility(GONE);
        // Copies the current time text so the final duration stays on screen after timeView is
        // hidden.
        secondaryTimeView.setText(timeView.getText());
        secondaryTimeView.setVisibility(VISIBLE);
    }

    /**
     * Only STATUS_RECOGNIZING is tested; STATUS_IDLE or any other value gives the idle label and
     * colour.
     */
    public static final int STATUS_RECOGNIZING = 1000;
    public static final int STATUS_IDLE = 1001;

    public void setRecordStatus(int status) {
        // Every call restores the live layout, undoing what showResult hid.
        recognizeView.setVisibility(VISIBLE);
        timeView.setVisibility(VISIBLE);
        secondaryTimeView.setVisibility(GONE);
        if (status == STATUS_RECOGNIZING) {
            // While recognition runs, the label offers to stop it.
            recognizeView.setText("停止识别");
            recognizeView.setTextColor(0xFFFF3B30);
        } else {
            recognizeView.setText("识别");
            recognizeView.setTextColor(0xFF0099FF);
        }
    }
}
