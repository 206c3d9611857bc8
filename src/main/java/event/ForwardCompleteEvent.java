package event;

/** A forward finished; the selector screens close. */
public class ForwardCompleteEvent {
}
