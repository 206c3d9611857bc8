package events;

/** The message icon was double-tapped; the message lists scroll to the next unread. */
public class ClearMessageEvent {
}
