package event;

/** The message list of this conversation changed and reloads. */
public class MessageListRefreshEvent {
    public final String conversationId;

    public MessageListRefreshEvent(String conversationId) {
        this.conversationId = conversationId;
    }
}
