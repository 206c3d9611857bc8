package event;

import com.elnoren.mobile.group.Group;

/** A group's settings were changed; carries the group as it now stands. */
public class GroupChangedEvent {
    public final Group group;

    public GroupChangedEvent(Group group) {
        this.group = group;
    }
}
