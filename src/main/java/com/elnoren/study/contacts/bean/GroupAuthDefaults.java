/*
 * Holds mutable static settings for the group picker, read and changed through class fields rather
 * than instances. Fields without an initializer start at Java defaults of false, 0 or null, so
 * flags such as chooseAllEnabled start off, and secondAuthList and groupTitle are null until
 * assigned. Every field is shared process-wide, so a value set by one caller is what every later
 * reader sees.
 */
package com.elnoren.study.contacts.bean;

import java.util.List;

public class GroupAuthDefaults {
    public static int maxSelectCount = 0;
    public static boolean showAllDept = true;


    public static boolean chooseAllEnabled;
    public static boolean chooseCataEnabled = true;
    public static boolean chooseStructEnabled;
    public static boolean chooseUnitEnabled = true;
    public static boolean chooseTeamEnabled;
    public static boolean chooseContactEnabled = true;
    public static String myGroupTitle = "我的小组";
    public static String manageCourseTitle = "管理的课程";
    public static boolean showDeptEnabled;
    public static boolean multipleEnabled = true;
    public static boolean showPersonEnabled;
    public static boolean showContactsEnabled;
    public static boolean allowEmptySelect;
    public static boolean hideSelfEnabled;
    public static boolean readOnly;
    public static boolean allowExternal;
    public static boolean allowRemove;
    public static boolean showUnitSwitch = true;

    public static boolean showMyGroup = true;
    public static boolean showOrgStruct = true;

    public static boolean showChatGroup = false;
    public static boolean showFriendList = true;
    public static boolean showTeamEnabled;
    public static boolean showStructEnabled = true;
    public static boolean chooseCourseEnabled;
    public static boolean showManageCourse;


    public static int selectionMode = 0;
    public static int sortType = 0;
    public static int displayLevel;
    public static String defaultFid = "3000";
    public static List<SecondAuths> secondAuthList;
    public static boolean needLogin;
    public static String myChatTitle = "我的群聊";
    public static String groupTitle;
    /**
     * Starts at 1, while pageIndex in OrgAuthDefaults starts at 0.
     */
    public static int pageIndex = 1;
    public static int maxPageCount = 0;
}
