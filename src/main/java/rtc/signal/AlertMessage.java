/*
 * Call-signal message whose constructor fixes the action to CALL_ALERT.
 */
package rtc.signal;

import com.elnoren.mobile.chat.rtc.utils.EaseCallAction;

/**
 *
 * call响铃消息
 */
public class AlertMessage extends CallMessage {
    public AlertMessage() {
        action = EaseCallAction.CALL_ALERT;
    }
}
