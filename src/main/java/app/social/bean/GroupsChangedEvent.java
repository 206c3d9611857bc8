package app.social.bean;

/** Posted on EventBus when the user's contact groups changed; listeners reload. */
public class GroupsChangedEvent {
}
