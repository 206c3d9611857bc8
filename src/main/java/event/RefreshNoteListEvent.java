package event;

/** Asks the note list to refresh. */
public class RefreshNoteListEvent {
}
