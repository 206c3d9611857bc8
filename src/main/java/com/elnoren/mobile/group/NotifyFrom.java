package com.elnoren.mobile.group;

/**
 * Which screen sent a group/topic change, so a listener can skip the changes it made itself.
 */
public enum NotifyFrom {
    GROUPINFO,
    TOPICLIST,
    TOPICBODY
}
