package event;

/** A message in this conversation was recalled. */
public class MessageRecalledEvent {
    public final String conversationId;

    public MessageRecalledEvent(String conversationId) {
        this.conversationId = conversationId;
    }
}
