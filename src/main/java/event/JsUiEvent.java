package event;

/** Asks the topic page to refresh its web UI. */
public class JsUiEvent {
}
