/*
 * Wraps one chat message with two display flags that LiveChatItemView.bindTime reads: whether the
 * row shows a time, and whether the formatter treats it as the first time today.
 */
package com.elnoren.mobile.live;

import com.ndk.cxim.CXIMMessage;

import java.io.Serializable;

public class LiveChatMessage implements Serializable {

    private CXIMMessage cximMessage;
    /**
     * Both flags default to false, so a row shows no time until a caller sets them.
     */
    private boolean isShowTime = false;
    private boolean firstTimeToday = false;

    public CXIMMessage getCximMessage() {
        return cximMessage;
    }

    public boolean isFirstTimeToday() {
        return firstTimeToday;
    }

    public boolean isShowTime() {
        return isShowTime;
    }

    public void setCximMessage(CXIMMessage cximMessage) {
        this.cximMessage = cximMessage;
    }

    public void setFirstTimeToday(boolean firstTimeToday) {
        this.firstTimeToday = firstTimeToday;
    }

    public void setShowTime(boolean showTime) {
        isShowTime = showTime;
    }
}
