/*
 * Implements every LiveChatListener callback with an empty body, so subclasses override only what
 * they need.
 */
package com.elnoren.mobile.live;

public class NoOpLiveChatListener implements LiveChatListener {
    @Override
    public void onStart() {

    }

    @Override
    public void onSpeedChanged(String speed) {

    }

    @Override
    public void onCheckedChanged(boolean isChecked) {

    }

    @Override
    public void onClose() {

    }
}
