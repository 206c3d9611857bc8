/*
 * Bar with keyboard, speech and camera buttons that share one click handler. The handler maps the
 * clicked view's id to the matching RobotListener callback.
 */
package com.elnoren.mobile.robot.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class RobotOperationBar extends RelativeLayout implements View.OnClickListener {

    /**
     * Optional; clicks made while it is null are dropped.
     */
    public RobotListener listener;

    public RobotOperationBar(Context context) {
        this(context, null);
    }

    public RobotOperationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotOperationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        View.inflate(getContext(), R.layout.view_robot_operation_bar, this);
        ImageView keyboardView = findViewById(R.id.keyboard);
        ImageView speechView = findViewById(R.id.speech);
        ImageView cameraView = findViewById(R.id.camera);
        keyboardView.setOnClickListener(this);
        speechView.setOnClickListener(this);
        // All three buttons route to onClick below, which tells them apart by id.
        cameraView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The early return still calls onClickEventExit, so each enter is paired with an exit.
        if (listener == null) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        int id = v.getId();
        // An id other than the three matches nothing and fires no callback.
        if (id == R.id.keyboard) {
            listener.onKeyboardClick();
        } else if (id == R.id.speech) {
            listener.onSpeechClick();
        } else if (id == R.id.camera) {
            listener.onCameraClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * RobotBottomLayout sets this to a wrapper that reports speech taps as onHide.
     */
    public void setOnRobotListener(RobotListener onRobotListener) {
        this.listener = onRobotListener;
    }
}
