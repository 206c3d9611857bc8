package com.elnoren.mobile.note.bean;

import com.elnoren.mobile.group.UserProfile;

/**
 * The signed-in user as a cooperative note's current user (puid, name and picture), kept with a note
 * cached for preloading so a copy saved under another account is told apart.
 */
public class UserInfo extends UserProfile {

    public UserInfo(String puid, String name, String pic) {
        setPuid(puid);
        setName(name);
        setPic(pic);
    }
}
