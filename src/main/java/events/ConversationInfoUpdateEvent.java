package events;

/** Conversation names or pictures changed; lists showing them redraw. */
public class ConversationInfoUpdateEvent {
}
