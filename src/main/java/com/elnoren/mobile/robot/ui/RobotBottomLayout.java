/*
 * Bottom panel holding an operation bar, a speech bar and a feedback bar. Each show method makes
 * exactly one bar visible and also makes the panel itself visible again after hide(). Clicks from
 * the two bars are translated and forwarded to one RobotListener. The two inner controllers let
 * callers drive the speech bar's waves and the feedback bar's children without touching the views.
 */
package com.elnoren.mobile.robot.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

public class RobotBottomLayout extends RelativeLayout {

    public RobotOperationBar operationBar;
    public RobotSpeechBar speechBar;
    public LinearLayout feedbackBar;
    /**
     * May be null; every forwarded callback checks it and is dropped when it is unset.
     */
    public RobotListener listener;

    public final VolumeController volumeController = new VolumeController();
    public final FeedbackController feedbackController = new FeedbackController();

    public RobotBottomLayout(Context context) {
        this(context, null);
    }

    public RobotBottomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation and view lookup happen here, so the bars exist as soon as any constructor
        // returns.
        initViews();
    }

    public final void applyVisibility(int operationVisibility,
                                      int speechVisibility,
                                      int feedbackVisibility) {
        operationBar.setVisibility(operationVisibility);
        speechBar.setVisibility(speechVisibility);
        feedbackBar.setVisibility(feedbackVisibility);
        // The panel is made visible last so that a prior hide() is undone by any show method.
        setVisibility(VISIBLE);
    }

    public FeedbackController getFeedbackController() {
        return feedbackController;
    }

    public void hide() {
        setVisibility(GONE);
    }

    public final void initViews() {
        View.inflate(getContext(), R.layout.view_robot_bottom_layout, this);
        operationBar = findViewById(R.id.operation_bar);
        speechBar = findViewById(R.id.speech_bar);
        feedbackBar = findViewById(R.id.feedback_bar);
        // Must run after the findViewById calls, since it sets listeners on the bars found there.
        setupListeners();
    }

    public final void setupListeners() {
        operationBar.setOnRobotListener(new RobotErrorListener() {
            @Override
            public void onSpeechClick() {
                super.onSpeechClick();
                // A speech tap on the operation bar is reported as onHide, not as onSpeechClick.
                if (listener != null) listener.onHide();
            }

            @Override
            public void onKeyboardClick() {
                super.onKeyboardClick();
                if (listener != null) listener.onKeyboardClick();
            }

            @Override
            public void onCameraClick() {
                super.onCameraClick();
                if (listener != null) listener.onCameraClick();
            }
        });

        speechBar.setOnRobotListener(new RobotErrorListener() {
            @Override
            public void onSpeechClick() {
                super.onSpeechClick();
                // A speech tap on the speech bar is reported as onSpeechBarDismiss.
                if (listener != null) listener.onSpeechBarDismiss();
            }
        });
    }

    public void showFeedbackOnly() {
        applyVisibility(GONE, GONE, VISIBLE);
    }

    public void showOperationOnly() {
        applyVisibility(VISIBLE, GONE, GONE);
    }

    public void showSpeechOnly() {
        applyVisibility(GONE, VISIBLE, GONE);
    }

    public VolumeController getVolumeController() {
        return volumeController;
    }

    public void setOnRobotListener(RobotListener onRobotListener) {
        this.listener = onRobotListener;
    }

    /**
     * As an inner class, each call reaches the current speechBar field. The methods ending in 2
     * pass through to setLeftVolume and setRightVolume.
     */
    public final class VolumeController {
        public void setLeftVolume2(int volume) {
            speechBar.setLeftVolume(volume);
        }

        public void setLeftRange(int min, int max) {
            speechBar.setLeftRange(min, max);
        }

        public void setRightVolume2(int volume) {
            speechBar.setRightVolume(volume);
        }

        public void setRightRange(int min, int max) {
            speechBar.setRightRange(min, max);
        }
    }

    /**
     * Adds or clears child views of the feedback bar; showFeedbackOnly is what makes them visible.
     */
    public final class FeedbackController {
        public void addFeedbackView(View view) {
            feedbackBar.addView(view);
        }

        public void clearFeedbackViews() {
            feedbackBar.removeAllViews();
        }
    }
}
