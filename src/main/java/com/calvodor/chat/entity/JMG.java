/*
 * Group join message. parseNotifyMsg fills the group id, the total as groupUserCount, srcname as
 * inviter, the join value as invitees, time and sl.
 */
package com.calvodor.chat.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JMG extends ChatPushMsg{
    public static final String TYPE = "JMG";
    
    public String groupId = null;
    public int groupUserCount = 0;
    public String inviter = null;
    public String invitees = null;
    public long time = 0;
    
    public static JMG parseNotifyMsg(JSONObject json) throws JSONException {
        JMG result = new JMG();
        // Unlike the other keys, group uses strict getString, so a missing key throws
        // JSONException. An empty value reaches the isEmpty check below.
        result.groupId = json.getString("group");
        result.groupUserCount = json.optInt("total", 0);
        result.inviter = getString(json, "srcname");
        result.invitees = getString(json, "join");
        result.time = getLong(json, "time");
        // Read with getLong here, but ChatPushMsg.build overwrites it with getSl afterwards.
        result.sl = getLong(json, "sl");
        
        if (TextUtils.isEmpty(result.groupId)) {
            throw new IllegalArgumentException("group id was null.");
        }

        return result;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("JMG").append("[");
        sb.append("groupId=").append(groupId).append(", ");
        sb.append("gourpUserCount=").append(groupUserCount).append(", ");
        sb.append("inviter=").append(inviter).append(", ");
        sb.append("invitees=").append(invitees).append(", ");
        sb.append("time=").append(time);
        sb.append("]");
        return sb.toString();
    }
}
