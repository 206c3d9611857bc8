/*
 * Keeps process-wide static lists of groups whose notifications are off and of groups for push,
 * plus a receive-when-exited flag. Muting or unmuting a group changes the shared list and then
 * persists the whole list through ChatNotificationSettings for the IM user EMClient reports as
 * current. Push changes go to the Hyphenate push manager on a fresh background thread. Ignored
 * group ids live apart from these lists, in a per-user string set in SharedPreferences. The lists
 * are plain ArrayLists with no locking, and callers share and change the same objects.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.chat.ChatNotificationSettings;
import com.elnoren.mobile.chat.ConversationInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupPrefs {
    public static final String TAG = "ChatOptionUtil";
    public static List<String> groupsOfNotificationDisabled = new ArrayList<>();

    public static List<String> groupsForPush = new ArrayList<>();

    public static boolean receiveMsgWhenExit = true;

    /**
     * Push is updated only when the group was newly muted, so a repeat call for a muted id does
     * nothing.
     */
    public static void updateGroupNotification(Context context, String groupId, boolean apply) {
        if (addDisabledGroup(context, groupId)) {
            updatePushService(groupId);
        }
    }

    /**
     * Returns true only when the id was not yet listed; only then is the full list written for the
     * current user.
     */
    public static boolean addDisabledGroup(Context context, String groupId) {
        if (!groupsOfNotificationDisabled.contains(groupId)) {
            groupsOfNotificationDisabled.add(groupId);
            String communityId = EMClient.getInstance().getCurrentUser();
            ChatNotificationSettings.setGroupsOfNotificationDisabledNew(context, groupsOfNotificationDisabled, communityId);
            return true;
        } else {
            return false;
        }
    }

    public static void updatePushService(String groupId) {
        final List<String> groups = new ArrayList();
        groups.add(groupId);
        // The SDK call runs off the caller's thread. A HyphenateException is only printed, and
        // nothing reports completion back to the caller.
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                try {
                    EMClient.getInstance().pushManager().updatePushServiceForGroup(groups, true);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    public static void onConversationTap(Context context, ConversationInfo conversationInfo) {
        // Types 2 and 11 mute the conversation's group, type 1 goes to onPrivateChatSelected, and
        // any other type is ignored.
        if (conversationInfo.getType() != 2 && conversationInfo.getType() != 11) {
            if (conversationInfo.getType() == 1) {
                onPrivateChatSelected(context, conversationInfo.getId());
            }
        } else {
            addDisabledGroup(context, conversationInfo.getId());
        }
    }

    public static void onPrivateChatSelected(Context context, String conversationId) {
        // No action for this conversation type.
    }

    public static List<String> getDisabledGroups() {
        return groupsOfNotificationDisabled;
    }

    /**
     * The given list replaces the shared one by reference, so later adds and removes change the
     * caller's list object.
     */
    public static void setDisabledGroups(List<String> disabledGroupIds) {
        LogFacade.createWriter().getLogger().i(TAG, "setGroupsOfNotificationDisabled.." + disabledGroupIds);
        groupsOfNotificationDisabled = disabledGroupIds;
    }

    public static void setDisabledUsers(List<String> disabledUserIds) {
    }

    public static List<String> getGroupsForPush() {
        return groupsForPush;
    }

    public static boolean isReceiveMsgWhenExit() {
        return receiveMsgWhenExit;
    }

    public static void setReceiveMsgWhenExit(boolean receive) {
        receiveMsgWhenExit = receive;
    }

    public static void onChatRemoved(Context context, String chatId) {
    }

    /**
     * Persists the list even when the id was absent, whereas removeIgnoredChatGroup writes only
     * after an actual removal.
     */
    public static void removeDisabledGroup(Context context, String groupId) {
        groupsOfNotificationDisabled.remove(groupId);
        String communityId = EMClient.getInstance().getCurrentUser();
        ChatNotificationSettings.setGroupsOfNotificationDisabledNew(context, groupsOfNotificationDisabled, communityId);
    }

    public static void removeGroupFromPush(String groupId) {
        final List<String> groups = new ArrayList<>();
        groups.add(groupId);
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                try {
                    // Passes false where updatePushService passes true, for the same single-group
                    // list.
                    EMClient.getInstance().pushManager().updatePushServiceForGroup(groups, false);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /** Groups (type 1001 rows) of an ignored folder: their messages don't notify. Kept per IM account. */
    public static void addIgnoredGroup(Context context, String groupId) {
        // Stored under "ignored_groups" joined by "_" to the current user; see updateIgnored.
        updateIgnored(context, "ignored_groups", groupId, true);
    }

    public static void removeIgnoredGroup(Context context, String groupId) {
        updateIgnored(context, "ignored_groups", groupId, false);
    }

    /** Chat groups (type 1002 rows) of an ignored folder join the groups whose notifications are off. */
    public static void addIgnoredChatGroup(Context context, String groupId) {
        addDisabledGroup(context, groupId);
    }

    public static void removeIgnoredChatGroup(Context context, String groupId) {
        if (groupsOfNotificationDisabled.remove(groupId)) {
            ChatNotificationSettings.setGroupsOfNotificationDisabledNew(context, groupsOfNotificationDisabled,
                    EMClient.getInstance().getCurrentUser());
        }
    }

    /**
     * Reads the set stored under key + "_" + current user, e.g. "ignored_groups_u1" for user u1,
     * or a new empty set when none is saved.
     */
    public static java.util.Set<String> ignored(Context context, String key) {
        return context.getSharedPreferences(ChatNotificationSettings.PREF_NAME, Context.MODE_PRIVATE)
                .getStringSet(key + "_" + EMClient.getInstance().getCurrentUser(), new java.util.HashSet<String>());
    }

    public static void updateIgnored(Context context, String key, String id, boolean add) {
        // Copies the stored set, because the instance returned by getStringSet must not be changed
        // in place.
        java.util.Set<String> ids = new java.util.HashSet<>(ignored(context, key));
        // Writes only when add or remove actually changed the set, so adding a present id or
        // removing an absent one costs no write; apply saves asynchronously.
        if (add ? ids.add(id) : ids.remove(id)) {
            context.getSharedPreferences(ChatNotificationSettings.PREF_NAME, Context.MODE_PRIVATE).edit()
                    .putStringSet(key + "_" + EMClient.getInstance().getCurrentUser(), ids).apply();
        }
    }
}
