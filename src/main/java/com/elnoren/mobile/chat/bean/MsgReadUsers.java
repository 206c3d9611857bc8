package com.elnoren.mobile.chat.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The members a group message was sent to, each with the time they read it (0: not read yet). Kept on the message
 * as JSON (the list itself) and in ReadUsersCache.
 */
public class MsgReadUsers extends ArrayList<MsgReadUserInfo> {

    public int getReadUserCount() {
        return getReadUsers().size();
    }

    public List<MsgReadUserInfo> getReadUsers() {
        List<MsgReadUserInfo> out = new ArrayList<>();
        for (MsgReadUserInfo info : this) {
            if (info != null && info.getTime() > 0) {
                out.add(info);
            }
        }
        return out;
    }

    public List<String> getUnReadUserIds() {
        List<String> out = new ArrayList<>();
        for (MsgReadUserInfo info : this) {
            if (info != null && info.getTime() <= 0) {
                out.add(info.getFromUid());
            }
        }
        return out;
    }
}
