/*
 * Wraps an EMGroup and copies its fields on first read. Each getter reads the group again while
 * its cache is still in its empty state and emGroup is non-null. Empty means null for strings,
 * null or empty for lists, an empty name, or a count of zero or less.
 */
package chat.model;

import android.text.TextUtils;

import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupWrapper {

    public EMGroup emGroup;

    /* cached data */
    public int memberCount = -1;
    public List<String> admins;
    public List<String> members;
    public String owner;
    public String groupId, groupName;
    public ChatGroupInfo groupInfo;
    public String description;


    public GroupWrapper(EMGroup emGroup) {
        this.emGroup = emGroup;
    }

    /**
     * Returns a copy, so changes made by callers do not reach the cache.
     */
    public List<String> getAdmins() {
        if (admins == null || admins.isEmpty()) {
            if (emGroup != null) {
                admins = emGroup.getAdminList();
            }
        }
        return new ArrayList<>(admins);
    }

    /**
     * Parsed once from the group description and reused afterwards.
     */
    public ChatGroupInfo getGroupInfo() {
        if (groupInfo == null) {
            groupInfo = new ChatGroupInfo();
            groupInfo.setFromEmGroup(emGroup);
        }
        return groupInfo;
    }

    public String getDescription() {
        if (description == null) {
            if (emGroup != null) {
                description = emGroup.getDescription();
            }
        }
        return description;
    }

    public EMGroup getEmGroup() {
        return emGroup;
    }

    public String getGroupId() {
        if (groupId == null) {
            if (emGroup != null) {
                groupId = emGroup.getGroupId();
            }
        }
        return groupId;
    }

    public String getGroupName() {
        if (TextUtils.isEmpty(groupName)) {
            if (emGroup != null) {
                groupName = emGroup.getGroupName();
            }
        }
        return groupName;
    }

    /**
     * Not cached, so emGroup must be non-null here.
     */
    public int getMaxUserCount() {
        return emGroup.getMaxUserCount();
    }

    public int getMemberCount() {
        if (memberCount <= 0) {
            if (emGroup != null) {
                memberCount = emGroup.getMemberCount();
            }
        }
        return memberCount;
    }

    /**
     * Returns an empty list when no member list is available, and a copy otherwise.
     */
    public List<String> getMembers() {
        if (members == null || members.isEmpty()) {
            if (emGroup != null) {
                members = emGroup.getMembers();
            }
        }
        return members == null ? new ArrayList<String>() : new ArrayList<>(members);
    }

    public String getOwner() {
        if (owner == null) {
            if (emGroup != null) {
                owner = emGroup.getOwner();
            }
        }
        return owner;
    }
}
