package event;

/** A note upload changed state; lists redraw their upload marks. */
public class UploadNoteEvent {
}
