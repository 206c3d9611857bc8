package events;

/** The user's code was changed in a web page; screens that show it reload. */
public class ChangeCodeEvent {
}
