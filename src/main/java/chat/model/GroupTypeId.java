/*
 * Pairs a group id with an integer type. Note that the constructor takes the type first.
 */
package chat.model;

public class GroupTypeId {

    public String groupId;

    public int type;

    public GroupTypeId(int type, String groupId) {
        this.type = type;
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getType() {
        return type;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
