package event;

/** Asks the screen to reload all its data. */
public class ReloadEvent {
}
