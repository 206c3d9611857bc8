/*
 * Receives the chat dialog's send and cancel actions from RobotChatDialog.
 */
package com.elnoren.mobile.robot.ui;

public interface ChatCallback {
    void onSend();

    void onCancel();
}
