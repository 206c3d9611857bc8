/*
 * Carries a message id, returned unchanged by getMsgId.
 */
package app.chat.event;

public class PlayNextVoiceEvent {

    public String msgId;

    public PlayNextVoiceEvent(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }
}
