package com.elnoren.mobile.robot.ui;

/**
 * A RobotListener that ignores every callback; the robot's views and screens extend it and take
 * only the callbacks they handle.
 */
public class RobotErrorListener implements RobotListener {
    @Override
    public void onSpeechClick() {
    }

    @Override
    public void onKeyboardClick() {
    }

    @Override
    public void onCameraClick() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onSpeechBarDismiss() {
    }

    @Override
    public void onSend() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onDismiss() {
    }
}
