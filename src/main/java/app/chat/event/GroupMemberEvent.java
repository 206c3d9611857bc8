/*
 * Pairs a group id with a member string; both can be changed after construction through setters,
 * and nothing here validates either.
 */
package app.chat.event;

public class GroupMemberEvent {
    public String groupId;// 群组id
    public String member;

    public GroupMemberEvent(String groupId, String member) {
        this.groupId = groupId;
        this.member = member;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMember() {
        return member;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMember(String member) {
        this.member = member;
    }
}
