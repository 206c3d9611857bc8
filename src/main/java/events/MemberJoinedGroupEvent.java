package events;

/** Members joined the chat group with this id. */
public class MemberJoinedGroupEvent {
    public final String groupId;

    public MemberJoinedGroupEvent(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
