package events;

import com.elnoren.mobile.group.TopicTagsInfo;
import java.util.List;

/** The labels of the open topic's group changed to these. */
public class TopicLabelEvent {
    public final List<TopicTagsInfo> tags;

    public TopicLabelEvent(List<TopicTagsInfo> tags) {
        this.tags = tags;
    }
}
