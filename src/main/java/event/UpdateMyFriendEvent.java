package event;

/** The user's friend list changed. */
public class UpdateMyFriendEvent {
}
