package event;

/** Contact persons finished loading; lists showing them reload. */
public class PersonLoadedEvent {
}
