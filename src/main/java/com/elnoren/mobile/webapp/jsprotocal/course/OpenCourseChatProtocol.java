/*
 * Opens a course group chat from a web page. The courseChatInfo object in the JSON parameters is
 * turned into a ChatCourseInfo by Gson and passed to CourseChatActivity, with its chat id as the
 * group name and an optional loadTimestamp as the first message time. Missing or unparsable input
 * ends the call without opening anything.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;
import android.content.Intent;

import app.content.GsonHolder;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

/** 打开班级群聊天 */
@Protocol(name = "CLIENT_OPEN_COURSE_CHAT")
public class OpenCourseChatProtocol extends BaseJsExecutor {

    public OpenCourseChatProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) return;
        try {
            JSONObject jsonObject = new JSONObject(params);
            // optJSONObject gives null when the key is missing or is not an object, which leaves
            // chatCourseInfo null and returns below.
            JSONObject jsonObject1 = jsonObject.optJSONObject("courseChatInfo");
            ChatCourseInfo chatCourseInfo = null;
            if (jsonObject1 != null) {
                chatCourseInfo = GsonHolder.gson().fromJson(jsonObject1.toString(), ChatCourseInfo.class);
            }
            if (chatCourseInfo == null) return;
            Intent intent = new Intent(getActivity(), CourseChatActivity.class);
            intent.putExtra("chatCourseInfo", chatCourseInfo);
            intent.putExtra("imGroupName", chatCourseInfo.getChatid());
            // A missing, zero or negative loadTimestamp adds no firstMsgTime extra; for example 0
            // is skipped and any positive value is passed as is.
            long loadTimestamp = jsonObject.optLong("loadTimestamp", 0);
            if(loadTimestamp > 0) {
                intent.putExtra("firstMsgTime", loadTimestamp);
            }
            intent.putExtra(CommonConstants.CHAT_EXTRA_KEY, CommonConstants.CHAT_EXTRA_VALUE);
            activity.startActivity(intent);
        } catch (Exception e) {
            // JSON syntax errors and Gson conversion errors are printed and swallowed, and no chat
            // screen opens.
            e.printStackTrace();
        }
    }
}
