/*
 * Single callback that RobotErrorView calls when its panel is clicked.
 */
package com.elnoren.mobile.robot.ui;

public interface DismissCallback {

    void onDismiss();
}
