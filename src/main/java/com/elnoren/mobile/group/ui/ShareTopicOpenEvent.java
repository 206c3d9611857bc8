/*
 * Event object carrying a Topic to open and a fetchNew flag, readable as public fields or through
 * the getters.
 */
package com.elnoren.mobile.group.ui;

import com.elnoren.mobile.group.Topic;

public class ShareTopicOpenEvent {
    public Topic topic;
    public boolean fetchNew;

    public ShareTopicOpenEvent(Topic topic, boolean fetchNew) {
        this.topic = topic;
        this.fetchNew = fetchNew;
    }

    public Topic getTopic() {
        return topic;
    }

    public boolean getFetchNew() {
        return fetchNew;
    }
}
