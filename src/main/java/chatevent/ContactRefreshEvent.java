package chatevent;

/** Contacts finished loading; lists showing them reload. */
public class ContactRefreshEvent {
}
