package topicevents;

import com.elnoren.mobile.group.Topic;

/** Posted when a topic has been deleted from its body screen; the topic lists drop it. */
public class TopicDeletedEvent {

    private final Topic topic;

    public TopicDeletedEvent(Topic topic) {
        this.topic = topic;
    }

    public Topic getTopic() {
        return topic;
    }
}
