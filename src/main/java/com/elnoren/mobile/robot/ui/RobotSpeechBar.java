/*
 * Speech bar with a speech button and left and right RobotSpeechWaveView views. Volume levels and
 * ranges are passed straight through to the two waves.
 */
package com.elnoren.mobile.robot.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.robot.ui.widget.RobotSpeechWaveView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class RobotSpeechBar extends RelativeLayout {
    /**
     * Bound in initView, so they are set once any constructor returns.
     */
    public RobotSpeechWaveView leftWave, rightWave;
    public RobotListener listener;

    public RobotSpeechBar(Context context) {
        this(context, null);
    }

    public RobotSpeechBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotSpeechBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        View.inflate(getContext(), R.layout.view_robot_speech, this);
        findViewById(R.id.speech).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Taps are dropped while no listener is set; RobotBottomLayout reports them as
                // onSpeechBarDismiss.
                if (listener != null) {
                    listener.onSpeechClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        leftWave = findViewById(R.id.left_view);
        rightWave = findViewById(R.id.right_view);
    }

    /**
     * Reached through RobotBottomLayout.VolumeController.setLeftRange; the left and right waves
     * keep separate ranges.
     */
    public void setLeftRange(int min, int max) {
        leftWave.setValueRange(min, max);
    }

    public void setRightRange(int min, int max) {
        rightWave.setValueRange(min, max);
    }

    /**
     * Reached from VolumeController.setLeftVolume2; the level is passed on unchanged.
     */
    public void setLeftVolume(int volumeLevel) {
        leftWave.setValue(volumeLevel);
    }

    public void setOnRobotListener(RobotListener onRobotVoiceListener) {
        this.listener = onRobotVoiceListener;
    }

    /**
     * Right-side counterpart, reached from VolumeController.setRightVolume2.
     */
    public void setRightVolume(int volumeLevel) {
        rightWave.setValue(volumeLevel);
    }

}
