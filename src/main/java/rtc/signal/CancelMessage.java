/*
 * Call-signal cancel message with action CALL_CANCEL; notifyPeer defaults to true and forced
 * defaults to false.
 */
package rtc.signal;

import com.elnoren.mobile.chat.rtc.utils.EaseCallAction;

/**
 * 取消
 */
public class CancelMessage extends CallMessage {
    //是否通知对端
    public boolean notifyPeer = true;
    public boolean forced = false;

    public CancelMessage() {
        action = EaseCallAction.CALL_CANCEL;
    }
}
