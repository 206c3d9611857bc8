/*
 * Callback with two delivery points: one for a plain group list, the other for groups together
 * with their topics, topic folders and tag groups.
 */
package app.listener;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;

import java.util.List;

public interface GroupCallback {
    void onGroupsLoaded(List<Group> groups);

    void onGroupTopicsLoaded(List<Group> groups,
                             List<Topic> topics,
                             List<TopicFolder> folders,
                             List<Group> tagGroups);
}
