package events;

/** Members joined the chat group with this id (a course chat group too). */
public class MemberJoinedEvent {
    public final String groupId;

    public MemberJoinedEvent(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
