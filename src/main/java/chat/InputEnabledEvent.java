package chat;

/**
 * Posted on the EventBus when the live chat's speaking state changes, so the screens re-read
 * whether input is allowed.
 */
public class InputEnabledEvent {
}
