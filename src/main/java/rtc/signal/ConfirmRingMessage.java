/*
 * Call-signal ring confirmation with action CALL_CONFIRM_RING; the boxed ringing flag starts null.
 */
package rtc.signal;

import com.elnoren.mobile.chat.rtc.utils.EaseCallAction;

/**
 * 确认响铃
 */
public class ConfirmRingMessage extends CallMessage {

    public Boolean ringing;
    public ConfirmRingMessage() {
        action = EaseCallAction.CALL_CONFIRM_RING;
    }
}
