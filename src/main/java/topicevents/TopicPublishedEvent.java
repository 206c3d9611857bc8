package topicevents;

/** Posted when a topic created from the attachment flow has been published. */
public class TopicPublishedEvent {
}
