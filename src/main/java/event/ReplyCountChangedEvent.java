package event;

/** The reply count of a topic changed. */
public class ReplyCountChangedEvent {
}
