/*
 * Holds mutable static settings for the organization picker. It parallels GroupAuthDefaults but
 * keeps its own copies, so changing one class leaves the other's values untouched. It adds
 * orgStructTitle and defaultLevel, uses a different defaultFid, and has no groupTitle. Fields
 * without an initializer start at Java defaults, so defaultLevel, displayLevel and pageIndex are 0
 * and secondAuthList is null until assigned.
 */
package com.elnoren.study.contacts.bean;

import java.util.List;

public class OrgAuthDefaults {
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
    public static String orgStructTitle = "组织架构";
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
    public static int defaultLevel;
    public static int displayLevel;
    public static String defaultFid = "5000";
    public static List<SecondAuths> secondAuthList;
    public static boolean needLogin;
    public static String myChatTitle = "我的群聊";
    /**
     * Starts at 0 here, while GroupAuthDefaults starts pageIndex at 1, so the two pickers begin
     * paging from different values.
     */
    public static int pageIndex;
    public static int maxPageCount = 0;
}
