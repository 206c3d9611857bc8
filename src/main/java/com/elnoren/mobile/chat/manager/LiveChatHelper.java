/*
 * Opens chat screens and reads or clears live-session values stored in shared preferences under
 * "sp_live_" keys. openChat picks CourseChatActivity when course info is given, else
 * ChattingActivity. openLiveChat makes the same choice from stored course JSON and takes the chat
 * target from the stored chat id, else the group id.
 */
package com.elnoren.mobile.chat.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.util.SharedPrefsUtils;

import app.content.GsonHolder;

public class LiveChatHelper {

    /**
     * Removes all five live keys, so getLiveInfo then returns "" and openLiveChat returns false
     * for that value.
     */
    public static void clearLiveInfo(Context context) {
        SharedPrefsUtils.remove(context, "sp_live_imgroup_id");
        SharedPrefsUtils.remove(context, "sp_live_chat_id");
        SharedPrefsUtils.remove(context, "sp_live_info");
        SharedPrefsUtils.remove(context, "sp_live_anchor_id");
        SharedPrefsUtils.remove(context, "sp_live_course_info");
    }

    public static String getLiveInfo(Context context) {
        return SharedPrefsUtils.getString6(context, "sp_live_info", "");
    }

    /**
     * A group target goes under "imGroupName", a user under "imUsername"; always returns true.
     */
    public static boolean openChat(Context context, String targetId, boolean isGroup, ChatCourseInfo chatCourseInfo) {
        Intent intent;
        if (chatCourseInfo != null) {
            intent = new Intent(context, CourseChatActivity.class);
            intent.putExtra("chatCourseInfo", chatCourseInfo);
        } else {
            intent = new Intent(context, ChattingActivity.class);
        }

        if (isGroup) {
            intent.putExtra("imGroupName", targetId);
        } else {
            intent.putExtra("imUsername", targetId);
        }
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK for Android to start an
        // activity from it.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    public static boolean openLiveChat(Context context, String liveInfo) {
        if (TextUtils.isEmpty(liveInfo)) {
            return false;
        }

        Intent intent = null;
        // If the stored course JSON parses to null, nothing is started and false is returned.
        String chatCourseInfo = SharedPrefsUtils.getString6(context, "sp_live_course_info", "");
        if (!TextUtils.isEmpty(chatCourseInfo)) {
            ChatCourseInfo course = GsonHolder.gson().fromJson(chatCourseInfo, ChatCourseInfo.class);
            if (course == null) {
                return false;
            }
            intent = new Intent(context, CourseChatActivity.class);
            intent.putExtra("chatCourseInfo", course);
        } else {
            intent = new Intent(context, ChattingActivity.class);
        }

        intent.putExtra("liveData", liveInfo);
        // The variable is reused for the chat id. A stored chat id wins over a group id; with
        // neither, nothing starts and false is returned.
        chatCourseInfo = SharedPrefsUtils.getString6(context, "sp_live_chat_id", "");
        if (!TextUtils.isEmpty(chatCourseInfo)) {
            intent.putExtra("imUsername", chatCourseInfo);
        } else {
            chatCourseInfo = SharedPrefsUtils.getString6(context, "sp_live_imgroup_id", "");
            if (TextUtils.isEmpty(chatCourseInfo)) {
                return false;
            }
            intent.putExtra("imGroupName", chatCourseInfo);
        }
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

}
