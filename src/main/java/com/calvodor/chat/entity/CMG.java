/*
 * Group push message parsed from JSON into public fields: group id and name, member total, time,
 * sender name, description, and the mask value in remindStatus. parseNotifyMsg reads every key
 * through the ChatPushMsg helpers, so missing keys become empty strings or 0. Unlike the other
 * group parsers, it makes no group id check.
 */
package com.calvodor.chat.entity;

import org.json.JSONObject;

public class CMG extends ChatPushMsg {
    public static final String TYPE = "CMG";
    
    public String groupId;
    public String groupName;
    public int groupUserCounts;
    public long time;
    public String sender;
    public String groupDescription;
    /**
     * The -1 default is replaced by 0 when parseNotifyMsg finds no mask key.
     */
    public int remindStatus = -1;
    
    public static CMG parseNotifyMsg(JSONObject json) {
        CMG result = new CMG();
        result.groupId = getString(json, "group");
        result.groupName = getString(json, "gname");
        result.groupUserCounts = getInt(json, "total");
        result.time = getLong(json, "time");
        result.sender = getString(json, "srcname");
        result.groupDescription = getString(json, "descri");
        result.remindStatus = getInt(json, "mask");
        result.sl = getSl(json);
        return result;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        // Leaves out remindStatus, sl and chatId.
        StringBuffer sb = new StringBuffer();
        sb.append("CMG").append("[");
        sb.append("groupId=").append(groupId).append(", ");
        sb.append("groupName=").append(groupName).append(", ");
        sb.append("groupUserCounts=").append(groupUserCounts).append(", ");
        sb.append("time=").append(time).append(", ");
        sb.append("sender=").append(sender).append(", ");
        sb.append("groupDescription=").append(groupDescription);
        sb.append("]");
        return sb.toString();
    }
}
