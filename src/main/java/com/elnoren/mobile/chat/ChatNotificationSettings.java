/*
 * Stores lists of group and user ids as comma-joined strings in a key-value cache, with getters
 * that split them back into lists. Groups are kept under one shared key and, separately, under a
 * key per uid, while users have a single key. Each setter replaces the whole stored string, so
 * callers must read the list, change it and write the full list back.
 */
package com.elnoren.mobile.chat;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;

import java.util.ArrayList;
import java.util.List;

import app.database.CacheStore;

public class ChatNotificationSettings extends CacheStore {
    public static final String PREF_NAME = "ChatSharedPreferences";

    public static List<String> getGroupsOfNotificationDisabled(Context context) {
        LogFacade.createWriter().t().i(PREF_NAME, "getGroupsOfNotificationDisabled...");
        String idString = getString(context, "GroupsOfNotificationDisabled", "");
        return splitIds(idString);
    }
    public static List<String> getGroupsOfNotificationDisabledNew(Context context, String uid) {
        LogFacade.createWriter().t().i(PREF_NAME, uid +
                "getGroupsOfNotificationDisabledNew...");
        // The uid is appended to the key with no separator, so uid "42" reads key
        // "GroupsOfNotificationDisabledNew42", and a null uid gives the suffix "null".
        String idString = getString(context, "GroupsOfNotificationDisabledNew"+uid, "");
        return splitIds(idString);
    }

    public static List<String> getUsersOfNotificationDisabled(Context context) {
        String idString = getString(context, "UsersOfNotificationDisabled", "");
        return splitIds(idString);
    }

    /**
     * Example: ["a", "b"] becomes "a,b"; a null or empty list becomes "", which splits back to an
     * empty list.
     */
    public static String joinIds(List<String> ids) {
        if (ids == null || ids.isEmpty()) return "";
        StringBuilder builder = new StringBuilder();
        for (String id : ids) {
            builder.append(id).append(",");
        }
        // Removes the trailing comma left by the loop; the early return above keeps this from
        // running on an empty builder.
        return builder.deleteCharAt(builder.length() - 1).toString();
    }

    public static void setGroupsOfNotificationDisabled(Context context, List<String> ids) {
        LogFacade.createWriter().t().i(PREF_NAME, "setGroupsOfNotificationDisabled..." + ids);
        String idString = joinIds(ids);
        putString(context, "GroupsOfNotificationDisabled", idString);
    }
    public static void setGroupsOfNotificationDisabledNew(Context context, List<String> ids, String uid) {
        LogFacade.createWriter().t().i(PREF_NAME, uid+"setGroupsOfNotificationDisabledNew..." + ids);
        String idString = joinIds(ids);
        putString(context, "GroupsOfNotificationDisabledNew" + uid, idString);
    }

    public static void setUsersOfNotificationDisabled(Context context, List<String> ids) {
        String idString = joinIds(ids);
        putString(context, "UsersOfNotificationDisabled", idString);
    }

    /**
     * Empty pieces are dropped, so "a,,b" gives ["a", "b"] and "" gives an empty list; duplicates
     * are kept, an id containing a comma comes back as two ids, and a null argument throws
     * NullPointerException.
     */
    public static List<String> splitIds(String strs) {
        String[] split = strs.split(",");
        List<String> ids = new ArrayList<>();
        for (String id : split) {
            if (!TextUtils.isEmpty(id))
                ids.add(id);
        }
        return ids;
    }
}
