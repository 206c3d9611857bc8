/*
 * Wraps one Topic so it can be passed as a single object; it has a getter only.
 */
package app.event2;

import com.elnoren.mobile.group.Topic;

/**
 * 用于传递帖子信息
 *
 */
public class TopicHolder {

    public Topic topic;

    public TopicHolder(Topic topic) {
        this.topic = topic;
    }

    public Topic getTopic() {
        return topic;
    }
}
