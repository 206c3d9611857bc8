package event;

/** Attachments were sent (or failed) in this conversation. */
public class AttachmentSentEvent {
    public final String conversationId;

    public AttachmentSentEvent(String conversationId) {
        this.conversationId = conversationId;
    }
}
