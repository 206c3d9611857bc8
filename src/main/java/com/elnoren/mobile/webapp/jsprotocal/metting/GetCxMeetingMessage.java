/*
 * Reports the current online lesson's identifiers to the web page. When a lesson channel is
 * active, the reply carries its uuid, its qrcode (the manager's third channel id), classId and
 * courseId. Otherwise the same four keys come back as empty strings, so the page always gets one
 * shape. The input value is ignored.
 */
package com.elnoren.mobile.webapp.jsprotocal.metting;

import android.app.Activity;

import app.book.ThrottleGate;

import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取超星会议信息
 */
@Protocol(name = "CLIENT_GET_CXMEETING_MESSAGE")
public class GetCxMeetingMessage extends BaseJsExecutor {
    public GetCxMeetingMessage(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        // A call rejected by the 1000 ms throttle gate returns with no callback, so the page can
        // be left without an answer.
        if (ThrottleGate.isThrottled(1000L)) return;


        if (LessonOnlineManager.getInstance(activity).hasActiveChannel()) {
            String classId = LessonOnlineManager.getInstance(activity).getClassId();
            String courseId = LessonOnlineManager.getInstance(activity).getCourseId();
            String qrcode = LessonOnlineManager.getInstance(activity).getChannelId3();
            String meetingInstanceId = LessonOnlineManager.getInstance(activity).getMeetingUuid();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uuid", meetingInstanceId);
                jsonObject.put("qrcode", qrcode);
                jsonObject.put("classId", classId);
                jsonObject.put("courseId", courseId);
            } catch (JSONException e) {
                // The exception is rethrown unchecked instead of being logged, so triggerCallback
                // is not reached when building the reply fails.
                throw new RuntimeException(e);
            }
            triggerCallback(jsonObject.toString());
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uuid", "");
                jsonObject.put("qrcode", "");
                jsonObject.put("classId", "");
                jsonObject.put("courseId", "");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            triggerCallback(jsonObject.toString());
        }
    }
}
