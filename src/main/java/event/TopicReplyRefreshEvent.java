package event;

/** Asks the topic page to reload its replies from the start. */
public class TopicReplyRefreshEvent {
}
