/*
 * Builds and recognizes the built-in course group, whose id is DEFAULT_GROUP_ID and whose top
 * value is 1. It also keeps one order integer per account in the course_group preferences, under
 * the key "<uid>_order".
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;

/**
 * 课程群组对象
 *
 */
public class CourseGroupHelper {

    public static final String DEFAULT_GROUP_ID = "-1000";

    public static final String PREF_NAME = "course_group";
    public static final String KEY_ORDER = "order";

    public static int getSavedOrder(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns -1 when nothing has been saved under the current account's uid.
        return preferences.getInt(AccountManager.getInstance().getAccount().getUid() + "_" + KEY_ORDER, -1);
    }

    public static boolean isCourseGroup(Group group) {
        // A group counts as the course group only when its id equals DEFAULT_GROUP_ID; its name
        // and other fields are not checked.
        return StringUtils3.isEqual(group.getId(), DEFAULT_GROUP_ID);
    }

    public static Group createCourseGroup() {
        Group group = new Group();
        group.setId(CourseGroupHelper.DEFAULT_GROUP_ID);
        group.setName("我的课程");
        group.setIsFolder(1);
        group.setList(new ArrayList<>());
        group.setTop(1); //1 表示默认排序第一
        return group;
    }

    public static void saveOrder(Context context, int order) {
        // Guest accounts are skipped, so nothing is stored for them.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String KEY = AccountManager.getInstance().getAccount().getUid() + "_" + KEY_ORDER;
        // commit blocks until the write finishes; its boolean result is ignored here.
        preferences.edit().putInt(KEY, order).commit();
    }
}
