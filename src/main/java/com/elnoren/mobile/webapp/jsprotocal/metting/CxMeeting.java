/*
 * Opens an online meeting from a web page's JSON request and tells the page when an event arrives
 * for that room's channel. execute stores meetingRoomId in a field. It then starts a fully
 * configured online lesson when meetData is present, or otherwise starts a meeting using only the
 * room and chat ids. The constructor registers with the default EventBus and destory unregisters,
 * so each instance must be destroyed to stop receiving events.
 */
package com.elnoren.mobile.webapp.jsprotocal.metting;

import android.app.Activity;
import android.text.TextUtils;

import app.book.ThrottleGate;
import app.event.ChannelEvent;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferenceys.MeetingUtils;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_CXMEETING")
public class CxMeeting extends BaseJsExecutor {
    /**
     * Room id from the most recent execute call. dealEvent matches events against it, and the
     * active-channel check compares it with the running lesson.
     */
    public String meetingRoomId;

    public CxMeeting(Activity activity, WebClient webClient) {
        super(activity, webClient);
        // This registration is paired with the unregister call in destory; without that call the
        // bus would keep delivering events to this instance.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread. Only an event whose channel equals meetingRoomId triggers the
     * {"status":1} callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealEvent(ChannelEvent event) {
        if (TextUtils.equals(event.getChannel(), meetingRoomId)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", 1);
                triggerCallback(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void destory() {
        super.destory();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void execute(String value) {
        // An empty value, or a call the throttle gate rejects within its 1000 ms window, returns
        // without doing anything.
        if (TextUtils.isEmpty(value)) return;
        if (ThrottleGate.isThrottled(1000L)) return;

        try {
            JSONObject jsonObject = new JSONObject(value);
            meetingRoomId = jsonObject.optString("meetingRoomId");
            String chatRoomId = jsonObject.optString("chatRoomId");

            // Defaults when keys are absent: hosterLimit 10000, both compare limits 500, and the
            // audio, video and screen states 0.
            int hosterLimit = jsonObject.optInt("hosterLimit", 10000);
            int audio = jsonObject.optInt("audioStatus");//音频状态
            int video = jsonObject.optInt("videoStatus");//视频状态
            int screen = jsonObject.optInt("screenStatus");//屏幕共享状态
            int compareMemLimit = jsonObject.optInt("compareMemLimit", 500);
            int compareChosenMemLimit = jsonObject.optInt("compareChosenMemLimit", 500);//抽中人员的上限人数
            String meetData = jsonObject.optString("meetData");


            String statPointerURL = jsonObject.optString("statPointerURL");
            String statTalkPointerURL = jsonObject.optString("statTalkPointerURL");
            String sharePointerURL = jsonObject.optString("sharePointerURL");
            String joburl = jsonObject.optString("joburl");
            String ext = jsonObject.optString("ext");

            // joburl arrives URL-encoded, so "a%2Fb" decodes to "a/b". A bad escape such as "%zz"
            // throws IllegalArgumentException; the error is logged and the still-encoded string is
            // passed on.
            if (!TextUtils.isEmpty(joburl)) {
                try {
                    joburl = URLDecoder.decode(joburl, "utf-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(meetData)) {
                // meetData is a JSON string nested inside value. If it is not valid JSON, the
                // outer catch logs the error and no meeting starts.
                JSONObject meetDataObj = new JSONObject(meetData);
                String rtc_video_token = meetDataObj.optString("rtc_video_token");
                String rtc_screen_token = meetDataObj.optString("rtc_screen_token");
                String rtm_token = meetDataObj.optString("rtm_video_token");
                String rtc_appid = meetDataObj.optString("rtc_appid");
                String courseId = meetDataObj.optString("courseid");
                String classId = meetDataObj.optString("classId");
                String uuid = meetDataObj.optString("uuid");
                // If a lesson channel is already active for this same room, its floating views are
                // dismissed and the meeting is brought back through startFromPop. A different room
                // gets a conflict toast instead. Either way no new meeting is started.
                if (LessonOnlineManager.getInstance(activity).hasActiveChannel()) {
                    if (TextUtils.equals(meetingRoomId, LessonOnlineManager.getInstance(activity).getChannelId3())) {
                        LessonOnlineManager.getInstance(activity).dismissFloatViews();
                        MeetingUtils.startFromPop(activity);
                    } else {
                        CxToast.makeText(activity, activity.getString(R.string.course_online_conflict)).show();
                    }
                    return;
                }
                // Many neighbouring parameters share the String or int type, so the argument order
                // must follow the method's parameter list exactly; a swapped pair would still
                // compile.
                MeetingUtils.startOnlineActivityWithConfig(activity, rtc_appid, meetingRoomId,
                        rtc_video_token, rtc_screen_token,
                        rtm_token, courseId, uuid, audio, video, screen, classId, hosterLimit,
                        statPointerURL, statTalkPointerURL, sharePointerURL, compareMemLimit, compareChosenMemLimit, joburl, ext);
            } else {
                // Without meetData, no active-channel check runs before this start.
                MeetingUtils.startYsMeeting(activity, meetingRoomId, chatRoomId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
