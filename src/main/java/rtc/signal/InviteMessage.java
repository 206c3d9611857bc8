/*
 * Call-signal invitation carrying the call type, with the action fixed to CALL_INVITE.
 */
package rtc.signal;

import com.elnoren.mobile.chat.rtc.base.EaseCallType;
import com.elnoren.mobile.chat.rtc.utils.EaseCallAction;

/**
 * 邀请消息
 */
public class InviteMessage extends CallMessage {
    public EaseCallType callType;
    public InviteMessage() {
        action = EaseCallAction.CALL_INVITE;
    }
}
