/*
 * Holds a conversation id, readable only through the public field since no getter exists.
 */
package app.chat.event;

public class ConversationDeleteEvent {
    public String id;

    public ConversationDeleteEvent(String id) {
        this.id = id;
    }
}
