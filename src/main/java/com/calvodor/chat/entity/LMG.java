/*
 * Group leave message. parseNotifyMsg copies group, total, srcname, leave, ltype, time and sl into
 * fields and rejects an empty group id.
 */
package com.calvodor.chat.entity;

import android.text.TextUtils;

import org.json.JSONObject;

public class LMG extends ChatPushMsg {
    public static final String TYPE = "LMG";
    
    public String groupId = null;
    public int groupUserCount = 0;
    /**
     * Package-private and filled from srcname. It is shown only through toString.
     */
    String opeUser = null;
    public String leaver = null;
    public long time = 0;
    /**
     * Starts at -1, but parseNotifyMsg sets 0 when ltype is absent. So -1 appears only on an
     * object built without parsing.
     */
    public int leaveType = -1;
    
    public static LMG parseNotifyMsg(JSONObject json) {
        LMG result = new LMG();
        result.groupId = getString(json, "group");
        result.groupUserCount = getInt(json, "total");
        result.opeUser = getString(json, "srcname");
        result.leaver = getString(json, "leave");
        result.leaveType = getInt(json, "ltype");
        result.time = getLong(json, "time");
        result.sl = getSl(json);
        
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
        // Unlike GMG and CMG, it includes the package-private opeUser and leaveType.
        StringBuffer sb = new StringBuffer();
        sb.append("LMG").append("[");
        sb.append("groupId=").append(groupId).append(", ");
        sb.append("groupUserCount=").append(groupUserCount).append(", ");
        sb.append("opeUser=").append(opeUser).append(", ");
        sb.append("leaver=").append(leaver).append(", ");
        sb.append("leaveType=").append(leaveType).append(", ");
        sb.append("time=").append(time);
        sb.append("]");
        return sb.toString();
    }
}
