/*
 * Declares callbacks for chat start, speed change, checked-state change and close.
 */
package com.elnoren.mobile.live;

public interface LiveChatListener {
    /*开始*/
    void onStart();

    /*速度变化*/
    void onSpeedChanged(String speed);

    /*选中状态变化*/
    void onCheckedChanged(boolean isChecked);

    /*关闭*/
    void onClose();
}
