package chatevent;

/** The message with this id was deleted. */
public class MessageDeleteEvent {
    public final String msgId;

    public MessageDeleteEvent(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }
}
