package chat;

/**
 * Posted on the EventBus when the viewer taps praise on a live; the chat sends the praise count.
 */
public class PraiseEvent {
}
