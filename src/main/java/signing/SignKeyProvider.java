package signing;

/** Gives the key a request is signed with (AccountSessionProvider reads it from the device info). */
public interface SignKeyProvider {
    String get();
}
