/*
 * Carries a single conversation id, exposed both as a public field and through its getter.
 */
package app.chat.event;

public class ConversationIdEvent {
    public String conversationId;

    public ConversationIdEvent(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
