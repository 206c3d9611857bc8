/*
 * Group push message holding only a group id and sl. parseNotifyMsg throws
 * IllegalArgumentException for a missing or empty group.
 */
package com.calvodor.chat.entity;

import android.text.TextUtils;

import org.json.JSONObject;

public class GUP extends ChatPushMsg {
    public static final String TYPE = "GUP";
    
    public String groupId;
    
    public static GUP parseNotifyMsg(JSONObject json) {
        GUP result = new GUP();
        result.groupId = getString(json, "group");
        
        if (TextUtils.isEmpty(result.groupId)) {
            throw new IllegalArgumentException("group id was null.");
        }
        
        // Read only once the group check passes. build then reads sl again in any case.
        result.sl = getSl(json);

        return result;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("GUP").append("[");
        sb.append("groupId=").append(groupId);
        sb.append("]");
        return sb.toString();
    }
}
