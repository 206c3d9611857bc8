package chat;

/**
 * Posted on the EventBus when the live screen wants the chat's open panel (emoji, input) closed.
 */
public class ClosePanelEvent {
}
