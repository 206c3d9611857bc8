package chat;

/**
 * Posted on the EventBus when a live stream (or voice live) is started; open voice recorders
 * pause on it.
 */
public class StreamStartedEvent {
}
