package event;

/** Asks the draft list to reload from the database. */
public class NoticeDraftRefreshEvent {
}
