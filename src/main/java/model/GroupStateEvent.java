package model;

/**
 * A change of a chat group's state; type 1 means the group with groupId is gone for this user.
 */
public class GroupStateEvent {
    private final int type;
    private final String groupId;

    public GroupStateEvent(int type, String groupId) {
        this.type = type;
        this.groupId = groupId;
    }

    public int getType() {
        return type;
    }

    public String getGroupId() {
        return groupId;
    }
}
