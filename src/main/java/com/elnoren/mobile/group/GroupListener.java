package com.elnoren.mobile.group;

/**
 * Hears the changes GroupCacheManager hands out; a screen overrides only the calls it needs.
 */
public abstract class GroupListener {

    /** A group's data changed (joined, settings saved). */
    public void onGroupChanged(Group group) {
    }

    /** A group left the user's joined groups. */
    public void onGroupRemoved(Group group) {
    }

    /** A group changed on the screen named by from. */
    public void onGroupChanged(Group group, NotifyFrom from) {
    }
}
