/*
 * Call-signal message naming the confirmed callee in calleeId, with action CALL_CONFIRM_CALLEE.
 */
package rtc.signal;

import com.elnoren.mobile.chat.rtc.utils.EaseCallAction;

/**
 * 确认接手
 */
public class ConfirmCalleeMessage extends CallMessage {
    public String calleeId;
    public ConfirmCalleeMessage() {
        action = EaseCallAction.CALL_CONFIRM_CALLEE;
    }
}
