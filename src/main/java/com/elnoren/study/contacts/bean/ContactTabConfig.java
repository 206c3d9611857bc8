/*
 * Holds process-wide mutable state for a contact tab as public static fields: titles, visibility
 * and mode flags, counters, and paging and sort settings. All readers and writers in the process
 * share every field, and each keeps its value until code assigns it again, so a value set on one
 * screen carries into the next.
 */
package com.elnoren.study.contacts.bean;

import java.util.List;

public class ContactTabConfig {

    public static boolean allowInvite = false;
    public static String myGroupTitle = "我的小组";
    public static String myChatTitle = "我的群聊";
    public static String managedCourseTitle = "管理的课程";
    public static boolean visible = true;
    public static boolean collapsed = false;
    public static boolean locked = false;
    public static boolean showBadge = true;
    public static int unreadCount = 0;
    public static boolean selectAllMode = false;
    public static boolean chatEnabled = true;
    public static boolean searchActive = false;
    public static boolean editMode = false;
    public static int selectedCount = 0;
    public static boolean myGroupVisible = true;
    public static String defaultGroupId = "1000";
    public static int currentTab = 1;
    /**
     * Stays null until some caller assigns a list, so readers must check for null before
     * iterating.
     */
    public static List<SecondAuths> secondAuthList = null;
    public static boolean firstLoad = true;
    public static boolean hasMore = false;
    public static int pageIndex = 0;
    public static boolean refreshing = false;
    public static boolean loadingMore = false;
    public static boolean errorShown = false;
    public static boolean pinned = false;
    public static boolean muted = false;
    public static boolean dirty = false;
    public static int retryCount = 0;
    public static boolean syncPending = false;
    public static boolean filterApplied = false;
    public static int sortOrder = 0;
    public static boolean sortAscending = true;
    public static String lastKeyword = null;
    public static boolean showEmpty = true;
    public static boolean showHeader = true;
    public static boolean notifyEnabled = true;
    public static boolean courseTabVisible = true;

}
