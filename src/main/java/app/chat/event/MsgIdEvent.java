/*
 * Carries one message id string, returned unchanged by getMsgId.
 */
package app.chat.event;

public class MsgIdEvent {
    public String msgId;

    public MsgIdEvent(String messageId) {
        msgId = messageId;
    }

    public String getMsgId() {
        return msgId;
    }
}
