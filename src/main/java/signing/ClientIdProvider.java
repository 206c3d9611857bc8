package signing;

/** Gives the client id a signed request carries (AccountTokenProvider reads it from the device info). */
public interface ClientIdProvider {
    String get();
}
