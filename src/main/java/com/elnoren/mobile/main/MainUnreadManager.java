package com.elnoren.mobile.main;

/**
 * The count behind the main tabs' unread badge: note's dynamic list clears it once the user's own new
 * note has been uploaded.
 */
public class MainUnreadManager {
    private static final MainUnreadManager INSTANCE = new MainUnreadManager();
    private int unreadCount;

    public static MainUnreadManager getInstance() {
        return INSTANCE;
    }

    public boolean hasUnread() {
        return unreadCount > 0;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
