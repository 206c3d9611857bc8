package event;

/** Asks the live chat to refresh. */
public class RefreshChatEvent {
}
