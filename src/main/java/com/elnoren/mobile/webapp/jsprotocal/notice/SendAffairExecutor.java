/*
 * Handles a page request to share attachments into a chat. An optional "extraInfo" object first
 * posts live-status events and may end the request there; otherwise the "message" array is parsed
 * into Attachment objects. If this activity was started for a result by a chat or online-lesson
 * screen, the attachments go back as the result and the activity finishes. Otherwise the target is
 * a course chat or a plain chat chosen from "courseChatInfo" or "chatid", and the attachments are
 * either sent directly or handed to a newly started chat screen; any exception is printed and ends
 * the request.
 */
package com.elnoren.mobile.webapp.jsprotocal.notice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.AttachmentMessageSender;
import com.elnoren.mobile.chat.manager.ChatCmdManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;

import app.chat.event.LiveEvent;
import app.content.GsonHolder;
import event.RefreshEvent2;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SEND_AFFAIR")
public class SendAffairExecutor extends BaseJsExecutor {

    public SendAffairExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String jsValue) {
        // An empty payload is ignored without any reply.
        if (!StringUtils3.isEmpty(jsValue)) {
            try {
                JSONObject json = new JSONObject(jsValue);
                Gson gson = GsonHolder.gson();
                Type type = new TypeToken<ArrayList<Attachment>>() {}.getType();
                JSONObject extraInfo = json.optJSONObject("extraInfo");
                if (extraInfo != null) {
                    // Missing fields read as 0. A LiveEvent is always posted, status 1 or 2 also
                    // posts a refresh event, and status 0 or 2 or sendMessage 1 stops here. For
                    // example, status 1 with sendMessage 0 posts both events and goes on to the
                    // attachments, while an extraInfo without "status" posts only the LiveEvent
                    // and returns.
                    int status = extraInfo.optInt("status");
                    int sendMessage = extraInfo.optInt("sendMessage");
                    EventBus.getDefault().post(new LiveEvent(status));
                    if (status == 1 || status == 2) {
                        EventBus.getDefault().post(new RefreshEvent2());
                    }
                    if (status == 0 || status == 2 || sendMessage == 1) {
                        return;
                    }


                }
                // The payload must carry a "message" array; without one this line throws and the
                // catch below ends the request.
                ArrayList<Attachment> attachments = gson.fromJson(json.optJSONArray("message").toString(), type);
                // When "openChatView" is absent it counts as true.
                boolean openChatView = json.optBoolean("openChatView", true);
                ComponentName callerName;
                Class<?> callingClass;
                // getCallingActivity is non-null only when this activity was started for a result.
                // isAssignableFrom also matches subclasses of either screen. A class name that
                // cannot be loaded throws, and the catch below ends the request.
                if (openChatView && (callerName = activity.getCallingActivity()) != null && (ChattingActivity.class.isAssignableFrom(callingClass = Class.forName(callerName.getClassName())) || LesssonOnlineActivitySw.class.isAssignableFrom(callingClass))) {
                    Intent intent = new Intent();
                    if (attachments != null) {
                        intent.putParcelableArrayListExtra("attachmentList", attachments);
                    }
                    // The caller receives the list under "attachmentList"; finishing returns
                    // control to it.
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                    return;
                }

                // The launching intent's type, defaulting to 0, is forwarded unchanged to the chat
                // screen.
                int sourceType = activity.getIntent().getIntExtra(CommonConstants.EXTRA_TYPE, 0);
                Intent chatIntent = null;
                String chatId = json.optString("chatid");
                JSONObject courseChatInfoJson = json.optJSONObject("courseChatInfo");
                ChatCourseInfo chatCourseInfo = courseChatInfoJson != null ? gson.fromJson(courseChatInfoJson.toString(), ChatCourseInfo.class) : null;
                // Course info with a non-empty chat id takes precedence over "chatid", which is
                // still used as the group name when given and is otherwise filled from the course
                // info.
                if (chatCourseInfo != null && !StringUtils3.isEmpty(chatCourseInfo.getChatid())) {
                    chatIntent = new Intent(getActivity(), CourseChatActivity.class);
                    chatIntent.putExtra("chatCourseInfo", chatCourseInfo);
                    if (StringUtils3.isEmpty(chatId)) {
                        chatId = chatCourseInfo.getChatid();
                    }
                    chatIntent.putExtra("imGroupName", chatId);
                } else if (!StringUtils3.isEmpty(chatId)) {
                    chatIntent = new Intent(getActivity(), ChattingActivity.class);
                    // Ids shorter than 13 characters are passed as a user name and longer ones as
                    // a group name. For example, a 10-character id goes into "imUsername" and a
                    // 15-character id goes into "imGroupName".
                    if (chatId.length() < 13) {
                        chatIntent.putExtra("imUsername", chatId);
                    } else {
                        chatIntent.putExtra("imGroupName", chatId);
                    }
                } else {
                    // With neither a course chat nor a chat id there is no target, so nothing is
                    // sent or opened.
                    return;
                }
                if (attachments != null) {
                    for (Attachment attachment : attachments) {
                        AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                        // An open-chat command is sent once for each attachment of this course
                        // type, so two such attachments send it twice. chatCourseInfo is null when
                        // the target came from "chatid" alone.
                        if (attChatCourse != null && attChatCourse.getType() == 5) {
                            ChatCmdManager.getInstance(getActivity()).sendOpenChatCmd(chatId, true, chatCourseInfo);
                        }
                    }
                }
                // With openChatView false the attachments are sent directly and no screen opens.
                // If attachments is null, this branch is skipped and the chat screen still opens.
                if (!openChatView && attachments != null) {
                    new AttachmentMessageSender(activity).sendAttachments(chatId, true, attachments);
                    return;
                }
                // The chat screen receives the source type and chat mode, plus the attachments
                // when there are any.
                chatIntent.putExtra(CommonConstants.EXTRA_TYPE, sourceType);
                chatIntent.putExtra(CommonConstants.EXTRA_MODE, CommonConstants.MODE_CHAT);
                if (attachments != null) {
                    chatIntent.putParcelableArrayListExtra("attachmentList", attachments);
                }
                activity.startActivity(chatIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
