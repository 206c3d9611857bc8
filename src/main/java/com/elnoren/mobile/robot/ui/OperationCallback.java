/*
 * Bar actions that RobotBottomLayout forwards from its operation and speech bars.
 */
package com.elnoren.mobile.robot.ui;

public interface OperationCallback {

    void onSpeechClick();

    void onKeyboardClick();

    void onCameraClick();

    void onHide();

    void onSpeechBarDismiss();
}
