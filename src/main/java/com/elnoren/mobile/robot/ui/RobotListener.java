/*
 * Combines the operation, chat and dismiss callbacks into one listener type.
 */
package com.elnoren.mobile.robot.ui;

public interface RobotListener extends OperationCallback,
        ChatCallback,
        DismissCallback {
}
