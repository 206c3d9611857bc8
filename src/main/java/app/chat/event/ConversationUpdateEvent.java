/*
 * Fieldless marker type; an instance carries no data beyond its class.
 */
package app.chat.event;

public class ConversationUpdateEvent {
    public ConversationUpdateEvent() {
    }
}
