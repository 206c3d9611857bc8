/*
 * Declares one callback that takes a flag to show or hide a bottom view.
 */
package com.elnoren.mobile.chat.ui;

public interface ChoiceModeListener {
    void setBottomVisible(boolean visible);
}
