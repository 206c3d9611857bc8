package events;

/** Members joined the course chat group with this id. */
public class MemberJoinedEvent {
    public final String groupId;

    public MemberJoinedEvent(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
