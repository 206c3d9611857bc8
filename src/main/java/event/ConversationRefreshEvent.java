package event;

/** Asks the conversation list to reload. */
public class ConversationRefreshEvent {
}
