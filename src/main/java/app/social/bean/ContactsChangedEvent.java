package app.social.bean;

/** Posted on EventBus when the contact list changed; listeners reload. */
public class ContactsChangedEvent {
}
