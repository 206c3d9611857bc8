package events;

/** A reply was posted to the open topic. */
public class ReplyPostedEvent {
}
