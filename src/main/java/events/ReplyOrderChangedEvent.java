package events;

/** The open topic's replies are now shown in another order. */
public class ReplyOrderChangedEvent {
}
