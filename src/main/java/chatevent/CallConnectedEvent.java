package chatevent;

/** The other side accepted the call. */
public class CallConnectedEvent {
}
